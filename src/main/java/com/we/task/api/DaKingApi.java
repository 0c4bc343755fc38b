/*
 * Process-wide holder of the IDaKingEvent callback. Setting the callback also starts a thread that
 * waits ten seconds and then calls DynamicScheduleTaskManager's startTasks. The onDaking methods
 * pass the callback the current time and a half-day flag; they do nothing until a callback is set.
 */
package com.we.task.api;

import com.we.task.inter.IDaKingEvent;
import com.we.task.task.DynamicScheduleTaskManager;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;

import java.util.Calendar;

public class DaKingApi {

    private IDaKingEvent daKingEvent;

    private static DaKingApi api = null;

    public static DaKingApi getApi() {
        if (api == null) {
            synchronized (DaKingApi.class) {
                if (api == null) {
                    api = new DaKingApi();
                }
            }
        }
        return api;
    }

    public void setDaKingEvent(final IDaKingEvent daKingEvent) {
        this.daKingEvent = daKingEvent;
        // 初始化定时器
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call to setDaKingEvent starts another thread, so a second call runs
                    // startTasks a second time.
                    Thread.sleep(10 * 1000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                DynamicScheduleTaskManager.getInstance().startTasks();
            }
        }).start();

    }

    public void onDaking() {
        if (daKingEvent != null) {
            Calendar now = TimeUtil.getBeijingTime();
            int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            // The flag is 1 for hours 13 to 23 and 0 otherwise. Example: at 12:59 the hour is 12,
            // so the flag is 0.
            daKingEvent.onDaKing(null, now, hourOfDay > 12 ? 1 : 0);
        }
    }

    public void onDaking(final DeviceDetailEntity entity) {
        if (daKingEvent != null) {
            Calendar now = TimeUtil.getBeijingTime();
            int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            daKingEvent.onDaKing(entity, now, hourOfDay > 12 ? 1 : 0);
        }
    }
}
