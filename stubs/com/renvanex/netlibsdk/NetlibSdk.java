/*
 * Replacement for the maker's network library (netlibsdk): sends each request on a worker thread
 * with HttpURLConnection, retries connection errors and 5xx answers as the request allows, and
 * hands the parsed answer or the error to the listener on the main thread: each request ends in
 * exactly one of the two, an answer that is empty or not JSON in onFail.
 */
package com.renvanex.netlibsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetlibSdk {
    private static final NetlibSdk INSTANCE = new NetlibSdk();
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NetlibSdk getInstance() {
        return INSTANCE;
    }

    public <T> void add(final BaseRequest<T> request) {
        worker.execute(() -> {
            int timeout = request.retryPolicy.timeoutMs;
            String error = null;
            for (int attempt = 0; attempt <= request.retryPolicy.maxRetries; attempt++) {
                boolean retry;
                try {
                    final T response = new Gson().fromJson(send(request, timeout), request.responseType);
                    if (response == null) {
                        throw new JsonParseException("empty answer");
                    }
                    main.post(() -> request.listener.onSuccess(response));
                    return;
                } catch (JsonParseException e) {
                    error = e.toString();
                    break;
                } catch (ServerError e) {
                    error = e.getMessage();
                    retry = request.retryServerErrors;
                } catch (IOException e) {
                    error = e.toString();
                    retry = request.retryConnectionErrors;
                }
                if (!retry) {
                    break;
                }
                timeout += (int) (timeout * request.retryPolicy.backoffMultiplier);
            }
            final String failure = error;
            main.post(() -> request.listener.onFail(failure));
        });
    }

    private static String send(BaseRequest<?> request, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 500) {
                throw new ServerError("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static class ServerError extends IOException {
        ServerError(String message) {
            super(message);
        }
    }
}
