/*
 * Stand-in for HMS's update check. It answers later on the main thread: an ApkUpgradeInfo when the store's version
 * (HmsStandIn.storeVersionCode, unset by default) is above the installed app's versionCode, else "no upgrade"
 * (status 3). The update dialog draws nothing; it only remembers what it was asked to show.
 */
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.standin.HmsStandIn;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.huawei.updatesdk.service.otaupdate.UpdateKey;

public class AppUpdateClient {
    private static final int NO_UPGRADE_INFO = 3;

    public void checkAppUpdate(Context context, final CheckUpdateCallBack callBack) {
        final Intent answer = answer(context);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onUpdateInfo(answer));
    }

    private static Intent answer(Context context) {
        try {
            if (HmsStandIn.storeVersionCode <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                return new Intent().putExtra(UpdateKey.STATUS, NO_UPGRADE_INFO);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ApkUpgradeInfo info = new ApkUpgradeInfo();
        info.setVersionCode_(HmsStandIn.storeVersionCode);
        return new Intent().putExtra(UpdateKey.INFO, info);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean mustUpdate) {
        HmsStandIn.updateDialogInfo = info;
        HmsStandIn.updateDialogMustUpdate = mustUpdate;
    }
}
