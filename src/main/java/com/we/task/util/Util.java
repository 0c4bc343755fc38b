/*
 * Provides a working-day check that asks a holiday HTTP service about today's Shanghai date, plus
 * random-number and whitespace-stripping helpers.
 */
package com.we.task.util;

import com.we.task.entity.DaysEntity;
import com.we.task.ok.OkHttpCli;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {
    private static final Logger log = LoggerFactory.getLogger(Util.class);

    /**
     * If the lookup fails or carries no type, this falls back to the weekday: Saturday and Sunday
     * are not working days. Otherwise only type 0 or 3 counts.
     */
    public static boolean isWorkingDay(){
        Calendar calendar = TimeUtil.getBeijingTime();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        DaysEntity entity = null;
        // The host comes from the holiday.server system property with a built-in default, and the
        // path ends with today's yyyy-MM-dd date in Shanghai time.
        String result = new OkHttpCli().doGet(System.getProperty("holiday.server", "https://timor.tech") + "/api/holiday/info/" + TimeUtil.getDate());
        log.info("holiday====>" + result);
        // Only a response that JsonUtil accepts is parsed; otherwise entity stays null and the
        // weekday fallback below decides.
        if(JsonUtil.validate(result)) {
            entity = JsonUtil.toObject(result, DaysEntity.class);
        }
        if(entity == null || entity.getType() == null) {
            if (Calendar.SATURDAY == week || Calendar.SUNDAY == week) {
                return false;
            }
            return true;
        }

        log.info("DaKingConfiguration====>" + entity.toString());
        int type = entity.getType().getType();
        if(type == 0 || type == 3 ) {
            return true;
        }
        return false;
    }

    public static int random(int min, int max){
        if( min < 0){
            min = 0;
        }
        if( max < 0 ){
            max = 1;
        }
        // When max is not above min, max becomes min + 1: random(5, 5) draws from 5 to 6,
        // random(-3, 2) draws from 0 to 2, and random(3, -1) draws from 3 to 4.
        if( max <= min ){
            max += (min - max);
            max += 1;
        }
        // Both ends are inclusive, because Math.random() stays below 1 and the span adds 1.
        return (int) (Math.random()*(max-min+1)+min);
    }

    public static int getRandom(int num){
        // For a positive num this returns 0 to num - 1.
        return (int)(Math.random()*num);
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // The \s* alternative matches any whitespace run, so all spaces, tabs and line breaks
            // are removed; null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
