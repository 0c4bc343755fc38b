/*
 * Owns a 20-thread Spring task scheduler and schedules one trigger-driven task per device fetched
 * from CronHttp. doTasks builds a DaKingTaskImpl for each non-null device, keeps it in tasks and
 * keeps its future in scheduledFutures. stop cancels those futures and empties tasks, restart runs
 * stop and then doTasks, and testing fires each kept task once straight away. Both sets are
 * copy-on-write, so the loops in stop and testing iterate over a snapshot while entries are added
 * or removed.
 */
package com.we.task.service;

import com.we.task.api.CronHttp;
import com.we.task.task.DaKingTaskImpl;
import com.we.task.task.entity.DeviceDetailEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.TriggerTask;
import org.springframework.stereotype.Service;

@Service
public class ScheduledTaskService {
    private static final Logger log = LoggerFactory.getLogger(ScheduledTaskService.class);

    private ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
    private CronHttp cronHttp = new CronHttp();
    private Set<ScheduledFuture> scheduledFutures = new CopyOnWriteArraySet<ScheduledFuture>();
    private Set<DaKingTaskImpl> tasks = new CopyOnWriteArraySet<>();

    public ScheduledTaskService() {
        threadPoolTaskScheduler.setPoolSize(20);
        threadPoolTaskScheduler.setThreadNamePrefix("task-");
        // On shutdown the scheduler waits up to 60 seconds for running tasks rather than dropping
        // them.
        threadPoolTaskScheduler.setAwaitTerminationSeconds(60);
        threadPoolTaskScheduler.setWaitForTasksToCompleteOnShutdown(true);
        // initialize comes after the setters, so the pool is built with size 20 and the "task-"
        // thread name prefix.
        threadPoolTaskScheduler.initialize();
    }

    /**
     * Blocks the caller until the device list is non-empty, checking again every 60 seconds, so
     * startTasks and restart can block indefinitely; an interrupt ends the wait with no tasks.
     */
    public void doTasks() {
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
        // This line is reached only with a non-empty list, because the interrupt path returns
        // first, so toString cannot be called on null.
        log.info("2======>" + list.toString());
        for (DeviceDetailEntity entity : list) {
            if (entity != null) {
                DaKingTaskImpl ding = new DaKingTaskImpl(entity);
                TriggerTask task = ding.build();
                if (task != null) {
                    tasks.add(ding);
                    // Each next run time comes from the task's own trigger, which calls getCron
                    // again after every execution, so a changed cron applies from the next
                    // scheduling.
                    ScheduledFuture scheduledFuture = threadPoolTaskScheduler.schedule(task.getRunnable(), task.getTrigger());
                    scheduledFutures.add(scheduledFuture);
                }
            }
        }
    }

    public void restart() {
        stop();
        doTasks();
    }

    public void stop() {
        for (ScheduledFuture future : scheduledFutures) {
            // Futures that are already cancelled are skipped and stay in the set. Every other
            // future is cancelled with interruption, which ends a sleeping checkDaking loop, and
            // is then removed.
            if (future.isCancelled()) continue;
            future.cancel(true);
            scheduledFutures.remove(future);
        }
        tasks.clear();
    }

    /**
     * Each kept task's testing calls DaKingApi onDaking at once, with no time-window or
     * working-day check.
     */
    public void testing() {
        if (!tasks.isEmpty()) {
            Iterator<DaKingTaskImpl> it = tasks.iterator();
            while (it != null && it.hasNext()) {
                DaKingTaskImpl task = it.next();
                if (task != null) {
                    task.testing();
                }
            }
        }
    }
}
