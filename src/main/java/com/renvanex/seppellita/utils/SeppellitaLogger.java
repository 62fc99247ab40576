/*
 * Sends every message to Logcat at info level under one fixed tag.
 */
package com.renvanex.seppellita.utils;

import android.util.Log;

public class SeppellitaLogger {
    private static final String TAG = "seppellita";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
