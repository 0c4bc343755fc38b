/*
 * Wraps one shared OkHttpClient for blocking calls on the caller's thread. doGet, doPost and
 * upload each build a Request and hand it to execute, which reads the whole body as text and turns
 * an IOException into a logged null. download streams the body to a file instead and reports
 * through an OnDownloadListener rather than returning a value.
 */
package com.we.task.ok;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking OkHttp calls. doGet, doPost and upload give the reply body as text, or null when no
 * reply comes back.
 */
@Slf4j
public class OkHttpCli {

    /**
     * Shared by every instance and every call, so connections can be reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public String doGet(String url) {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * Posts the map as form fields; a null value is left out.
     */
    public String doPost(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    public String upload(String url, File file, String fieldName) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        return execute(new Request.Builder().url(url).post(body).build());
    }

    private String execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            // The status code is not checked here, so a 404 page comes back as its text in the
            // same way as a 200 body.
            return response.body().string();
        } catch (IOException e) {
            // Only the exception's text is logged, not its stack, and the caller cannot tell this
            // null apart from other missing results.
            log.error("{} {} failed: {}", request.method(), request.url(), e.toString());
            return null;
        }
    }

    /**
     * Saves the reply body as dir/fileName, creating dir, and reports progress in percent, then
     * the saved file or the exception. A reply that is not 2xx is a failure.
     */
    public void download(String url, String dir, String fileName, OnDownloadListener listener) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // Checked before any folder or file is created, so a failed reply leaves nothing
                // on disk and goes to onDownloadFailed.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File folder = new File(dir);
            folder.mkdirs();
            File file = new File(folder, fileName);
            ResponseBody body = response.body();
            // This is -1 when the length is unknown, which turns off the progress reports below.
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long sum = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sum += len;
                    if (total > 0) {
                        // Whole percent of bytes so far; with a total of 20000, the first
                        // 8192-byte read gives 8192*100/20000 = 40. The product is a long, so
                        // large files don't overflow before the division, and the same percent may
                        // be reported more than once.
                        listener.onDownloading((int) (sum * 100 / total));
                    }
                }
            }
            // Called only after both streams are closed, so the file is complete on disk.
            listener.onDownloadSuccess(file);
        } catch (IOException e) {
            // Any IOException ends here, including a file that can't be opened for writing, and
            // success is then never reported.
            listener.onDownloadFailed(e);
        }
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File saveFile);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
