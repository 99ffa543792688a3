package com.elbeto.sdk.util;

import android.content.pm.PackageManager;

import com.elbeto.sdk.pay.SdkState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

    /**
     * A file's text, or null when it is missing or cannot be read.
     */
    public static StringBuilder readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a stream to its end as UTF-8 text.
     */
    public static StringBuilder read(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        // The caller owns the stream and closes it; this reader is left to go with it.
        Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        char[] buffer = new char[1024];
        // Reads up to 1024 chars at a time until read returns -1 at the end.
        for (int n; (n = reader.read(buffer)) != -1; ) {
            builder.append(buffer, 0, n);
        }
        return builder;
    }

    /**
     * Synchronous form POST to the union server named by the manifest's jz_server_url; a null
     * value is sent empty. Returns the answer's text, and throws on a network error or a status
     * other than 200.
     */
    public static String post(String path, Map<String, ?> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, ?> field : fields.entrySet()) {
                Object value = field.getValue();
                // Keys and values are percent-encoded as UTF-8, with "&" only between pairs: {a=1,
                // b=null} gives "a=1&b=". Pair order follows the map's iteration.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        }
        // The path is appended as is, so jz_server_url must end in "/": a base ending "/api/"
        // gives "/api/order".
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        try {
            // 10 s to connect, then 15 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status fails, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return read(in).toString();
            }
        } finally {
            // Disconnects on every path, including the thrown status error.
            connection.disconnect();
        }
    }

    /**
     * The union server's address, the manifest's jz_server_url.
     */
    public static String serverUrl() throws IOException {
        try {
            // A missing key gives null, and post then fails on the malformed address.
            return SdkUtil.getMetaData(SdkState.getAppContext()).getString("jz_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
    }
}
