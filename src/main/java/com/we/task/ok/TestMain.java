/*
 * Prints the device ID from SystemInfoUtil, then downloads one media file into a local directory
 * through OkHttpCli and prints the saved path on success.
 */
package com.we.task.ok;

import com.we.task.util.id.SystemInfoUtil;

import java.io.File;

public class TestMain {
    public static void main(String[] args) {
        String sn = SystemInfoUtil.getDeviceID();
        System.out.println(sn);

        String url = System.getProperty("file.server", "https://files.example") + "/file/daking/media/000000000001-000000000002-000000000003/20210830_PM.png";
        String dir = "/Users/user/Desktop/img/";
        String fileName = "abc.png";
        OkHttpCli cli = new OkHttpCli();
        // Only the success callback does anything; the progress and failure callbacks are empty,
        // so a failed download prints nothing here.
        cli.download(url, dir, fileName, new OkHttpCli.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File saveFile) {
                System.out.println("==>" + saveFile.getAbsolutePath());

            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(Exception e) {

            }
        });
    }
}
