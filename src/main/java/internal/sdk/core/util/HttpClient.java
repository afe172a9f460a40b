package internal.sdk.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the registration server, whose base URL is the system property qn.server.url.
 * Fields go as a form; the body of the answer is returned as it is.
 */
public class HttpClient {

    /**
     * The config (licence) file of an appId.
     */
    public static String fetch(String appId) throws IOException {
        return post("/config", "appId", appId);
    }

    /**
     * Registers a Wi-Fi scale.
     */
    public static String register(String appId, String mac, String modelId) throws IOException {
        return post("/register", "appId", appId, "mac", mac, "modelId", modelId);
    }

    // fields as name, value pairs; a null value is left out
    private static String post(String path, String... fields) throws IOException {
        String base = System.getProperty("qn.server.url");
        if (base == null) {
            throw new IOException("qn.server.url is not set");
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
