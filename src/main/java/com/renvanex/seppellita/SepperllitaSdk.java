/*
 * Keeps one process-wide client that must be initialised before it sends anything. init posts
 * user_id and the stored ymn_user_id to site + "/init". It then stores the returned id, the
 * per-page policies and the site, and finally sets inited. Each post method wraps its JSON with a
 * kind and the stored id and queues a POST to site + "/post". Both paths use one single-thread
 * executor, so an init queued earlier has finished before a later send checks inited. The policies
 * map is replaced as a whole, never edited, so getPolicys can read it from any thread.
 */
package com.renvanex.seppellita;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renvanex.seppellita.utils.SeppellitaGsonUtils;
import com.renvanex.seppellita.utils.SeppellitaLogger;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the experiment and data server at the "sl_site" address: init gets this user's
 * ymn_user_id and experiment policies; posts send data under a kind with that id. Requests run in
 * order on one worker thread; callbacks come on the main thread.
 */
public class SepperllitaSdk {

    /**
     * For each init, exactly one of these two methods is posted to the main thread.
     */
    public interface InitCallback {
        void onSuc();

        void onFail(String msg);
    }

    private static final SepperllitaSdk INSTANCE = new SepperllitaSdk();
    /**
     * This key is used both in request bodies and in SharedPreferencesUtils, which keeps the id
     * from the last successful init across runs.
     */
    static final String YMN_USER_ID = "ymn_user_id";

    /**
     * A single thread means requests never overlap and run in the order they were asked for. It is
     * never shut down, because the instance lives as long as the process.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These volatile fields are written on the worker and read on other threads. site and policys
     * are written before inited, so a thread that sees inited as true also sees both of them.
     */
    private volatile String site;
    private volatile Map<String, Map<String, String>> policys = new HashMap<>();
    private volatile boolean inited = false;
    /**
     * Only onResume and onPause touch this field, and 0 means no session is open.
     */
    private long resumeTime = 0;

    public static SepperllitaSdk getInstance() {
        return INSTANCE;
    }

    public void onInit(Context context, String userId, String site, InitCallback callback) {
        // context is unused on this path. site is the base to which "/init" and "/post" are
        // appended, so a trailing slash would produce a double slash.
        init(site, userId, callback);
    }

    /**
     * Init without a user, for the ymn_user_id only; the site is the "sl_site" meta-data.
     */
    public void onInitOnlyPostId(Context context, InitCallback callback) {
        // A missing meta-data entry leaves site null. init then requests "null/init", whose URL
        // cannot be built, so the call reaches onFail.
        String site = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            site = metaData == null ? null : metaData.getString("sl_site");
        } catch (PackageManager.NameNotFoundException e) {
            SeppellitaLogger.i("sl_site: " + e);
        }
        init(site, null, callback);
    }

    private void init(final String site, final String userId, final InitCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LinkedHashMap<String, String> body = new LinkedHashMap<>();
                    // An absent user is sent as an empty string, so the key is always present in
                    // the body.
                    body.put("user_id", userId == null ? "" : userId);
                    // The id stored by an earlier successful init is sent along with the request.
                    body.put(YMN_USER_ID, SharedPreferencesUtils.getString(YMN_USER_ID));
                    JsonObject answer = request(site + "/init", SeppellitaGsonUtils.toJson(body));
                    // A missing ymn_user_id or policies throws here, before anything is stored, so
                    // a failed init leaves the previous id, site and policies untouched.
                    String ymnUserId = answer.get(YMN_USER_ID).getAsString();
                    Map<String, Map<String, String>> found = new HashMap<>();
                    // policies is read as {page: {test: strategy}}. Every strategy must be a JSON
                    // primitive; otherwise getAsString throws and the whole init fails.
                    for (Map.Entry<String, JsonElement> page : answer.getAsJsonObject("policies").entrySet()) {
                        Map<String, String> tests = new HashMap<>();
                        for (Map.Entry<String, JsonElement> test : page.getValue().getAsJsonObject().entrySet()) {
                            tests.put(test.getKey(), test.getValue().getAsString());
                        }
                        found.put(page.getKey(), tests);
                    }
                    // The answer is stored only after it has been fully parsed. inited is set
                    // last, so sends never see it true before site and policys are set.
                    SharedPreferencesUtils.put(YMN_USER_ID, ymnUserId);
                    SepperllitaSdk.this.site = site;
                    policys = found;
                    inited = true;
                    SeppellitaLogger.i("init ok, ymn_user_id=" + ymnUserId);
                    // The callback is posted, so it runs on the main thread after this task
                    // returns, never on the worker.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuc();
                        }
                    });
                } catch (final Exception e) {
                    SeppellitaLogger.i("init failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * The strategy this user got for a test on a page; null when there is none.
     */
    public String getPolicys(String page, String testName) {
        // This reads the current snapshot of the map. Before any successful init the map is empty,
        // so every lookup gives null.
        Map<String, String> tests = policys.get(page);
        return tests == null ? null : tests.get(testName);
    }

    public void post(String json) {
        send("event", json);
    }

    public void postPrivacy(String json) {
        send("privacy", json);
    }

    public void postBeforeInit(String json) {
        send("before_init", json);
    }

    /**
     * The channel id is wrapped as {"channel_id":...} before it is queued.
     */
    public void postYmnId(String channelId) {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("channel_id", channelId);
        send("ymn_id", SeppellitaGsonUtils.toJson(data));
    }

    public void onResume() {
        // elapsedRealtime is not affected by changes to the wall clock, so such changes cannot
        // distort the duration.
        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Posts how long the session since onResume lasted.
     */
    public void onPause() {
        // A pause without a prior resume, or a second pause in a row, posts nothing because
        // resumeTime is 0.
        if (resumeTime > 0) {
            LinkedHashMap<String, Long> data = new LinkedHashMap<>();
            // For example, a resume at 5000 ms and a pause at 65000 ms send {"duration_ms":60000}.
            data.put("duration_ms", SystemClock.elapsedRealtime() - resumeTime);
            // The field is reset before queuing, so each resume yields at most one session post.
            resumeTime = 0;
            send("session", SeppellitaGsonUtils.toJson(data));
        }
    }

    /**
     * Queued behind any init already asked for; dropped when no init has succeeded by its turn.
     */
    private void send(final String kind, final String json) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A dropped post is neither kept nor retried later.
                if (!inited) {
                    SeppellitaLogger.i("not initialised, " + kind + " dropped");
                    return;
                }
                LinkedHashMap<String, String> body = new LinkedHashMap<>();
                body.put("kind", kind);
                // The id is read at send time, so it is the one stored by the most recent
                // successful init.
                body.put(YMN_USER_ID, SharedPreferencesUtils.getString(YMN_USER_ID));
                // The caller's JSON travels as a string field, so it arrives escaped inside the
                // outer JSON, for example "{\"a\":1}".
                body.put("data", json);
                try {
                    // The answer is not used; a failure is only logged, and that post is lost.
                    request(site + "/post", SeppellitaGsonUtils.toJson(body));
                    SeppellitaLogger.i("posted " + kind);
                } catch (Exception e) {
                    SeppellitaLogger.i("post " + kind + " failed: " + e);
                }
            }
        });
    }

    /**
     * POSTs the JSON body; the answer must be HTTP 200 with {"code":0,...}.
     */
    private static JsonObject request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // getResponseCode sends the request and waits for the answer, and only 200 is
            // accepted.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JsonObject answer = JsonParser.parseString(text.toString("UTF-8")).getAsJsonObject();
            // If "code" is missing, get returns null and getAsInt throws a NullPointerException,
            // which the catch blocks in both callers also handle.
            if (answer.get("code").getAsInt() != 0) {
                throw new IOException("code " + answer.get("code") + ": " + answer.get("msg"));
            }
            return answer;
        } finally {
            // This runs on every path, including the throws above, so the connection is released
            // each time.
            connection.disconnect();
        }
    }
}
