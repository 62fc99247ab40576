/*
 * Stand-in for HMS's resource helper.
 */
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    /**
     * This stub keeps nothing, unlike HMS, which keeps the context for loading resources.
     */
    public static void setmContext(Context context) {
    }
}
