/*
 * Fetches one media file through OkHttpApi. The server base comes from the file.server system
 * property, or a default host when that property is unset.
 */
package com.we.task.http;

import java.io.IOException;

public class OkMain {


    public static void main(String[] args) {
        String url = System.getProperty("file.server", "https://files.example") + "/file/daking/media/000000000001-000000000002-000000000003/20210830_PM.png";
        OkHttpApi api = new OkHttpApi();
        try {
            api.get(url);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
