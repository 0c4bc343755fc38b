/*
 * Schedules by where the current hour falls against today's morning and afternoon hours, and
 * passes on unless both today's and tomorrow's entries exist. Before the morning hour it sets
 * today's two times; between the hours it sets today's afternoon and tomorrow's morning; after the
 * afternoon hour it sets tomorrow's two times and returns either a retry in the current hour or
 * tomorrow's morning. At exactly the morning or afternoon hour calculate returns null, so the
 * request passes down the chain.
 */
package com.we.task.task.daking.impl;

import com.we.task.api.CronHttp;
import com.we.task.entity.DaKingStatusEntity;
import com.we.task.task.daking.base.Interceptor;
import com.we.task.task.daking.base.Request;
import com.we.task.task.daking.base.Response;
import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.util.TimeUtil;
import com.we.task.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 初始化拦截器
 */
public class FirstInterceptor implements Interceptor {

	private static final Logger log = LoggerFactory.getLogger(FirstInterceptor.class);

	@Override
	public Response intercept(Chain chain) {

		Request request = chain.request();
		// getTomorrow also refreshes the request's calendar, so the hour and minute used below are
		// those of this moment.
		if(request.getToday()==null || request.getTomorrow()==null){
			return chain.proceed(request);
		}
		Response response=calculate(request);
		log.info("-----FirstInterceptor------{} {}",response,request.toStrings());

		if(response!=null){
			return response;
		}

		return chain.proceed(request);

	}

	/**
	 * 设置下个上午签到的时间
	 * @param request
	 * @param tomorrow
	 */
	private String getAmTime(Request request,DaKingTimeDetailEntity tomorrow) {

		// The minute is also stored on the request, because calculate reads it back through
		// getAmminute.
		int ammin=Util.random(tomorrow.getAm_min_min(), tomorrow.getAm_min_max());
		int amhour=tomorrow.getAm_hour();

		request.setAmminute(ammin);
		return TimeUtil.getTime(amhour,ammin);

	}

	/**
	 * 设置下个下午的签到时间
	 * @param request
	 * @param tomorrow
	 */
	private String getPmTime(Request request,DaKingTimeDetailEntity tomorrow) {

		int pmmin=Util.random(tomorrow.getPm_min_min(), tomorrow.getPm_min_max());
		int pmhour=tomorrow.getPm_hour();

		request.setPmminute(pmmin);
		return TimeUtil.getTime(pmhour,pmmin);

	}

	/**
	 * 判断今天是否已经签到
	 * @param request
	 * @return
	 */
	private boolean isDaking(Request request){

		// Counts as signed only during the afternoon sign-in period and when the status has a
		// non-empty pm_url.
		if(StringUtils.isEmpty(request.getDeviceId())){
			return false;
		}

		DaKingStatusEntity status=new CronHttp().checkDaKing(request.getDeviceId());
		if(status!=null && TimeUtil.isPmDakingTime()){
			if(StringUtils.isEmpty(status.getPm_url())){
				return false;
			}else {
				return true;
			}
		}

		return false;

	}


	private Response calculate(Request request) {

		DaKingTimeDetailEntity today=request.getToday();
		DaKingTimeDetailEntity tomorrow=request.getTomorrow();

		//当前时间小于上午打卡时间
		log.info("111111---->{} {} {} {}",request.getHour(),today.getAm_hour(),today,tomorrow);
		// With a morning hour of 8 and an afternoon hour of 18, hour 6 takes this branch, 12 the
		// next, 20 the last, and 8 or 18 none.
		if(request.getHour()<today.getAm_hour()){
			if(today==null){
				return null;
			}

			String am_time=getAmTime(request, today);
			String pm_time=getPmTime(request,today);

			new CronHttp().setCrons(am_time,pm_time,request.getDeviceId());

			int tarmin=request.getAmminute();
			int tarhour=today.getAm_hour();

			log.info("定时任务--->{} {} {}",am_time,pm_time,request.getDeviceId());
			String cron= String.format("0 %d %d * * ?", tarmin, tarhour);

			return new Response<String>(cron);

		}else if(request.getHour()>today.getAm_hour() && request.getHour()<today.getPm_hour()) {
			//当前时间晚于上午打卡时间，早于下午打卡时间
			String am_time=null;
			if(tomorrow!=null){
				am_time=getAmTime(request, tomorrow);
			}

			String pm_time=null;
			if(today!=null){
				pm_time=getPmTime(request,today);
			}


			int tarmin=request.getPmminute();
			int tarhour=today.getPm_hour();

			//设置下个上午和下午时间
			new CronHttp().setCrons(am_time,pm_time,request.getDeviceId());
			log.info("定时任务--->{} {} {}",am_time,pm_time,request.getDeviceId());

			String cron= String.format("0 %d %d * * ?", tarmin, tarhour);
			return new Response<String>(cron);

		}else if(request.getHour()>today.getPm_hour() && tomorrow!=null){
			//当前时间晚于上午打卡时间，晚于下午打卡时间
			//设置下个上午时间
			getAmTime(request, tomorrow);
			getPmTime(request,tomorrow);

			// Valid only because getAmTime and getPmTime above have just stored the minutes.
			int tarmin=request.getAmminute();
			int tarhour=tomorrow.getAm_hour();

			String tar_am_time=TimeUtil.getTomorrow(tarhour,tarmin);
			String tar_pm_time=TimeUtil.getTomorrow(tomorrow.getPm_hour(),request.getPmminute());
			//设置下个上午和下午时间
			new CronHttp().setCrons(tar_am_time,tar_pm_time,request.getDeviceId());

			//下午还没签到时，在当前小时内重新安排；否则保留明天上午的时间
			if(!isDaking(request)){
				int minute=request.getMinute();

				tarmin=Util.random(today.getPm_min_min(), today.getPm_min_max());
				tarhour=request.getHour();

				// Same rule as the morning one: at minute 40 a random 15 becomes 41; at minute 59
				// it becomes minute 2 of the next hour, with hour 23 wrapping to 0.
				if(minute<59){
					if(tarmin==minute){
						tarmin+=1;
					}else if(tarmin<minute){
						tarmin=minute;
						tarmin+=1;
					}
				}else{
					tarmin=2;
					tarhour++;
					if(tarhour>23){
						tarhour=0;
					}
				}
			}

			log.info("定时任务--->{} {} {}",tar_am_time,tar_pm_time,request.getDeviceId());

			String cron= String.format("0 %d %d * * ?", tarmin, tarhour);
			return new Response<String>(cron);

		}

		return null;

	}
}
