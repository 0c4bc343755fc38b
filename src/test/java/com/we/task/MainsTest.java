/*
 * Runs two command-line mains against a local TaskServer and checks what they print and save.
 * Standard output is captured separately for each test.
 */
package com.we.task;

import com.we.task.http.OkMain;
import com.we.task.ok.TestMain;
import com.we.task.util.id.SystemInfoUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.*;

@ExtendWith(OutputCaptureExtension.class)
class MainsTest {

    private TaskServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TaskServer();
        // Both tests expect their main to fetch this path, and the plain-text body can be matched
        // in both the output and the saved file.
        server.reply("/file/daking/media/000000000001-000000000002-000000000003/20210830_PM.png", "PNG-BYTES");
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    @Test
    void okMainPrintsTheImage(CapturedOutput output) {
        OkMain.main(new String[0]);
        assertTrue(output.getOut().contains("PNG-BYTES"));
    }

    @Test
    void testMainPrintsTheDeviceIdAndDownloadsTheImage(CapturedOutput output) throws Exception {
        File users = new File("/Users");
        // Recorded so that cleanup removes only what the run created.
        boolean existed = users.exists();
        File saved = new File("/Users/user/Desktop/img/abc.png");
        try {
            TestMain.main(new String[0]);
            // The device ID must be the very first printed line.
            assertTrue(output.getOut().startsWith(SystemInfoUtil.getDeviceID() + System.lineSeparator()));
            assertTrue(output.getOut().contains("==>" + saved.getAbsolutePath()));
            assertEquals("PNG-BYTES", Files.readString(saved.toPath()));
        } finally {
            // When /Users already existed, only the saved file is removed; otherwise the whole
            // tree the run created is deleted.
            if (existed) {
                saved.delete();
            } else {
                FileSystemUtils.deleteRecursively(users);
            }
        }
    }
}
