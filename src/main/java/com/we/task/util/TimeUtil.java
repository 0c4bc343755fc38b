/*
 * Formats the current instant in the Asia/Shanghai zone, whatever the JVM default zone is, and
 * decides whether that local time falls in the morning or evening windows. getBeijingTime is the
 * shared source: the window checks and the file-name builders read hour, minute and date from the
 * Calendar it returns. Each call creates its own SimpleDateFormat, so no formatter instance is
 * shared between calls or threads.
 */
package com.we.task.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtil {
    public static String getTime(int hour, int minute) {
        Date date = new Date();
        // The hour and minute are baked into the pattern as literal digits, so only the date part
        // comes from now; getTime(8, 5) gives the Shanghai date followed by 08:05:00.
        String pattern =  String.format("yyyy-MM-dd %02d:%02d:00",hour,minute);
        //北京时区
        SimpleDateFormat bjSdf = new SimpleDateFormat(pattern);
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return bjSdf.format(date);
    }

    public static String getTomorrow(int hour, int minute) {
        Date date = new Date();

        // One day is added on a calendar in the JVM default zone before the Shanghai formatter
        // picks the date, so the result is Shanghai's date one calendar day ahead, with the given
        // hour and minute.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        date = calendar.getTime();

        String pattern =  String.format("yyyy-MM-dd %02d:%02d:00",hour,minute);
//北京时区
        SimpleDateFormat bjSdf = new SimpleDateFormat(pattern);
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return bjSdf.format(date);
    }

    public static String getTime() {
        Date date = new Date();
//北京时区
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return bjSdf.format(date);
    }

    public static String getDate() {
        Date date = new Date();
//北京时区
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return bjSdf.format(date);
    }

    public static Calendar getBeijingTime() {
        Date date = new Date();
//北京时区
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // formatting sets the formatter's calendar to the current time in that zone
        bjSdf.format(date);
        // The returned calendar is the formatter's own, so its fields, such as HOUR_OF_DAY, read
        // in Shanghai time.
        return bjSdf.getCalendar();
    }


    public static String getTime(Calendar cal) {
        // A null calendar yields null rather than a formatted string.
        if( cal == null){
            return null;
        }
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The calendar's instant is rendered in Shanghai time with a 北京时间: prefix, whatever zone
        // the calendar itself carries.
        return  "北京时间:" + bjSdf.format(cal.getTime());
    }

    public static boolean isPmDakingTime(){
        Calendar now = TimeUtil.getBeijingTime();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // True from 18:30 through 22:59; for example, 18:29 fails the minute test and 23:00 fails
        // hour < 23.
        if( hour == 18 ){
            if(minute >= 30){
                return true;
            }
        }else if( hour > 18 && hour < 23) {
            return true;
        }
        return false;
    }

    public static boolean isDakingTime(){
        Calendar now = TimeUtil.getBeijingTime();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Adds a morning window to the evening one: the whole 8 o'clock hour and 9:00 to 9:03
        // inclusive, so 9:04 returns false.
        if( hour == 8 ){
            //只要到8点后就打卡
            return true;
        } else if( hour == 9 ){
            if(minute <= 3){
                return true;
            }
        }
        else if( hour == 18 ){
            if(minute >= 30){
                return true;
            }
        }else if( hour > 18 && hour < 23) {
            return true;
        }
        return false;
    }

    public static String getTimePNG() {
        Calendar cal = getBeijingTime();
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyyMMdd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = bjSdf.format(cal.getTime());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Hours from 18 on give _PM and everything earlier, midnight through 17:59, gives _AM; at
        // 12:00 the result is the compact date plus _AM.
        if(hour >= 18){
            time += "_PM";
        }else{
            time += "_AM";
        }
        return  time;
    }
    /**
     * The suffix is fixed whatever the hour.
     */
    public static String getAMPNG() {
        Calendar cal = getBeijingTime();
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyyMMdd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = bjSdf.format(cal.getTime());
        time += "_AM.png";
        return  time;
    }
    public static String getPMPNG() {
        Calendar cal = getBeijingTime();
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyyMMdd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = bjSdf.format(cal.getTime());
        time += "_PM.png";
        return  time;
    }
    /**
     * Uses the same yyyyMMdd stem as the PNG names, with a fixed _AM.mp4 suffix.
     */
    public static String getAMMP4() {
        Calendar cal = getBeijingTime();
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyyMMdd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = bjSdf.format(cal.getTime());
        time += "_AM.mp4";
        return  time;
    }
    /**
     * Same stem again, with a fixed _PM.mp4 suffix regardless of the hour.
     */
    public static String getPMMP4() {
        Calendar cal = getBeijingTime();
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyyMMdd");
        bjSdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = bjSdf.format(cal.getTime());
        time += "_PM.mp4";
        return  time;
    }
}
