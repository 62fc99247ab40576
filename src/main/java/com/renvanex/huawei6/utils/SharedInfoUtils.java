/*
 * Stores a single boolean hide flag in the private "hw_replugin" preferences file, reading false
 * when it was never written. The one instance is built from the context passed on the first call.
 */
package com.renvanex.huawei6.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedInfoUtils {
    private static SharedInfoUtils util;
    private SharedPreferences mPreferences;
    private static final String HIDE = "hw_buoycircle_hide";

    public synchronized static SharedInfoUtils getInstance(Context context) {
        if (util == null)
            util = new SharedInfoUtils(context);
        return util;
    }

    private SharedInfoUtils(Context context) {
        mPreferences = context.getSharedPreferences("hw_replugin", Context.MODE_PRIVATE);
    }

    public void setHide(boolean hide) {
        // commit writes synchronously, so the caller waits until the value is saved.
        mPreferences.edit().putBoolean(HIDE, hide).commit();
    }

    public boolean getHide() {
        return mPreferences.getBoolean(HIDE, false);
    }
}
