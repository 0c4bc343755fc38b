/*
 * Handles a run that falls in today's afternoon hour. While PM_DAKING_COUNT is at most 1 it picks
 * an afternoon minute still ahead of now; otherwise it picks tomorrow's morning time and resets
 * the count to 0. The time goes to CronHttp.setCrons and a matching cron is returned; in any other
 * hour, or with no entry for today, the request passes down the chain.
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
 * 下午的定时任务
 */
public class PMInterceptor implements Interceptor {

	private static final Logger log = LoggerFactory.getLogger(PMInterceptor.class);

	@Override
	public Response intercept(Chain chain) {

		Request request = chain.request();
		Response response=calculate(request);

		log.info("-----PMInterceptor------{} {}",response,request.toStrings());


		if(response!=null){
			return response;
		}

		return chain.proceed(request);

	}

	private Response calculate(Request request) {

		DaKingTimeDetailEntity today=request.getToday();

		String am_time = null;
		String pm_time = null;

		if(today==null){
			return null;
		}

		int hour=request.getHour();
		int minute=request.getMinute();

		//当前时间等于下午打卡时间
		if(hour==today.getPm_hour()){
			int tarmin=0;
			int tarhour=0;


			//下午打卡次数不超过一次时计算下午打卡时间；否则设置明天上午的时间
			if(DaKingTask.PM_DAKING_COUNT<=1){

				tarmin=Util.random(today.getPm_min_min(), today.getPm_min_max());
				tarhour=today.getPm_hour();

				// At minute 30 a random 10 becomes 31 and a random 50 stays; at minute 59 the
				// target is minute 2 of the next hour.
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
				pm_time=TimeUtil.getTime(tarhour,tarmin);


			}else {

				// 下午签到了，那么设置上午的
				DaKingTimeDetailEntity tomorrow=request.getTomorrow();
				// With no entry for tomorrow, tarmin and tarhour stay 0 and the returned cron is
				// "0 0 0 * * ?".
				if(tomorrow!=null){
					//设置上午时间
					tarmin=Util.random(tomorrow.getAm_min_min(), tomorrow.getAm_min_max());
					tarhour=tomorrow.getAm_hour();

					am_time= TimeUtil.getTomorrow(tarhour,tarmin);
				}

				DaKingTask.PM_DAKING_COUNT=0;
				log.info("下午已经签到，直接返回空～～～ {}",am_time);

			}

			log.info("定时任务--->{} {} {}",am_time,pm_time,request.getDeviceId());
			new CronHttp().setCrons(am_time, pm_time,request.getDeviceId());

			String cron= String.format("0 %d %d * * ?", tarmin, tarhour);

			return new Response<String>(cron);

		}


		return null;
	}
}
