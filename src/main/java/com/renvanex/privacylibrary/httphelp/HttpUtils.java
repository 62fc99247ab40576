package com.renvanex.privacylibrary.httphelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers of the privacy list: the server's address and request signing, screen sizes, the cache
 * of the server's answers, and the PL store of collected values with its report status per user.
 */
public class HttpUtils {
    private static final String CACHE_SP_NAME = "privacy_list_cache";
    /** The context the PL store and the report status are read through, kept from the last call that gave one. */
    private static Context appContext;

    /**
     * The privacy server's address, the "pl_site" meta-data.
     */
    public static String getURLFromMetaDataManiftest(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("pl_site");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The HTTP date of the time, in GMT, e.g. "Sat, 12 Dec 2026 08:00:00 GMT".
     */
    public static String getDateFormTimeMillis(long timeMillis) {
        // Locale.US keeps day and month names in English whatever the device language. A new
        // formatter per call, because SimpleDateFormat must not be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timeMillis));
    }

    /**
     * The AuthSign header for a Date header: the hex SHA-256 of the date, which the server checks.
     */
    public static String getAuthSign(String date) {
        // The argument must be exactly the string sent as the Date header, or the server's check
        // fails.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(date.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "%02x" keeps leading zeros and prints a byte's unsigned value, e.g. 10 gives
                // "0a" and -1 gives "ff". 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is always available on Android, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void savaStringToSP(Context context, String value, String key) {
        // commit writes to disk before returning, so a read right after sees the value.
        cache(context).edit().putString(key, value).commit();
    }

    /**
     * The cached string, "" when none.
     */
    public static String getStringFromSP(Context context, String key) {
        // The "" default means an empty stored value and no value look the same.
        return cache(context).getString(key, "");
    }

    /**
     * Also keeps the application context that getAllPLinfo and setPLReportStatus use.
     */
    public static String getPLSPName(Context context) {
        appContext = context.getApplicationContext();
        return SharedPreferencesUtils.getPLSPName();
    }

    /**
     * Each key of the PL store with the latest value stored under it.
     */
    public static LinkedHashMap<String, String> getAllPLinfo(String name) {
        // getPLSPName or setPLUid must have run first; before that appContext is null and this
        // throws.
        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : appContext.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
            try {
                // Each stored value is a JSON array of the values written so far, e.g. ["a","b"]
                // gives "b". Empty arrays are skipped, and a value that is not an array throws
                // IllegalStateException.
                JSONArray values = new JSONArray(String.valueOf(entry.getValue()));
                if (values.length() > 0) {
                    info.put(entry.getKey(), values.getString(values.length() - 1));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return info;
    }

    /**
     * Keeps the application context for the later calls that take none.
     */
    public static void setPLUid(Context context, String uid) {
        appContext = context.getApplicationContext();
        cache(context).edit().putString("pl_uid", uid).commit();
    }

    /**
     * "1" once setPLReportStatus has marked this user reported, "0" before.
     */
    public static String getPLReportStatus(Context context, String uid) {
        // One flag per uid, under "pl_report_" + uid.
        return cache(context).getString("pl_report_" + uid, "0");
    }

    /**
     * Uses the kept context, so getPLSPName or setPLUid must have run first.
     */
    public static void setPLReportStatus(String uid) {
        cache(appContext).edit().putString("pl_report_" + uid, "1").commit();
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE_SP_NAME, Context.MODE_PRIVATE);
    }
}
