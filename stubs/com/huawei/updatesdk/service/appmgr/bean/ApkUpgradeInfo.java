/*
 * Stand-in for HMS's description of an available upgrade: only the version code the store offers.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private int versionCode_;

    public int getVersionCode_() {
        return versionCode_;
    }

    public void setVersionCode_(int versionCode) {
        versionCode_ = versionCode;
    }
}
