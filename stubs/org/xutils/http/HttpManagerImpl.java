/*
 * Carries out x.http() GET and POST calls with HttpURLConnection on a five-thread daemon pool and
 * posts every callback to the main looper, where the tests idle it. The result is always the
 * response body as a String, cast to whatever type the callback declares, whereas xUtils3 converts
 * the response to that type.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for xUtils3's HTTP engine behind x.http() (the library is not served here). Each request
 * runs with HttpURLConnection on a small thread pool; the callbacks are posted to the main looper.
 * The result is the response body decoded as UTF-8 (the app only asks for String results). A status
 * outside 2xx gives onError(HttpException, false); an exception thrown by onSuccess gives
 * onError(ex, true); onFinished always comes last. Only GET is retried, and only on an IOException.
 */
public final class HttpManagerImpl implements HttpManager {

    private static final int READ_TIMEOUT = 15 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    /** Least time between two onLoading calls, except for the last one. */
    private static final long LOADING_INTERVAL = 300;
    private static final String CHARSET = "UTF-8";

    private static HttpManagerImpl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpManagerImpl() {
    }

    public static synchronized HttpManagerImpl getInstance() {
        if (instance == null) {
            instance = new HttpManagerImpl();
        }
        return instance;
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("GET", entity, callback);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        return request("POST", entity, callback);
    }

    private <T> Callback.Cancelable request(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        final HttpTask<T> task = new HttpTask<>(method, params, callback);
        if (callback instanceof Callback.ProgressCallback) {
            final Callback.ProgressCallback<T> progressCallback = (Callback.ProgressCallback<T>) callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!task.closed) {
                        progressCallback.onWaiting();
                    }
                }
            });
        }
        executor.execute(task);
        return task;
    }

    private final class HttpTask<T> implements Runnable, Callback.Cancelable {

        private final String method;
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        /** Claimed by whichever of result, error or cancel is delivered; the others are dropped. */
        private final AtomicBoolean finished = new AtomicBoolean();
        private volatile boolean cancelled;
        /** Set on the main thread once onFinished has been posted for delivery; later progress is dropped. */
        private volatile boolean closed;
        private volatile HttpURLConnection connection;
        private long lastLoadingTime;

        HttpTask(String method, RequestParams params, Callback.CommonCallback<T> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (callback instanceof Callback.ProgressCallback) {
                final Callback.ProgressCallback<T> progressCallback = (Callback.ProgressCallback<T>) callback;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            progressCallback.onStarted();
                        }
                    }
                });
            }
            int retries = 0;
            while (true) {
                try {
                    deliverSuccess(execute());
                    return;
                } catch (HttpException e) {
                    deliverError(e);
                    return;
                } catch (IOException e) {
                    if (!cancelled && "GET".equals(method) && retries < params.getMaxRetryCount()) {
                        retries++;
                        continue;
                    }
                    deliverError(e);
                    return;
                } catch (Throwable e) {
                    deliverError(e);
                    return;
                }
            }
        }

        private String execute() throws IOException, HttpException {
            String uri = params.getUri();
            String lower = uri == null ? "" : uri.toLowerCase();
            if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
                throw new IllegalArgumentException("The url is not supported: " + uri);
            }
            boolean multipart = params.isMultipart();
            for (Object[] param : params.getBodyParams()) {
                if (param[1] instanceof File) {
                    multipart = true;
                }
            }
            if ("GET".equals(method) && !params.getBodyParams().isEmpty()) {
                uri = uri + (uri.contains("?") ? "&" : "?") + formEncode();
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            connection = conn;
            try {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                conn.setConnectTimeout(params.getConnectTimeout());
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod(method);
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
                if ("POST".equals(method)) {
                    if (multipart) {
                        writeMultipart(conn);
                    } else {
                        writeForm(conn);
                    }
                }

                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new HttpException(code, conn.getResponseMessage());
                }
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        body.write(buffer, 0, n);
                    }
                    return new String(body.toByteArray(), CHARSET);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }

        private String formEncode() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (Object[] param : params.getBodyParams()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) param[0], CHARSET))
                        .append('=')
                        .append(URLEncoder.encode((String) param[1], CHARSET));
            }
            return sb.toString();
        }

        private void writeForm(HttpURLConnection conn) throws IOException {
            byte[] body = formEncode().getBytes(CHARSET);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
        }

        /** Writes the parameters as multipart/form-data, streaming files and reporting onLoading. */
        private void writeMultipart(HttpURLConnection conn) throws IOException {
            String boundary = "--------" + Long.toHexString(System.nanoTime()) + Long.toHexString(System.currentTimeMillis());
            // Each piece is a byte[] or a File, written in order.
            List<Object> pieces = new ArrayList<>();
            for (Object[] param : params.getBodyParams()) {
                String name = (String) param[0];
                Object value = param[1];
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
                if (value instanceof File) {
                    File file = (File) value;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                    head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
                    head.append("\r\n");
                    pieces.add(head.toString().getBytes(CHARSET));
                    pieces.add(file);
                } else {
                    head.append("\r\n");
                    head.append("Content-Type: text/plain; charset=UTF-8\r\n");
                    head.append("\r\n");
                    head.append((String) value);
                    pieces.add(head.toString().getBytes(CHARSET));
                }
                pieces.add("\r\n".getBytes(CHARSET));
            }
            pieces.add(("--" + boundary + "--\r\n").getBytes(CHARSET));

            long total = 0;
            for (Object piece : pieces) {
                total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
            }

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            try {
                long current = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                for (Object piece : pieces) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    if (piece instanceof File) {
                        InputStream in = new FileInputStream((File) piece);
                        try {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                if (cancelled) {
                                    throw new IOException("cancelled");
                                }
                                out.write(buffer, 0, n);
                                current += n;
                                reportLoading(total, current);
                            }
                        } finally {
                            in.close();
                        }
                    } else {
                        byte[] bytes = (byte[]) piece;
                        out.write(bytes);
                        current += bytes.length;
                        reportLoading(total, current);
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
        }

        private void reportLoading(final long total, final long current) {
            if (!(callback instanceof Callback.ProgressCallback)) {
                return;
            }
            long now = System.currentTimeMillis();
            if (current < total && now - lastLoadingTime < LOADING_INTERVAL) {
                return;
            }
            lastLoadingTime = now;
            final Callback.ProgressCallback<T> progressCallback = (Callback.ProgressCallback<T>) callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        progressCallback.onLoading(total, current, false);
                    }
                }
            });
        }

        private void deliverSuccess(final String body) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    closed = true;
                    try {
                        callback.onSuccess((T) body);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                    callback.onFinished();
                }
            });
        }

        private void deliverError(final Throwable ex) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closed = true;
                    callback.onError(ex, false);
                    callback.onFinished();
                }
            });
        }

        @Override
        public void cancel() {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            cancelled = true;
            final HttpURLConnection conn = connection;
            if (params.isCancelFast() && conn != null) {
                // Closing the socket may touch the network, so it is kept off the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        conn.disconnect();
                    }
                }, "xutils-http-cancel").start();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closed = true;
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    callback.onFinished();
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
