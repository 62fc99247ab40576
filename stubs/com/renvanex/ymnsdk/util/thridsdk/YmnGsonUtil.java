/*
 * Stand-in for the plug-in host's (ymnsdk) Gson helper.
 */
package com.renvanex.ymnsdk.util.thridsdk;

import com.google.gson.Gson;

public class YmnGsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
