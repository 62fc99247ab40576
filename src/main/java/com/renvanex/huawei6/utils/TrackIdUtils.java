package com.renvanex.huawei6.utils;

import android.text.TextUtils;

import com.renvanex.huawei6.HuaweiInterface;

public class TrackIdUtils {

    /**
     * Sends the track id the app store recorded for this install.
     */
    public static void getTrackId(HuaweiInterface huaweiInterface) {
        String trackId = YmnHuaweiReferrerUtils.queryStore(huaweiInterface.getContext(), "trackid");
        // A null or empty value is both reported as a failure.
        if (TextUtils.isEmpty(trackId)) {
            huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GET_TRACKID_FAIL, "未获取到trackId");
        } else {
            huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GET_TRACKID_SUCCESS, trackId);
        }
    }
}
