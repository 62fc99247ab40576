/*
 * The HMS stand-in's own state (not part of HMS): who is signed in, the owned purchases, the
 * buoy, the update dialog asked for, the real-name answer, and the switches only a test's or the
 * example's own call sets (pay instead of cancel, init failures, the real-name state, the store's
 * version for the update check). Billing answers unpaid by default.
 */
package com.huawei.hms.standin;

import android.content.Intent;

import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HmsStandIn {
    public static String signedInOpenId;
    public static String signedInName;
    /** Owned, unconsumed purchases, as purchase JSON. */
    public static final List<String> owned = new ArrayList<>();
    public static boolean floatWindowShown;
    /** The store's published version code of this app; unset (0) gives "no upgrade". */
    public static int storeVersionCode;
    public static ApkUpgradeInfo updateDialogInfo;
    public static boolean updateDialogMustUpdate;
    public static AntiAddictionCallback antiAddictionCallback;
    public static int initFailures;
    public static int initFailureCode;
    private static boolean paying;
    private static int realNameState = -1;

    public static void reset() {
        signedInOpenId = null;
        signedInName = null;
        owned.clear();
        floatWindowShown = false;
        storeVersionCode = 0;
        updateDialogInfo = null;
        updateDialogMustUpdate = false;
        antiAddictionCallback = null;
        initFailures = 0;
        paying = false;
        realNameState = -1;
    }

    /** Sets the pay screen to pay instead of cancel. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** -1 not verified (the default), 0 verified minor, 1 verified adult. */
    public static void setRealNameState(int state) {
        realNameState = state;
    }

    public static int getRealNameState() {
        return realNameState;
    }

    /** The next count inits fail with this status code. */
    public static void failNextInits(int count, int statusCode) {
        initFailures = count;
        initFailureCode = statusCode;
    }

    /** The anti-addiction service ends the game session. */
    public static void antiAddictionExit() {
        antiAddictionCallback.onExit();
    }

    /** The user signs in on the sign-in screen: the account is signed in, and the screen's result carries it. */
    public static Intent signInScreen(String openId, String displayName) {
        signedInOpenId = openId;
        signedInName = displayName;
        return new Intent().putExtra("openId", openId).putExtra("displayName", displayName);
    }

    /**
     * The pay screen, shown with the request Intent the app started: cancelled (60000) unless set to
     * pay, then a purchase built from the request, owned until consumed.
     */
    public static Intent payScreen(Intent request) {
        if (!paying) {
            return new Intent().putExtra("returnCode", 60000);
        }
        try {
            JSONObject purchase = new JSONObject()
                    .put("kind", request.getIntExtra("priceType", 0))
                    .put("orderId", "HW" + System.currentTimeMillis())
                    .put("productId", request.getStringExtra("productId"))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", request.getStringExtra("developerPayload"));
            owned.add(purchase.toString());
            return new Intent().putExtra("returnCode", 0).putExtra("purchaseData", purchase.toString())
                    .putExtra("signature", sign(purchase.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String purchaseData) {
        return Integer.toHexString(purchaseData.hashCode());
    }
}
