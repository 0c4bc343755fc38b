/*
 * Carries one device's scheduling state through the chain: a Beijing-time Calendar and that
 * device's weekly time entries, both fetched at construction. The hour, minute and week getters
 * recompute their fields from the calendar, getToday and getTomorrow pick the entry whose week
 * matches, and interceptors store the minutes they choose in amminute and pmminute for later
 * reads.
 */
package com.we.task.task.daking.base;

import com.we.task.api.CronHttp;
import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;

import java.util.Calendar;
import java.util.List;

import lombok.Data;

import org.springframework.util.StringUtils;

@Data
public class Request<T> {

	private Calendar calendar;

	private int hour;
	private int minute;
	private int week;

	private List<DaKingTimeDetailEntity> timeDetailEntities;

	private T data;

	private DeviceDetailEntity entity;

	private String deviceId;

	private int amminute;
	private int pmminute;


	public Request(DeviceDetailEntity entity) {
		this.entity=entity;
		this.calendar= TimeUtil.getBeijingTime();
		// With no entity or an empty device id, deviceId and the entries stay null, so getToday
		// and getTomorrow both return null.
		if(entity==null || StringUtils.isEmpty(entity.getDeviceId())){
			return;
		}
		this.deviceId=entity.getDeviceId();
		//每次请求新数据
		this.timeDetailEntities=new CronHttp().getWeeksByDeviceId(entity.getDeviceId());
	}


	public String getDeviceId() {
		return deviceId;
	}

	public int getHour() {
		this.hour=calendar.get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	public int getMinute() {
		this.minute=calendar.get(Calendar.MINUTE);
		return minute;
	}

	public int getWeek() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 for Sunday through 6
		// for Saturday.
		this.week=calendar.get(Calendar.DAY_OF_WEEK)-1;
		return week;
	}

	public DaKingTimeDetailEntity getToday(){
		this.hour=calendar.get(Calendar.HOUR_OF_DAY);
		this.minute=calendar.get(Calendar.MINUTE);
		this.week=calendar.get(Calendar.DAY_OF_WEEK)-1;

		if(timeDetailEntities!=null){
			for (DaKingTimeDetailEntity entity:timeDetailEntities) {
				if(entity!=null && entity.getWeek()==week){
					return entity;
				}
			}
		}

		return null;

	}

	public DaKingTimeDetailEntity getTomorrow(){
		// Unlike getToday, this refreshes the calendar, so every later getHour or getMinute reads
		// the time of this call.
		this.calendar= TimeUtil.getBeijingTime();
		this.hour=calendar.get(Calendar.HOUR_OF_DAY);
		this.minute=calendar.get(Calendar.MINUTE);
		// There is no -1 here, so on Monday (DAY_OF_WEEK 2) this matches the entry with week 2. On
		// Saturday the value wraps to 0, Sunday.
		this.week=calendar.get(Calendar.DAY_OF_WEEK)%7;

		if(timeDetailEntities!=null){
			for (DaKingTimeDetailEntity entity:timeDetailEntities) {
				if(entity!=null && entity.getWeek()==week){
					return entity;
				}
			}
		}

		return null;

	}

	public String toStrings() {
		return "Request{" +
				"hour=" + hour +
				", minute=" + minute +
				", week=" + week +
				", deviceId='" + deviceId + '\'' +
				", amminute=" + amminute +
				", pmminute=" + pmminute +
				'}';
	}
}
