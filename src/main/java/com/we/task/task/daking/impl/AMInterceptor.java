/*
 * Handles a run that falls in today's morning hour. If AM_DAKING_COUNT is 0 it picks a morning
 * minute still ahead of now; otherwise it picks today's afternoon time and resets the count to 0.
 * The chosen time goes to CronHttp.setCrons and a cron for it is returned; in any other hour, or
 * with no entry for today, the request passes down the chain.
 */
package com.we.task.task.daking.impl;

import com.we.task.api.CronHttp;
import com.we.task.task.DaKingTask;
import com.we.task.task.daking.base.Interceptor;
import com.we.task.task.daking.base.Request;
import com.we.task.task.daking.base.Response;
import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.util.TimeUtil;
import com.we.task.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上午的定时任务
 */
public class AMInterceptor implements Interceptor {

	private static final Logger log = LoggerFactory.getLogger(AMInterceptor.class);

	@Override
	public Response intercept(Chain chain) {

		Request request = chain.request();
		Response response=calculate(request);

		log.info("-----AMInterceptor------{} {}",response,request.toStrings());

		if(response!=null){
			return response;
		}

		return chain.proceed(request);

	}

	private Response calculate(Request request) {

		DaKingTimeDetailEntity today=request.getToday();

		if(today==null){
			return null;
		}

		int hour=request.getHour();
		int minute=request.getMinute();
		if(hour==today.getAm_hour()){


			int tarmin=0;
			int tarhour=0;

			String am_time = null;
			String pm_time = null;

			//上午没有签到的情况
			if(DaKingTask.AM_DAKING_COUNT==0){
				tarmin=Util.random(today.getAm_min_min(), today.getAm_min_max());
				tarhour=today.getAm_hour();

				// The chosen minute is kept after now: at minute 30 a random 20 or 30 becomes 31
				// and a random 45 stays; at minute 59 it moves to minute 2 of the next hour.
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
				}

				am_time= TimeUtil.getTime(tarhour,tarmin);

			}else{
				//否则设置下午的打卡时间
				tarmin=Util.random(today.getPm_min_min(), today.getPm_min_max());
				tarhour=today.getPm_hour();

				DaKingTask.AM_DAKING_COUNT=0;
				pm_time= TimeUtil.getTime(tarhour,tarmin);
				log.info("上午已经签到，直接返回空～～～ {}",pm_time);

			}

			log.info("定时任务--->{} {} {}",am_time,pm_time,request.getDeviceId());
			new CronHttp().setCrons(am_time, pm_time,request.getDeviceId());

			String cron= String.format("0 %d %d * * ?", tarmin, tarhour);

			return new Response<String>(cron);

		}


		return null;
	}
}
