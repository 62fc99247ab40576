/*
 * Stand-in for the plug-in host's (ymnsdk) logger: writes to logcat under one tag.
 */
package com.renvanex.ymnsdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "ymnsdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String label, String msg) {
        Log.e(TAG, label + " " + msg);
    }
}
