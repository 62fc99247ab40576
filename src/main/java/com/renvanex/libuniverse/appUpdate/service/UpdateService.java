/*
 * Runs a one-shot update check as a started service. onStartCommand reads the "checkURL" extra and
 * hands it to check on a new thread. check fetches the JSON answer and compares its version with
 * the installed versionName. Only when they differ does it collect patch_urls and start a
 * FileDownloader into getPatchDir. The thread ends with stopSelf(startId) whether the check
 * succeeded or threw, and a start without a URL stops at once, so each start request is closed.
 */
package com.renvanex.libuniverse.appUpdate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.libuniverse.appUpdate.download.DownloadListener;
import com.renvanex.libuniverse.appUpdate.download.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks its "checkURL" for the newest version ({"version":..., "patch_urls":[...]}) and, when that
 * is not the installed version, downloads the patch in the background; then stops itself.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";

    /**
     * Where background downloads keep their patches.
     */
    public static File getPatchDir(Context context) {
        // The folder lies inside the app's private files directory, so it needs no storage
        // permission and is removed with the app's data.
        return new File(context.getFilesDir(), "appUpdate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is handled the same way as a missing or empty URL.
        final String checkURL = intent == null ? null : intent.getStringExtra("checkURL");
        if (TextUtils.isEmpty(checkURL)) {
            // Stopping with this startId ends the service unless a newer start request has arrived
            // in the meantime.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // onStartCommand runs on the main thread, where Android forbids network access, so the
        // check runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check(checkURL);
                } catch (Exception e) {
                    // Any failure, such as an HTTP error, bad JSON or a missing key, is only
                    // logged, and the service still stops below.
                    Log.i(TAG, "update check failed: " + e);
                }
                // This line is reached after success and failure alike.
                stopSelf(startId);
            }
        }).start();
        // NOT_STICKY means that if the process is killed, the system does not restart the service
        // to repeat the check.
        return START_NOT_STICKY;
    }

    private void check(String checkURL) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(checkURL).openConnection();
        // getInputStream throws for an HTTP error status, which ends the check through the
        // caller's catch.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The body is read into memory 4 KB at a time, and read returns -1 at the end of the
        // stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        // getString and getJSONArray throw JSONException when their key is missing or has the
        // wrong type.
        JSONObject answer = new JSONObject(text.toString("UTF-8"));
        String version = answer.getString("version");
        String installed;
        try {
            // When the package cannot be found, installed becomes "", which differs from any
            // non-empty server version, so a download follows.
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = "";
        }
        // Only exact string equality is checked, not order: a server "1.2.0" against an installed
        // "1.2" counts as new, and so would a lower version.
        if (version.equals(installed)) {
            Log.i(TAG, "up to date: " + installed);
            return;
        }
        // Each array entry is read as a string, and the list keeps the server's order.
        ArrayList<String> urls = new ArrayList<>();
        JSONArray patchUrls = answer.getJSONArray("patch_urls");
        for (int i = 0; i < patchUrls.length(); i++) {
            urls.add(patchUrls.getString(i));
        }
        // The listener only logs and ignores progress; the server's version is passed along with
        // the URLs and the target folder.
        new FileDownloader(this, urls, getPatchDir(this), new DownloadListener() {
            @Override
            public void onProgress(int downloadSize, int totalSize) {
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "patch downloaded");
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.i(TAG, "patch download failed: " + errCode + " " + msg);
            }
        }, version).startDownload();
    }
}
