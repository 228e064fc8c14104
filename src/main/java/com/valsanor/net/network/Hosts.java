/*
 * Performs each HTTP request of the network layer with HttpURLConnection and returns the whole
 * response body as a string. url() rewrites the target first, so the same request code can be
 * pointed at one other server when the system property is set. get and post are shortcuts for
 * request. Headers are passed as name, value pairs, and a status of 400 or above becomes an
 * IOException carrying the response body.
 */
package com.valsanor.net.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Every remote request of the app goes through here. The system property "valsanor.host"
 * (for example http://127.0.0.1:8080) points every remote host at that server instead:
 * https://api.example.com/path becomes http://127.0.0.1:8080/api.example.com/path.
 */
public final class Hosts {
    /**
     * Read by url() on every call, so setting or clearing the property takes effect on the next
     * request.
     */
    public static final String SETTING = "valsanor.host";

    private Hosts() {
    }

    public static String url(String url) {
        String base = System.getProperty(SETTING);
        int scheme = url == null ? -1 : url.indexOf("://");
        // Returns the URL untouched when no base is set, when the URL has no scheme (including
        // null), or when it already starts with the base, so a URL that has already been rewritten
        // is not prefixed a second time.
        if (base == null || base.isEmpty() || scheme < 0 || url.startsWith(base)) {
            return url;
        }
        return base + "/" + url.substring(scheme + 3);
    }

    public static String get(String url, String... headers) throws IOException {
        return request("GET", url, null, headers);
    }

    public static String post(String url, String body, String... headers) throws IOException {
        return request("POST", url, body, headers);
    }

    public static String request(String method, String url, String body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Headers come as name, value pairs; the i + 1 < length test means an odd last entry is
        // ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // A body starting with { is sent as JSON and anything else as form data. Because this
            // runs after the header loop, it overrides any Content-Type passed in headers.
            connection.setRequestProperty("Content-Type", body.startsWith("{")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // For error statuses the body is on the error stream, which can be null (hence the check
        // below). Reading it lets the exception carry the server's message.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] chunk = new byte[8192];
                for (int n; (n = stream.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
        }
        String text = buffer.toString("UTF-8");
        if (code >= 400) {
            // The message shows the URL as given, before any rewrite by url().
            throw new IOException("HTTP " + code + " " + url + ": " + text);
        }
        return text;
    }
}
