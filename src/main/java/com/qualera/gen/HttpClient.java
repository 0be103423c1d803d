/*
 * Sends URL-encoded form bodies by HTTP POST on a shared thread pool and gives the answer to an
 * ActivationCallback on the main thread. post, sendParams and request encode a map first,
 * sendQuery passes a ready body, and all go through send, which keeps each task's Future in
 * pending under a random tag. Both the main-thread delivery and cancel remove that tag, and the
 * delivery calls back only if it removed it itself, so a request cancelled before delivery never
 * reaches its callback. Only request returns the tag. Also opens a URL in a viewing app.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Form POSTs on a background thread. The callback is always called on the main thread, once,
 * unless the request was cancelled through AppController.cancelRequest(tag).
 */
public class HttpClient {

    /**
     * onSuccess gets the response body of a 2xx answer; onError gets a message for any other
     * status or failure.
     */
    public interface ActivationCallback {
        void onSuccess(String body);

        void onError(String message);
    }

    /**
     * A cached pool starts a new thread when none is idle, so requests run side by side instead of
     * waiting in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Tag to running task; an entry lives from submission until the result is delivered or the
     * request is cancelled.
     */
    private static final Map<String, Future<?>> pending = new ConcurrentHashMap<>();
    private static Handler mainHandler;

    // method is the Volley-style method code the callers pass (1 = POST); every request is a POST.
    public static void post(Context context, int method, String url, Map<String, String> params,
                            ActivationCallback callback) {
        // The tag from request is dropped here, so the caller cannot cancel this request.
        request(context, method, url, params, callback);
    }

    public static void sendParams(Context context, int method, String url, Map<String, String> params,
                                  ActivationCallback callback) {
        request(context, method, url, params, callback);
    }

    public static String request(Context context, int method, String url, Map<String, String> params,
                                 ActivationCallback callback) {
        // method is not passed on; send always uses POST.
        return send(url, encode(params), callback);
    }

    // body is an already built "k=v&..." form body and is sent as it is.
    public static void sendQuery(Context context, int method, String url, String body,
                                 ActivationCallback callback) {
        // The body is sent unchanged, so the caller must have URL-encoded its values.
        send(url, body, callback);
    }

    public static void cancel(String tag) {
        // remove gives null for an unknown or already delivered tag, so a late or second cancel
        // does nothing.
        Future<?> future = pending.remove(tag);
        if (future != null) {
            // cancel(true) interrupts the worker; because the tag is gone, any result it still
            // posts is dropped.
            future.cancel(true);
        }
    }

    public static void openBrowser(Context context, String url) {
        openUrl(context, url);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first, in the map's iteration
                // order; e.g. {a=1, b="x y"} gives "a=1&b=x+y".
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent empty, as "k=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * synchronized so that two threads calling send at once create only one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static String send(final String url, final String body, final ActivationCallback callback) {
        final String tag = UUID.randomUUID().toString();
        final Handler handler = getMainHandler();
        // Holding the lock while the Future is stored makes the delivery, which takes the same
        // lock before removing the tag, wait for the put; otherwise a very fast task could find no
        // tag and drop its own result.
        synchronized (pending) {
            pending.put(tag, executor.submit(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    String error = null;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        // Connecting may take up to 15 s and each read up to 30 s before an
                        // exception turns into the error message.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                        int code = connection.getResponseCode();
                        // Only 2xx counts as success; e.g. 404 gives "The server answered with
                        // HTTP 404." and the error body is not read.
                        if (code >= 200 && code < 300) {
                            result = readAll(connection.getInputStream());
                        } else {
                            error = "The server answered with HTTP " + code + ".";
                        }
                    } catch (Exception e) {
                        // Any exception, timeouts included, becomes the error; toString stands in
                        // when the exception has no message.
                        error = e.getMessage() != null ? e.getMessage() : e.toString();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Copied to final locals so the main-thread Runnable can read them.
                    final String success = result;
                    final String failure = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (pending) {
                                // null means cancel already took the tag, so no callback runs;
                                // removing it here also frees the map entry.
                                if (pending.remove(tag) == null) {
                                    return;
                                }
                            }
                            if (failure == null) {
                                callback.onSuccess(success);
                            } else {
                                callback.onError(failure);
                            }
                        }
                    });
                }
            }));
        }
        // The tag is returned at once, while the request is still running.
        return tag;
    }

    /**
     * Same chunked read as in FileUtils: reads to end of stream, closes it, and decodes all the
     * bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
