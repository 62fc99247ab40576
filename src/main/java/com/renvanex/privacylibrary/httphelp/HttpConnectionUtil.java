/*
 * Sends GET and POST requests, each on a new thread, and reports every outcome through exactly one
 * callback. postRequset turns the params map into a JSON body with Gson, while getRequset sends no
 * body. Both funnel into request, which sets the headers, writes the body, reads a 200 answer and
 * unpacks its code and data. The only thing shared between requests is the Gson instance.
 */
package com.renvanex.privacylibrary.httphelp;

import com.renvanex.privacylibrary.HttpCallbackInterface;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the privacy server on a worker thread. An answer {"code":0,"data":...} goes to
 * onSuccess(0, data); an HTTP error, another code or an exception goes to onFail. Callbacks come on
 * the worker thread.
 */
public class HttpConnectionUtil {
    /**
     * A Gson instance can be used from several threads at once, so this one serves every worker
     * thread.
     */
    private final Gson gson = new Gson();

    public void getRequset(String url, LinkedHashMap<String, Object> headers, HttpCallbackInterface callback) {
        request("GET", url, null, headers, callback);
    }

    public void postRequset(String url, LinkedHashMap<String, Object> params, LinkedHashMap<String, Object> headers,
                            HttpCallbackInterface callback) {
        // A null params map becomes the JSON text "null", which is then sent as the body.
        request("POST", url, gson.toJson(params), headers, callback);
    }

    @SuppressWarnings("unchecked")
    private void request(final String method, final String url, final String body,
                         final LinkedHashMap<String, Object> headers, final HttpCallbackInterface callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code and message decide the final callback, and message stays null only on the
                // success path.
                int code;
                String message = null;
                Object data = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each read wait at most 10 s; a timeout throws and ends in the
                    // catch with code -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    // A null headers map throws here and ends in onFail(-1, ...). Values of any
                    // type are sent as their String.valueOf text, so 5 becomes "5".
                    for (Map.Entry<String, Object> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                    // Only POST carries a body. setDoOutput must come before getOutputStream, and
                    // the body must be written before getResponseCode sends the request.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // Any status other than 200, even another 2xx such as 201, is reported as a
                    // failure with the HTTP status as its code.
                    if (code != HttpURLConnection.HTTP_OK) {
                        message = "HTTP " + code + " " + connection.getResponseMessage();
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            text.write(buffer, 0, n);
                        }
                        in.close();
                        // The body must be a JSON object with an integer "code"; otherwise parsing
                        // throws and the request fails with -1.
                        JsonObject answer = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
                        code = answer.get("code").getAsInt();
                        if (code == 0) {
                            // Gson maps data onto plain Java types: objects become maps, arrays
                            // become lists and numbers become Double. A missing "data" gives null.
                            data = gson.fromJson(answer.get("data"), Object.class);
                        } else {
                            // Without "msg", a server code of 3 produces the message "code 3".
                            message = answer.has("msg") ? answer.get("msg").getAsString() : "code " + code;
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // -1 marks a failure raised on this side rather than an HTTP status.
                    code = -1;
                    message = e.toString();
                }
                // Success is decided by message rather than by code: a null message means HTTP 200
                // with code 0, so onSuccess always receives 0.
                if (message == null) {
                    callback.onSuccess(code, data);
                } else {
                    callback.onFail(code, message);
                }
            }
        }).start();
    }
}
