/*
 * Stand-in for HMS billing's result helper.
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The return code a billing screen's result carries; 1 (failed) when none. */
    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", 1);
    }
}
