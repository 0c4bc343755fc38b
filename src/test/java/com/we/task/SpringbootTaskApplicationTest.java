/*
 * Starts the whole application against a TaskServer that serves two devices, and waits until both
 * have reported their crons. It then drives DynamicScheduleTaskManager directly: testing() must
 * fire the event once per device, stopTasks must leave nothing to fire, and restartAllTask must
 * fetch the device list again and schedule both devices anew.
 */
package com.we.task;

import com.we.task.inter.IDaKingEvent;
import com.we.task.task.DynamicScheduleTaskManager;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

import static org.junit.jupiter.api.Assertions.*;

class SpringbootTaskApplicationTest {

    /** Takes the place of the device stand-in, to see which devices are clocked in. */
    @Primary
    @Component
    static class RecordingEvent implements IDaKingEvent {
        /**
         * Static, because Spring creates the instance and the test reaches the records through the
         * class. The copy-on-write list lets the test thread read entries that another thread
         * added.
         */
        static final List<String> devices = new CopyOnWriteArrayList<>();

        @Override
        public boolean onDaKing(DeviceDetailEntity detail, Calendar calendar, int num) {
            devices.add(detail.getDeviceId());
            return true;
        }
    }

    @Test
    void startSchedulesEachDeviceAndTheControlsActOnThem() throws Exception {
        TaskServer server = new TaskServer();
        server.reply("/v1/api/device/alllist", "{\"code\":0,\"data\":[{\"deviceId\":\"d1\"},{\"deviceId\":\"d2\"}]}");
        // windows in the next hour put every cron past the test (at 23:xx, into hour 23 or 0,
        // outside the clock-in window), so no scheduled run clocks in meanwhile
        while (TimeUtil.getBeijingTime().get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
        }
        // At 14:xx this gives 15, and at 23:xx it wraps to 0.
        int next = (TimeUtil.getBeijingTime().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        StringBuilder weeks = new StringBuilder();
        // The same window is used for weeks 0 to 6, so whatever index today has, both the morning
        // and afternoon times fall in the next hour.
        for (int week = 0; week <= 6; week++) {
            weeks.append(week == 0 ? "" : ",").append(String.format(
                    "{\"week\":%d,\"am_hour\":%d,\"am_min_min\":10,\"am_min_max\":20,\"pm_hour\":%d,\"pm_min_min\":30,\"pm_min_max\":40}", week, next, next));
        }
        server.reply("/v1/api/task/getWeeksByDeviceId", "{\"code\":0,\"data\":[" + weeks + "]}");
        server.reply("/v1/api/task/setcron", "{\"code\":0}");

        SpringbootTaskApplication.main(new String[0]);
        // Polls up to 300 times at 100 ms each, about 30 s, until both devices have posted a
        // setcron.
        for (int i = 0; i < 300 && server.requests("/v1/api/task/setcron").size() < 2; i++) {
            Thread.sleep(100);
        }
        // Each device must have asked for its own windows.
        assertEquals(Set.of("d1", "d2"), server.requests("/v1/api/task/getWeeksByDeviceId").stream()
                .map(r -> r.getRequestUrl().queryParameter("deviceId")).collect(Collectors.toSet()));
        assertEquals(Set.of("d1", "d2"), server.requests("/v1/api/task/setcron").stream()
                .map(r -> TaskServer.form(r).get("deviceId")).collect(Collectors.toSet()));

        DynamicScheduleTaskManager manager = DynamicScheduleTaskManager.getInstance();
        manager.testing();
        // testing() must fire each scheduled device once, and the size check catches duplicates
        // that the set would hide.
        assertEquals(Set.of("d1", "d2"), Set.copyOf(RecordingEvent.devices));
        assertEquals(2, RecordingEvent.devices.size());

        manager.stopTasks();
        RecordingEvent.devices.clear();
        manager.testing();
        // After stopTasks, no task is left to fire.
        assertTrue(RecordingEvent.devices.isEmpty());

        manager.restartAllTask();
        // This is the second device-list request, made by restartAllTask; the first one came at
        // startup.
        assertEquals(2, server.requests("/v1/api/device/alllist").size());
        manager.testing();
        assertEquals(Set.of("d1", "d2"), Set.copyOf(RecordingEvent.devices));
        manager.stopTasks();
        server.shutdown();
    }
}
