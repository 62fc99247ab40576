package com.renvanex.libuniverse.appUpdate.utils;

import android.util.Log;

/**
 * Reports the outcome of an update: success (1) or failure (0), its error code and message, and
 * its times in ms (whole update, check API, download).
 */
public class Repoter {
    private static final Repoter INSTANCE = new Repoter();

    public static Repoter getInstance() {
        return INSTANCE;
    }

    /**
     * Only writes one info line under the tag "Repoter". success is 1 or 0, and the times are in
     * milliseconds.
     */
    public void report(int success, int errCode, String msg, long totalTime, long apiTime, long downloadTime) {
        Log.i("Repoter", "update success=" + success + " errCode=" + errCode + " msg=" + msg + " total=" + totalTime
                + "ms api=" + apiTime + "ms download=" + downloadTime + "ms");
    }
}
