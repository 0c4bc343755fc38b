/*
 * Checks Util and TimeUtil against answers the test works out on its own from Beijing time. The
 * working-day test serves canned replies for today's holiday-info path from a local TaskServer and
 * checks Util.isWorkingDay against each reply. It then sends a body that is not JSON, and the
 * answer must follow the weekday. The other tests cover the bounds of the random helpers, blank
 * stripping, and the formats and time windows of the date strings.
 */
package com.we.task.util;

import com.we.task.TaskServer;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilTest {

    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");

    @Test
    void workingDayFollowsTheHolidayServiceThenTheWeekday() throws Exception {
        TaskServer server = new TaskServer();
        // The date comes from TimeUtil.getDate(), so the canned reply is served only if the lookup
        // asks for the same day.
        String path = "/api/holiday/info/" + TimeUtil.getDate();
        try {
            for (int type = 0; type <= 3; type++) {
                server.reply(path, "{\"code\":0,\"type\":{\"type\":" + type + ",\"name\":\"x\",\"week\":1},\"holiday\":null}");
                // Type codes 0 and 3 must count as working days and codes 1 and 2 must not.
                assertEquals(type == 0 || type == 3, Util.isWorkingDay(), "type " + type);
            }
            // A body that is not JSON must make isWorkingDay fall back to the weekday, which the
            // next lines check.
            server.reply(path, "<html>down</html>");
            int week = TimeUtil.getBeijingTime().get(Calendar.DAY_OF_WEEK);
            assertEquals(week != Calendar.SATURDAY && week != Calendar.SUNDAY, Util.isWorkingDay());
        } finally {
            // Runs even when an assertion fails, so the server is always shut down.
            server.shutdown();
        }
    }

    @Test
    void randomStaysWithinItsBounds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            int n = Util.random(30, 50);
            assertTrue(n >= 30 && n <= 50, "" + n);
            seen.add(n);
            // A call with equal bounds must give 5 or 6, and one with negative bounds must give 0
            // or 1.
            int same = Util.random(5, 5);
            assertTrue(same == 5 || same == 6, "" + same);
            int negative = Util.random(-3, -1);
            assertTrue(negative == 0 || negative == 1, "" + negative);
            int r = Util.getRandom(10);
            assertTrue(r >= 0 && r < 10, "" + r);
        }
        // 21 is every value from 30 to 50 inclusive, so each one must appear at least once in 2000
        // draws.
        assertEquals(21, seen.size());
        assertEquals("abc", Util.replaceBlank(" a\tb\r\nc "));
        assertEquals("", Util.replaceBlank(null));
    }

    @Test
    void timeStringsAreBeijingTime() {
        LocalDate today = LocalDate.now(BEIJING);
        assertEquals(today + " 08:05:00", TimeUtil.getTime(8, 5));
        assertEquals(today.plusDays(1) + " 19:40:00", TimeUtil.getTomorrow(19, 40));
        String day = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(day + "_AM.png", TimeUtil.getAMPNG());
        assertEquals(day + "_PM.mp4", TimeUtil.getPMMP4());

        LocalTime now = LocalTime.now(BEIJING);
        // The evening window runs from 18:30 inclusive to 23:00 exclusive.
        boolean pm = !now.isBefore(LocalTime.of(18, 30)) && now.isBefore(LocalTime.of(23, 0));
        assertEquals(pm, TimeUtil.isPmDakingTime());
        // The morning window is all of 8 o'clock through 09:03, so 09:03 counts and 09:04 does
        // not.
        assertEquals(pm || (now.getHour() == 8 || (now.getHour() == 9 && now.getMinute() <= 3)), TimeUtil.isDakingTime());
    }
}
