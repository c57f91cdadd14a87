/*
 * Runs string HTTP requests on a pool of daemon threads and hands each reply or exception to the
 * listeners on the main thread. Both public entry points lead to submit, which calls request on a
 * pool thread. request builds the query or form body with encode, opens an HttpURLConnection and
 * reads the whole body as UTF-8. The single instance from getInstance owns the pool.
 */
package cn.mj.sdk.http;

import android.os.Handler;
import android.os.Looper;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求: 后台线程执行 HttpURLConnection, 结果回调在主线程
 */
public class HttpRequestManager {

    public enum EMETHOD {
        POST, GET
    }

    /**
     * Milliseconds, applied to both connecting and reading, so a stalled request fails with an
     * exception after 15 seconds in either phase.
     */
    private static final int TIMEOUT = 15000;

    private static HttpRequestManager instance;

    /**
     * Threads are created on demand and reused when idle. Daemon threads do not keep the process
     * from ending.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "qianxi-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpRequestManager() {
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void submitStringHttpRequest(EMETHOD method, String url, Object tag,
                                        ResponseListener<String> listener, ResponseErrorListener errorListener) {
        // With no params, encode yields an empty string, so the URL is used unchanged and a POST
        // sends an empty body.
        submit(method, url, null, listener, errorListener);
    }

    public void submitStringHttpRequest(EMETHOD method, ApiClient.Request request, Object tag,
                                        ResponseListener<String> listener, ResponseErrorListener errorListener) {
        submit(method, request.url, request.params, listener, errorListener);
    }

    private void submit(final EMETHOD method, final String url, final Map<String, String> params,
                        final ResponseListener<String> listener, final ResponseErrorListener errorListener) {
        // Everything below runs off the main thread; only the listener calls are posted back to
        // the main looper.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request(method, url, params);
                    Logger.d("http " + url + " -> " + response);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Logger.d("http " + url + " error: " + e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private String request(EMETHOD method, String url, Map<String, String> params) throws IOException {
        String body = encode(params);
        if (method == EMETHOD.GET && body.length() > 0) {
            // The query is joined with & when the URL already has one: "/a?x=1" plus "k=v" gives
            // "/a?x=1&k=v", while "/a" gives "/a?k=v".
            url = url + (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            // Only POST sends a body, and the form text is written as UTF-8 bytes even when it is
            // empty.
            if (method == EMETHOD.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // An error status becomes an IOException whose message is the status, such as "HTTP
            // 404", and the error body is not read.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until end of stream, then decodes all the bytes at once,
            // so a multi-byte UTF-8 character split across chunks is still decoded whole.
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // disconnect runs on success and after any exception from the steps above.
            conn.disconnect();
        }
    }

    /** Form body or query text of params (UTF-8; a null value as empty). */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // & goes only between pairs: {a="1 2", b=null} encodes to "a=1+2&b=", following
                // the map's iteration order.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java requires UTF-8 support, so this branch only satisfies the checked
                    // exception.
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }
}
