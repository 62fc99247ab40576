package com.renvanex.huawei6.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvanex.huawei6.HuaweiInterface;

/**
 * Reads what the app store recorded when it installed this package, through its content provider.
 */
public class YmnHuaweiReferrerUtils {
    private static final String STORE_DATA = "content://com.huawei.appmarket.commondata/";

    public static void getReferrer(HuaweiInterface huaweiInterface) {
        String referrer = queryStore(huaweiInterface.getContext(), "referrer");
        if (TextUtils.isEmpty(referrer)) {
            huaweiInterface.sendResult(HuaweiInterface.REFERRER_FAIL, "未获取到referrer");
        } else {
            huaweiInterface.sendResult(HuaweiInterface.REFERRER_SUC, referrer);
        }
    }

    /**
     * The store's value of this kind for this package; null when it has none or can't be asked.
     */
    static String queryStore(Context context, String kind) {
        // The package name is passed as the selection argument, so the store answers for this app
        // only.
        Cursor cursor = context.getContentResolver().query(Uri.parse(STORE_DATA + kind), null, null,
                new String[]{context.getPackageName()}, null);
        // A null cursor yields null.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first column of the first row is read; an empty cursor yields null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in every case, including when getString throws.
            cursor.close();
        }
    }
}
