/*
 * Serves fixed bodies from a MockWebServer and records every request, so tests can inspect paths,
 * query strings and form bodies. The constructor starts the server and points the three server URL
 * properties at its port, so code that reads those properties talks to it. A TaskServer created
 * later overrides them.
 */
package com.we.task;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A MockWebServer that the task.server, holiday.server and file.server settings point at. Each
 * path answers with the body set for it, and 404 with no body otherwise.
 */
public class TaskServer {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public TaskServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before the lookup, so requests that got a 404 still count.
                requests.add(request);
                // Matched on the path only, with the query string playing no part, so one reply
                // covers every deviceId.
                String body = replies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The port is known only after start.
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("task.server", url);
        System.setProperty("holiday.server", url);
        System.setProperty("file.server", url);
    }

    public void reply(String path, String body) {
        replies.put(path, body);
    }

    public List<RecordedRequest> requests(String path) {
        // The result includes requests that were answered with 404.
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).collect(Collectors.toList());
    }

    public static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        // Reads a copy of the body buffer, so the recorded body stays readable for later calls.
        // For example, a=1&b=x%20y gives a=1 and b=x y.
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
