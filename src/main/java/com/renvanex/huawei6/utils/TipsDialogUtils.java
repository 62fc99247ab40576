package com.renvanex.huawei6.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The waiting dialog shown while a payment runs.
 */
public class TipsDialogUtils {
    private static TipsDialogUtils util;
    private ProgressDialog dialog;

    /**
     * The one shared instance, created on first use.
     */
    public synchronized static TipsDialogUtils getInstance() {
        if (util == null)
            util = new TipsDialogUtils();
        return util;
    }

    public void show(Activity activity) {
        // A dialog already showing is kept, so repeated calls never stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍候...");
        // Not cancelable, so back cannot close it; only cancel() does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the dialog if it is shown.
     */
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so the next show builds a fresh dialog for its activity.
        dialog = null;
    }
}
