/*
 * Fetches a URL with a blocking GET and writes the whole reply body to standard output.
 */
package com.we.task.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpApi {

    /**
     * Blocking GET; prints the reply body.
     */
    public void get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // A new client is built on each call, and the try block closes the response once its body
        // has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            System.out.println(response.body().string());
        }
    }
}
