/*
 * Stand-in for the plug-in host's (ymnsdk) preference store. The host hands it the application
 * context once (init). Besides plain strings it keeps the "PL store" of collected personal data:
 * under each privacy-list item id, a JSON array of the distinct values collected for it.
 */
package com.renvanex.ymnsdk.utilslib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.ymnsdk.utilslib.exception.YmnException;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesUtils {
    // Privacy-list item ids under which collected values are kept.
    public static final String pl_androidid = "2971";
    public static final String pl_ip = "2972";
    public static final String pl_network = "2973";
    public static final String pl_imei = "2974";
    public static final String pl_imsi = "2975";

    private static final String SP_NAME = "ymnsdk_sp";
    private static final String PL_SP_NAME = "ymnsdk_pl";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static String getString(String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void put(String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getPLSPName() {
        return PL_SP_NAME;
    }

    /**
     * Adds value to the array kept under key, unless it is already there.
     */
    public static void setPLStringToSP(String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        try {
            JSONArray values = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < values.length(); i++) {
                if (values.getString(i).equals(value)) {
                    return;
                }
            }
            values.put(value);
            sp.edit().putString(key, values.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The JSON text of the array kept under key, "" when none.
     */
    public static String getPLStringFormSP(String name, String key) throws YmnException {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }
}
