/*
 * Stand-in for HMS game's internal logger.
 */
package com.huawei.hms.game;

import android.util.Log;

public class h {
    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
