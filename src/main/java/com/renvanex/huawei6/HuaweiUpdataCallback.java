package com.renvanex.huawei6;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.ymnsdk.util.Logger;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.huawei.updatesdk.service.otaupdate.UpdateKey;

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
        // The info extra is an ApkUpgradeInfo only when an upgrade is offered; anything else,
        // including no extra, is logged with its status.
        Serializable info = intent.getSerializableExtra(UpdateKey.INFO);
        if (info instanceof ApkUpgradeInfo) {
            JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
        } else {
            // Without a status extra, -1 is logged.
            Logger.i("update check: no upgrade, status=" + intent.getIntExtra(UpdateKey.STATUS, -1));
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
        // The store callbacks only log; none of them shows a dialog or reports to the game.
        Logger.i("update check: market install info");
    }

    @Override
    public void onMarketStoreError(int responseCode) {
        Logger.i("update check: market store error " + responseCode);
    }

    @Override
    public void onUpdateStoreError(int responseCode) {
        Logger.i("update check: update store error " + responseCode);
    }
}
