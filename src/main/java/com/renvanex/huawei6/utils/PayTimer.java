package com.renvanex.huawei6.utils;

import android.os.Handler;
import android.os.Looper;

import com.renvanex.huawei6.PayCallback;

/**
 * Guards against a pay screen that returns no result. onPay marks a payment under way until its
 * activity result ends it; a resume then arms a short check that repairs a payment still waiting
 * (unless the payment agreement screen is open), and one that closes a tips dialog left open when
 * no payment is under way. The End calls disarm them.
 */
public class PayTimer {
    private static final long CHECK_DELAY_MS = 3000;
    /**
     * The main looper's handler runs both checks on the main thread, where the dialog must be
     * closed.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static PayCallback payCallback;
    private static String payProductId;
    private static boolean zhifuxieyi = false;

    private static final Runnable noPayCallbackCheck = new Runnable() {
        @Override
        public void run() {
            if (payCallback != null && !zhifuxieyi) {
                PayCallback callback = payCallback;
                // Cleared before the call, so a payment is repaired at most once even if a check
                // is posted again.
                payCallback = null;
                callback.onRepairOrderNoCallBack(payProductId);
            }
        }
    };

    private static final Runnable payBugCheck = new Runnable() {
        @Override
        public void run() {
            // The dialog is closed only when no payment is still waiting for its result.
            if (payCallback == null) {
                TipsDialogUtils.getInstance().cancel();
            }
        }
    };

    /**
     * A later onPay replaces the earlier payment and product id.
     */
    public static void onPay(PayCallback callback, String productId) {
        payCallback = callback;
        payProductId = productId;
    }

    public static void setZhifuxieyi(boolean open) {
        zhifuxieyi = open;
    }

    public static void __fixNoPayCallbackBugBegin() {
        // Removing first keeps a single check pending, 3 s after the latest resume.
        handler.removeCallbacks(noPayCallbackCheck);
        handler.postDelayed(noPayCallbackCheck, CHECK_DELAY_MS);
    }

    public static void __fixNoPayCallbackBugEnd() {
        handler.removeCallbacks(noPayCallbackCheck);
        // Clearing the payment stops any later check from repairing it.
        payCallback = null;
    }

    public static void __fixPayBugBegin() {
        handler.removeCallbacks(payBugCheck);
        handler.postDelayed(payBugCheck, CHECK_DELAY_MS);
    }

    public static void __fixPayBugEnd() {
        handler.removeCallbacks(payBugCheck);
    }
}
