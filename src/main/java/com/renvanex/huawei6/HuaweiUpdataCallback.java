package com.renvanex.huawei6;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.ymnsdk.util.Logger;
import com.huawei.hms.jos.ApkUpgradeInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.CheckUpdateCallBack;
import com.huawei.hms.jos.JosApps;

import java.io.Serializable;

/**
 * The update check's answer: shows the update dialog when it offers an upgrade.
 */
public class HuaweiUpdataCallback implements CheckUpdateCallBack {
    private final Activity activity;

    public HuaweiUpdataCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateInfo(Intent intent) {
        Serializable info = intent.getSerializableExtra(AppUpdateClient.UPDATE_INFO);
        if (info instanceof ApkUpgradeInfo) {
            JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
        } else {
            Logger.i("update check: no upgrade, status=" + intent.getIntExtra(AppUpdateClient.STATUS, -1));
        }
    }
}
