/*
 * Turns any object into JSON text using one shared Gson instance.
 */
package com.renvanex.seppellita.utils;

import com.google.gson.Gson;

public class SeppellitaGsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
