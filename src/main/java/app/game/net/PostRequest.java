/*
 * Runnable that performs one blocking POST. Network I/O on the Android main thread throws, which
 * run would catch and turn into a null reply. Any Exception during connect, write, read or parse
 * is logged and leaves the reply null. The callback is then called once, on the thread that ran
 * run.
 */
package app.game.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.wechat.Logger;

/**
 * Posts a JSON body and hands the JSON reply, or null when there is none, to the callback.
 * The system property beldafen.server (e.g. http://127.0.0.1:8080) replaces the scheme, host and
 * port of the URL when it is set.
 */
public class PostRequest implements Runnable {
    public final String url;
    public final String body;
    public final JsonCallback callback;

    public PostRequest(String url, String body, JsonCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public static String resolve(String url) {
        String server = System.getProperty("beldafen.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    @Override
    public void run() {
        JSONObject reply = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setRequestMethod("POST");
            // 10 s to connect, and 10 s for each read that gets no data, rather than a cap on the
            // whole request.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Other statuses are neither read nor logged and leave reply null, so the callback
            // cannot tell them from a network failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream. The > 0 test stops there too, since a read
                    // into a non-empty buffer that blocks does not return 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                // The whole body is decoded as UTF-8 only after all bytes arrive, so a multi-byte
                // character split across two reads stays intact. A malformed body throws into the
                // catch.
                reply = JSON.parseObject(bytes.toString(StandardCharsets.UTF_8.name()));
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.warn("request failed " + url + ": " + e);
        }
        callback.onResponse(reply);
    }
}
