/*
 * Stand-in for xUtils 2's HttpUtils (not served here): sends requests with HttpURLConnection on a
 * background thread and calls back on the main thread. When the system property woxue.backend is
 * set (for example http://127.0.0.1:8080), every request goes to that server instead of the host
 * in its URL, keeping the path and query.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private int connTimeout = 10000;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /** The URL actually requested: the woxue.backend server when that property is set. */
    public static String route(String url) {
        String backend = System.getProperty("woxue.backend");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        return backend + (path < 0 ? "/" : url.substring(path));
    }

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        final HttpHandler<String> handler = new HttpHandler<String>();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    // Only a POST carries params. The request method is never set, so PUT, DELETE
                    // and every other method go out as a plain GET without params, whereas xUtils
                    // sends the method it is given.
                    if (method == HttpRequest.HttpMethod.POST) {
                        writeBody(conn, params);
                    }
                    final int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // onLoading is called only for downloads, once per 8 KB chunk and without a
                    // rate limit, unlike xUtils, which also reports upload progress and spaces the
                    // calls by the callback's rate.
                    copy(in, out, -1, null, handler);
                    final String body = out.toString("UTF-8");
                    if (code >= 400) {
                        fail(callBack, new HttpException(code, body), handler);
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callBack.onSuccess(new ResponseInfo<String>(body, code));
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), handler);
                }
            }
        });
        return handler;
    }

    /** Saves the body of a GET to target; autoResume and autoRename are accepted and not used. */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        // With autoResume, xUtils sends a Range header and appends to a partial file; here the
        // target is always rewritten from its first byte.
        final HttpHandler<File> handler = new HttpHandler<File>();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(conn.getInputStream(), out, conn.getContentLength(), callBack, handler);
                    } finally {
                        out.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callBack.onSuccess(new ResponseInfo<File>(file, 200));
                            }
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    fail(callBack, new HttpException(e), handler);
                }
            }
        });
        return handler;
    }

    /** A GET answered on the calling thread: the body as a stream. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        try {
            // The method argument is ignored and every call is a GET, where xUtils sends the
            // method given.
            HttpURLConnection conn = open(url);
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new HttpException(code, "HTTP " + code);
            }
            return new ResponseStream(conn.getInputStream());
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(Math.max(20000, connTimeout));
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        if (params == null) {
            params = new RequestParams();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params.getFileParams().isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (String[] p : params.getBodyParams()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1], "UTF-8"));
            }
            body.write(form.toString().getBytes("UTF-8"));
        } else {
            String boundary = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] p : params.getBodyParams()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                        + "\"; filename=\"" + f.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                copy(new FileInputStream(f.getValue()), body, -1, null, null);
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        OutputStream out = conn.getOutputStream();
        out.write(body.toByteArray());
        out.close();
    }

    private static void copy(InputStream in, OutputStream out, final long total,
            final RequestCallBack<File> progress, HttpHandler<?> handler) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                if (handler != null && handler.isCancelled()) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                done += n;
                if (progress != null) {
                    final long current = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onLoading(total, current, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static <T> void fail(final RequestCallBack<T> callBack, final HttpException e,
            final HttpHandler<?> handler) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callBack.onFailure(e, e.getMessage());
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
