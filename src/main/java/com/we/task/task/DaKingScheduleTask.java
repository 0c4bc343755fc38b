/*
 * Registers one trigger task per device with Spring's ScheduledTaskRegistrar when scheduling is
 * configured. configureTasks passes the registrar to createTask, which fetches devices from an
 * autowired CronHttp, waits for a non-empty list and adds each non-null device's DaKingTaskImpl
 * trigger task. Unlike ScheduledTaskService, it keeps no futures or task objects, so the tasks it
 * registers cannot be cancelled or restarted from here.
 */
package com.we.task.task;

import com.we.task.api.CronHttp;
import com.we.task.task.entity.DeviceDetailEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

public class DaKingScheduleTask implements SchedulingConfigurer {
    private static final Logger log = LoggerFactory.getLogger(DaKingScheduleTask.class);

    @Autowired
    private CronHttp cronHttp;

    /**
     * Blocks until the device list is non-empty, checking again every 60 seconds, so scheduling
     * setup waits with it; an interrupt ends the wait with no tasks.
     */
    public void createTask(ScheduledTaskRegistrar taskRegistrar) {
        List<DeviceDetailEntity> list = cronHttp.getDevices();
        if (list == null || (list != null && list.size() == 0)) {
            while (true) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
                list = cronHttp.getDevices();
                log.info("1======>" + list);
                if (list != null && list.size() > 0) {
                    break;
                }
            }
        }
        // Only reached with a non-empty list, because an interrupt returns before this point.
        log.info("2======>" + list.toString());
        for (DeviceDetailEntity entity : list) {
            if (entity != null) {
                DaKingTaskImpl ding = new DaKingTaskImpl(entity);
                // Each registered task's trigger calls getCron again before every run, so the
                // schedule can change between runs.
                taskRegistrar.addTriggerTask(ding.build());
            }
        }
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        log.info("======>启动configureTasks......");
        createTask(taskRegistrar);
    }
}
