/*
 * Runs each request on a new thread with HttpURLConnection and hands the outcome back through a
 * Handler bound to the main looper, so listeners may touch the UI. encode builds the form string
 * and read collects the body. Any status other than 200, including other 2xx and 3xx codes, is
 * reported as a failure, though the body is still passed along.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request on a background thread; the listener gets the answer on the main looper.
 * The result is success for status 200 and 65539 when no answer came.
 */
public class HttpAsyncTask {
    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String resultBody);
    }

    /**
     * Used for both the connect and the read timeout, so a stalled request can take about 30
     * seconds before it fails.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * GET sends the parameters in the query, POST as a form body; null values are left out.
     */
    public static void execute(final String method, final String url, final Map<String, String> headers,
                               final Map<String, String> params, final HttpAsyncTaskListener listener) {
        // Built before the thread starts; it targets the main looper, so the calling thread needs
        // no looper of its own.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                String body = "";
                try {
                    String query = encode(params);
                    boolean isGet = "GET".equals(method);
                    HttpURLConnection connection = (HttpURLConnection) new URL(isGet && !query.isEmpty() ? url + "?" + query : url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            if (header.getValue() != null) {
                                connection.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                    }
                    if (!isGet) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(query.getBytes("UTF-8"));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Status 400 and above reads the error stream, which can be null; read then
                    // returns an empty body.
                    body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    result = status == 200 ? new Result(0, "Success") : new Result(65539, "HTTP status " + status + " from " + url);
                } catch (IOException | RuntimeException e) {
                    result = new Result(65539, "network error: " + e);
                }
                final Result finalResult = result;
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(finalResult, finalBody);
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value drops its key too: {a=1, b=null, c=x y} encodes as a=1&c=x+y, in
                // the map's iteration order.
                if (param.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // InputStream.read with a non-empty buffer returns -1 at the end and never 0, so the loop
        // ends only at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
