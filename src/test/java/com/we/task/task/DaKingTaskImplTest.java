/*
 * Drives DaKingTaskImpl against a TaskServer, feeding it weekly windows built around the Beijing
 * time captured in start, then reading back the cron and the setcron post. The hour and minute are
 * read only once, so each expectation refers to that moment. The static morning and afternoon
 * counters on DaKingTask are shared across tests, so each test that depends on them sets them
 * first. Assumptions skip a test at the hours where its expected time would leave the current day.
 */
package com.we.task.task;

import com.we.task.TaskServer;
import com.we.task.api.DaKingApi;
import com.we.task.inter.IDaKingEvent;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.support.SimpleTriggerContext;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * getCron() through the DaKinger chain, with weekly windows placed around the current Beijing
 * hour; then one run of the task.
 */
class DaKingTaskImplTest {

    private static final String SETCRON = "/v1/api/task/setcron";
    /**
     * Only the daily form "0 minute hour * * ?" matches; group 1 is the minute and group 2 is the
     * hour.
     */
    private static final Pattern CRON = Pattern.compile("0 (\\d+) (\\d+) \\* \\* \\?");

    private TaskServer server;
    private DeviceDetailEntity device;
    private int hour;
    private int minute;
    private int today;

    @BeforeEach
    void start() throws Exception {
        server = new TaskServer();
        // Every cron computation that reports times posts here, and an empty code-0 reply is
        // enough.
        server.reply(SETCRON, "{\"code\":0}");
        device = new DeviceDetailEntity();
        device.setDeviceId("dev-1");
        // keep the call inside one minute
        while (TimeUtil.getBeijingTime().get(Calendar.SECOND) >= 57) {
            Thread.sleep(200);
        }
        Calendar now = TimeUtil.getBeijingTime();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so today is 0 to 6. On Saturday it is
        // 6, and tomorrow is (6+1)%7 = 0.
        today = now.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    private static String window(int week, int amHour, int amMin, int pmHour, int pmMin) {
        // The minimum and maximum get the same minute, so each window is one minute wide and the
        // tests only need to allow a one-minute slack.
        return String.format("{\"week\":%d,\"am_hour\":%d,\"am_min_min\":%d,\"am_min_max\":%d,\"pm_hour\":%d,\"pm_min_min\":%d,\"pm_min_max\":%d}",
                week, amHour, amMin, amMin, pmHour, pmMin, pmMin);
    }

    /** Today's window as given; tomorrow's (week wrapping after Saturday) at 6:30 and 18:40. */
    private String windows(int amHour, int amMin, int pmHour, int pmMin) {
        return window(today, amHour, amMin, pmHour, pmMin) + "," + window((today + 1) % 7, 6, 30, 18, 40);
    }

    private int[] cronFor(int amHour, int amMin, int pmHour, int pmMin) {
        return cronFor(windows(amHour, amMin, pmHour, pmMin));
    }

    private int[] cronFor(String windows) {
        reply(windows);
        String cron = new DaKingTaskImpl(device).getCron();
        Matcher m = CRON.matcher(cron);
        assertTrue(m.matches(), cron);
        // Returned as {minute, hour}, so "0 15 9 * * ?" gives {15, 9}.
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private void reply(String windows) {
        server.reply("/v1/api/task/getWeeksByDeviceId", "{\"code\":0,\"data\":[" + windows + "]}");
    }

    private Map<String, String> reported() {
        List<RecordedRequest> posts = server.requests(SETCRON);
        // Exactly one post per getCron, and it must name the device.
        assertEquals(1, posts.size());
        Map<String, String> form = TaskServer.form(posts.get(0));
        assertEquals("dev-1", form.get("deviceId"));
        return form;
    }

    /** The next-minute rule: minute + 1, or minute 2 of the next hour at minute 59. */
    private void assertNextMinute(int[] cron) {
        assertArrayEquals(minute < 59 ? new int[]{minute + 1, hour} : new int[]{2, (hour + 1) % 24}, cron);
    }

    @Test
    void beforeTheMorningHourFiresAtTodaysMorningTime() {
        // Keeps hour + 1 a valid hour of today.
        assumeTrue(hour <= 22);
        // The morning window is at the next hour, so now is before it, and the afternoon is at
        // 23:20.
        int[] cron = cronFor(hour + 1, 10, 23, 20);
        assertEquals(hour + 1, cron[1]);
        assertTrue(cron[0] == 10 || cron[0] == 11);
        Map<String, String> form = reported();
        // The reported morning time must match the minute the cron fires at.
        assertEquals(TimeUtil.getTime(hour + 1, cron[0]), form.get("amdaking"));
        assertTrue(Set.of(TimeUtil.getTime(23, 20), TimeUtil.getTime(23, 21)).contains(form.get("pmdaking")));
    }

    @Test
    void betweenTheHoursFiresAtTodaysAfternoonTimeAndReportsTomorrowsMorning() {
        // Needs an hour before and an hour after the current one on the same day.
        assumeTrue(hour >= 1 && hour <= 22);
        int[] cron = cronFor(hour - 1, 10, hour + 1, 20);
        assertEquals(hour + 1, cron[1]);
        assertTrue(cron[0] == 20 || cron[0] == 21);
        Map<String, String> form = reported();
        assertEquals(TimeUtil.getTime(hour + 1, cron[0]), form.get("pmdaking"));
        // The morning time comes from tomorrow's 6:30 window, allowing the one-minute slack.
        assertTrue(Set.of(TimeUtil.getTime(6, 30), TimeUtil.getTime(6, 31)).contains(form.get("amdaking")));
    }

    @Test
    void inTheMorningHourFiresNextMinute() {
        // at 23:59 the AM and PM interceptors give hour 24, which no cron takes (left as it is)
        assumeFalse(hour == 23 && minute == 59);
        // No morning run so far today, which is the case that fires at once.
        DaKingTask.AM_DAKING_COUNT = 0;
        // The morning window is the current hour, starting at minute 0.
        int[] cron = cronFor(hour, 0, 23, 20);
        assertNextMinute(cron);
        Map<String, String> form = reported();
        assertEquals(TimeUtil.getTime(cron[1], cron[0]), form.get("amdaking"));
        // Only the morning time is reported.
        assertFalse(form.containsKey("pmdaking"));
    }

    @Test
    void inTheMorningHourWithNoEntryForTomorrowStillFiresNextMinute() {
        assumeFalse(hour == 23 && minute == 59);
        DaKingTask.AM_DAKING_COUNT = 0;
        // Only today's window is served, so the next-minute result can't depend on tomorrow's
        // entry.
        assertNextMinute(cronFor(window(today, hour, 0, 23, 20)));
    }

    @Test
    void inTheMorningHourAfterTheMorningRunFiresAtTodaysAfternoonTime() {
        // One morning run is already counted, which moves the cron to the afternoon.
        DaKingTask.AM_DAKING_COUNT = 1;
        int[] cron = cronFor(hour, 0, 23, 20);
        assertEquals(23, cron[1]);
        assertTrue(cron[0] == 20 || cron[0] == 21);
        Map<String, String> form = reported();
        assertEquals(TimeUtil.getTime(23, cron[0]), form.get("pmdaking"));
        assertFalse(form.containsKey("amdaking"));
        // getCron resets the counter after it chooses the afternoon time.
        assertEquals(0, DaKingTask.AM_DAKING_COUNT);
    }

    @Test
    void theTriggerFiresAtTheCronsBeijingTime() {
        // Keeps minute + 1 inside the current hour.
        assumeTrue(minute < 59);
        DaKingTask.AM_DAKING_COUNT = 0;
        reply(windows(hour, 0, 23, 20));
        Date next = new DaKingTaskImpl(device).getTrigger().nextExecutionTime(new SimpleTriggerContext());
        Calendar at = TimeUtil.getBeijingTime();
        // The expected instant is today at hour:minute+1:00.000 Beijing time, for example 9:41:00
        // when the time was captured at 9:40.
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), hour, minute + 1, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTime(), next);
    }

    @Test
    void inTheAfternoonHourReportsTheMinuteItFires() {
        // Needs a previous hour for the morning window, and skips the 23:59 case that the morning
        // tests also skip.
        assumeTrue(hour >= 1 && !(hour == 23 && minute == 59));
        DaKingTask.PM_DAKING_COUNT = 0;
        // The morning window was an hour ago, and the afternoon window is this hour at minute 0.
        int[] cron = cronFor(hour - 1, 0, hour, 0);
        assertNextMinute(cron);
        Map<String, String> form = reported();
        assertEquals(TimeUtil.getTime(cron[1], cron[0]), form.get("pmdaking"));
        assertFalse(form.containsKey("amdaking"));
    }

    @Test
    void afterTheAfternoonHourRetriesThisHourAndReportsTomorrow() {
        assumeTrue(hour >= 1);
        // Status reply with neither image set.
        server.reply("/v1/api/task/checkstatus", "{\"code\":0,\"data\":{\"am_url\":\"\",\"pm_url\":\"\"}}");
        // Today's afternoon hour has already passed. The cron still fires next minute, while the
        // report moves both times to tomorrow's windows at 6:30 and 18:40.
        int[] cron = cronFor(0, 0, hour - 1, 0);
        assertNextMinute(cron);
        Map<String, String> form = reported();
        assertTrue(Set.of(TimeUtil.getTomorrow(6, 30), TimeUtil.getTomorrow(6, 31)).contains(form.get("amdaking")));
        assertTrue(Set.of(TimeUtil.getTomorrow(18, 40), TimeUtil.getTomorrow(18, 41)).contains(form.get("pmdaking")));
    }

    @Test
    void noWindowsFallsBackToEveryQuarterHour() {
        // An empty window list.
        server.reply("/v1/api/task/getWeeksByDeviceId", "{\"code\":0,\"data\":[]}");
        assertEquals("0 0/15 * * * ?", new DaKingTaskImpl(device).getCron());
        // Nothing is reported for the fallback cron.
        assertTrue(server.requests(SETCRON).isEmpty());
    }

    @Test
    void runClocksInOnlyInsideTheWindowOnAWorkingDay() throws Exception {
        // Today's holiday lookup answers type 0, and the path carries today's date from getDate.
        server.reply("/api/holiday/info/" + TimeUtil.getDate(), "{\"code\":0,\"type\":{\"type\":0},\"holiday\":null}");
        // Both images are present in the status reply.
        server.reply("/v1/api/task/checkstatus", "{\"code\":0,\"data\":{\"am_url\":\"a.png\",\"pm_url\":\"p.png\"}}");
        List<DeviceDetailEntity> fired = new CopyOnWriteArrayList<>();
        DaKingApi.getApi().setDaKingEvent(new IDaKingEvent() {
            @Override
            public boolean onDaKing(DeviceDetailEntity detail, Calendar calendar, int num) {
                fired.add(detail);
                return true;
            }
        });
        // Summed before the run, because the run increments one of the counters.
        int runs = DaKingTask.AM_DAKING_COUNT + DaKingTask.PM_DAKING_COUNT;
        // Read before the start, so the branch follows the window at that moment.
        boolean window = TimeUtil.isDakingTime();
        Thread run = new Thread(new DaKingTaskImpl(device).getRunnable());
        run.start();
        if (window) {
            // the status is re-checked after 65 s
            run.join(70000);
        }
        // A short extra wait in either case; outside the window the run must end quickly.
        run.join(5000);
        assertFalse(run.isAlive());
        if (window) {
            // The event must have received this device exactly once.
            assertEquals(List.of(device), fired);
            assertEquals("dev-1", server.requests("/v1/api/task/checkstatus").get(0).getRequestUrl().queryParameter("deviceId"));
            // Exactly one of the counters must have gone up by one.
            assertEquals(runs + 1, DaKingTask.AM_DAKING_COUNT + DaKingTask.PM_DAKING_COUNT);
        } else {
            assertTrue(fired.isEmpty());
            // Outside the window, the run never reaches the holiday lookup.
            assertTrue(server.requests("/api/holiday/info/" + TimeUtil.getDate()).isEmpty());
        }
    }
}
