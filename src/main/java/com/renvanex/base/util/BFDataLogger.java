/*
 * Writes info messages to the Android log under the tag BFData.
 */
package com.renvanex.base.util;

import android.util.Log;

public class BFDataLogger {
    private static final String TAG = "BFData";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
