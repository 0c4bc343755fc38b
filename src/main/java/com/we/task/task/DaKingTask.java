/*
 * Base for a per-device scheduled job: build packs a Runnable and a cron-driven Trigger, taken
 * from the subclass's getCron, into a TriggerTask. A run is skipped outside TimeUtil's time window
 * and on non-working days. Otherwise it calls DaKingApi onDaking, then polls CronHttp's status
 * every 65 seconds and resends up to four times until the status holds a URL for the current half
 * of the day. The static AM and PM counters count finished checkDaking passes across all
 * instances.
 */
package com.we.task.task;

import com.we.task.api.CronHttp;
import com.we.task.api.DaKingApi;
import com.we.task.entity.DaKingStatusEntity;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;
import com.we.task.util.Util;

import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.config.TriggerTask;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.util.StringUtils;

public abstract class DaKingTask {
    private static final Logger log = LoggerFactory.getLogger(DaKingTask.class);

    protected DeviceDetailEntity entity;
    protected String deviceId;
    /**
     * checkDaking increments these under the class lock, choosing the field by
     * TimeUtil.isPmDakingTime.
     */
    public static int AM_DAKING_COUNT = 0;
    public static int PM_DAKING_COUNT = 0;

    public DaKingTask(DeviceDetailEntity entity) {
        this.entity = entity;
        if (entity != null) {
            deviceId = entity.getDeviceId();
        }
    }

    /**
     * Returns true only when the status fetched for this device has a non-empty pm_url during PM
     * time, or a non-empty am_url otherwise. A null entity, an empty device id or a null status
     * gives false.
     */
    protected boolean isDakinged() {
        if (entity != null) {
            String mac = entity.getDeviceId();
            if (!StringUtils.isEmpty(mac)) {
                CronHttp cronHttp = new CronHttp();
                DaKingStatusEntity status = cronHttp.checkDaKing(mac);
                if (status != null) {
                    if (TimeUtil.isPmDakingTime()) {
                        if (!StringUtils.isEmpty(status.getPm_url())) return true;
                    } else {
                        if (!StringUtils.isEmpty(status.getAm_url())) return true;
                    }
                }
            }
        }
        return false;
    }

    private void checkDaking() {
        int daking_count = 0;
        boolean isDaking = false;
        // Stops as soon as the clock-in is confirmed, the time window has closed or the task is
        // cancelled.
        while (true) {
            try {
                // The first status check happens 65 seconds after the initial send made by the
                // runnable.
                Thread.sleep(65 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            isDaking = isDakinged();
            if (!isDaking && TimeUtil.isDakingTime()) {
                daking_count++;
                log.info("重新打卡【{}】 {}", deviceId, TimeUtil.getTime());
                DaKingApi.getApi().onDaking(entity);
                // Worked count: resends happen with daking_count at 1, 2, 3 and 4, and the break
                // after the fourth resend stops further tries.
                if (daking_count > 3) {
                    log.info("不能再试试了，以免耽误下一个打卡周期 【{}】 {}", deviceId, TimeUtil.getTime());
                    break;
                }
            } else {
                break;
            }
        }
        // The bucket is chosen by the time when the checking ends, not the time when the run
        // started.
        synchronized (DaKingTask.class) {
            if(TimeUtil.isPmDakingTime()){
                PM_DAKING_COUNT++;
            }else{
                AM_DAKING_COUNT++;
            }
        }
    }

    public TriggerTask build() {
        return new TriggerTask(runnable, trigger);
    }

    public void testing() {
        DaKingApi.getApi().onDaking(entity);
    }

    public Runnable getRunnable() {

        return runnable;
    }

    public Trigger getTrigger() {
        return trigger;
    }



    /**
     * The runnable reads entity and deviceId when it runs, not when it is created, so it sees the
     * values the constructor set.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            log.info("执行动态定时任务: 【{}】", deviceId);
            if (!TimeUtil.isDakingTime()) {
                log.info("非工作时间不执行任务: 【{}】 ", deviceId);
                return;
            }

            if (Util.isWorkingDay()) {
                DaKingApi.getApi().onDaking(entity);
                checkDaking();
            } else {
                log.info("放假啦，不用打卡啦～～～: 【{}】", deviceId);
            }
        }
    };

    /**
     * Each call builds a new CronTrigger in Asia/Shanghai time from getCron, so the cron is looked
     * up again for every scheduling.
     */
    private Trigger trigger = new Trigger() {
        @Override
        public Date nextExecutionTime(TriggerContext triggerContext) {
            String cron = getCron();
            log.info("定时任务:[{}] 【{}】", cron, deviceId);
            return new CronTrigger(cron, TimeZone.getTimeZone("Asia/Shanghai")).nextExecutionTime(triggerContext);
        }
    };

    protected abstract String getCron();
}
