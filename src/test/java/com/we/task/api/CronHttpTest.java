/*
 * Checks CronHttp against a fresh TaskServer in each test. It covers which replies count, the
 * fallbacks used on code 502 or when no reply is set, the fields that are sent, and how the status
 * checks depend on the Beijing hour.
 */
package com.we.task.api;

import com.we.task.TaskServer;
import com.we.task.entity.CronEntity;
import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.task.entity.DevicesAndTimesEntity;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;
import com.we.task.util.id.SystemInfoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CronHttpTest {

    private TaskServer server;
    private final CronHttp cronHttp = new CronHttp();

    @BeforeEach
    void start() throws Exception {
        server = new TaskServer();
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    @Test
    void replyCountsOnlyWithCodeZeroAndData() {
        String path = "/v1/api/task/getcron";
        // The unknown key "extra" must be skipped, and the week index goes out as a query
        // parameter.
        server.reply(path, "{\"code\":0,\"data\":[{\"week\":3,\"am_hour\":9,\"extra\":1}]}");
        List<DaKingTimeDetailEntity> weeks = cronHttp.getWeeksByIndex(3);
        assertEquals(9, weeks.get(0).getAm_hour());
        assertEquals("3", server.requests(path).get(0).getRequestUrl().queryParameter("week"));

        // Each of these replies must be rejected: a nonzero code, a missing data field, and text
        // that isn't JSON.
        server.reply(path, "{\"code\":1,\"data\":[{\"week\":3}]}");
        assertNull(cronHttp.getWeeksByIndex(3));
        server.reply(path, "{\"code\":0}");
        assertNull(cronHttp.getWeeksByIndex(3));
        server.reply(path, "<html>busy</html>");
        assertNull(cronHttp.getWeeksByIndex(3));
    }

    @Test
    void devicesAndStatusAreRead() {
        server.reply("/v1/api/task/getDevicesAndTimes",
                "{\"code\":0,\"data\":{\"devices\":[{\"deviceId\":\"d1\"}],\"times\":[{\"week\":2,\"deviceId\":\"d1\"}]}}");
        DevicesAndTimesEntity all = cronHttp.getDevicesAndTimes();
        assertEquals("d1", all.getDevices().get(0).getDeviceId());
        assertEquals(2, all.getTimes().get(0).getWeek());

        server.reply("/v1/api/task/checkstatus", "{\"code\":0,\"data\":{\"am_url\":\"a.png\",\"pm_url\":\"\"}}");
        assertEquals("a.png", cronHttp.checkDaKing("d1").getAm_url());
        assertEquals("d1", server.requests("/v1/api/task/checkstatus").get(0).getRequestUrl().queryParameter("deviceId"));
    }

    @Test
    void code502FallsBackToThisMachine() {
        // Code 502 is handled differently from other failures, as the code 500 case below shows.
        server.reply("/v1/api/device/alllist", "{\"code\":502}");
        server.reply("/v1/api/task/getWeeksByDeviceId", "{\"code\":502}");
        List<DeviceDetailEntity> devices = cronHttp.getDevices();
        assertEquals(1, devices.size());
        // With the device list unavailable, this machine becomes the only device, under the ID
        // from getDeviceID.
        assertEquals(SystemInfoUtil.getDeviceID(), devices.get(0).getDeviceId());
        List<DaKingTimeDetailEntity> weeks = cronHttp.getWeeksByDeviceId("d1");
        // Any device then gets one window for every week index from 0 to 6, in order.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), weeks.stream().map(DaKingTimeDetailEntity::getWeek).collect(Collectors.toList()));

        server.reply("/v1/api/device/alllist", "{\"code\":500}");
        // Any other nonzero code gives null, not the fallback.
        assertNull(cronHttp.getDevices());
    }

    @Test
    void getCronsFallsBackToItsTable() {
        // No reply is set, so the server answers 404 and CronHttp uses its own table. For index 5
        // that is 8:59 in the morning and hour 22 in the afternoon.
        CronEntity friday = cronHttp.getCrons(5);
        assertEquals(8, friday.getAmhour());
        assertEquals(59, friday.getAmminute());
        assertEquals(22, friday.getPmhour());
        assertEquals(30, cronHttp.getCrons(1).getPmminute());
        // Index 7 is outside the table.
        assertNull(cronHttp.getCrons(7));

        // A server reply takes precedence, even for an index the table lacks.
        server.reply("/v1/api/task/getcron", "{\"code\":0,\"data\":{\"amhour\":7,\"amminute\":5}}");
        assertEquals(7, cronHttp.getCrons(7).getAmhour());
    }

    @Test
    void setCronsPostsTheGivenFields() {
        server.reply("/v1/api/task/setcron", "{\"code\":0}");
        // The null afternoon value must leave no pmdaking field at all.
        cronHttp.setCrons("2026-12-15 08:31:00", null, "d1");
        RecordedRequest post = server.requests("/v1/api/task/setcron").get(0);
        assertEquals("POST", post.getMethod());
        assertEquals(Map.of("amdaking", "2026-12-15 08:31:00", "deviceId", "d1"), TaskServer.form(post));
    }

    @Test
    void statusChecksFollowTheHour() {
        // No status reply is set, and the 404 makes isDaKingStatus true and both the morning and
        // afternoon checks false.
        assertTrue(cronHttp.isDaKingStatus());
        assertFalse(cronHttp.isAmDaKingStatus());
        assertFalse(cronHttp.isPmDaKingStatus());

        server.reply("/v1/api/daking/status", "{\"code\":0,\"data\":{\"am_url\":\"a.png\",\"pm_url\":\"\"}}");
        // With a morning image and no afternoon one, the result follows the hour: at 11,
        // isDaKingStatus is true but isAmDaKingStatus is false.
        int hour = TimeUtil.getBeijingTime().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour <= 12, cronHttp.isDaKingStatus());
        assertEquals(hour <= 10, cronHttp.isAmDaKingStatus());
        assertFalse(cronHttp.isPmDaKingStatus());
    }

    @Test
    void uploadSendsTheFileAsFieldFile(@TempDir File dir) throws Exception {
        File png = new File(dir, "20261215_AM.png");
        Files.writeString(png.toPath(), "PNG-BYTES");
        String path = "/file/daking/media/d1";
        server.reply(path, "{\"code\":0}");
        cronHttp.upload(System.getProperty("task.server") + path, png.getPath());
        // The missing file must not produce a second request.
        cronHttp.upload(System.getProperty("task.server") + path, new File(dir, "missing.png").getPath());

        List<RecordedRequest> posts = server.requests(path);
        assertEquals(1, posts.size());
        String body = posts.get(0).getBody().readUtf8();
        // The multipart part must be named file and carry the file's own name and bytes.
        assertTrue(body.contains("name=\"file\"; filename=\"20261215_AM.png\""));
        assertTrue(body.contains("PNG-BYTES"));
    }
}
