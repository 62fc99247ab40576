package com.renvanex.seppellita.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckKeyUtils {

    /**
     * False when the map is empty or any value is null or empty; each such key is logged.
     */
    public static boolean check(LinkedHashMap<String, String> map) {
        // An empty map gives false; a null map throws.
        if (map.isEmpty()) {
            SeppellitaLogger.i("上抛参数为空");
            return false;
        }
        boolean ok = true;
        // Does not stop at the first gap, so every missing key is logged.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                SeppellitaLogger.i("参数缺失: " + entry.getKey());
                ok = false;
            }
        }
        return ok;
    }
}
