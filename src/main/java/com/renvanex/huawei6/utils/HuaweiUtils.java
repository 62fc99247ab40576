package com.renvanex.huawei6.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class HuaweiUtils {
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    /**
     * The installed HMS Core's version name, "" when it is not installed.
     */
    public static String getHuaweiVerison(Activity activity) {
        try {
            // From API 30, another package's info is found only if the manifest declares it
            // visible; otherwise this also returns "".
            return activity.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
