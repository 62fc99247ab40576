/*
 * Stand-in for the HMS update SDK's keys of the update check's answer Intent.
 */
package com.huawei.updatesdk.service.otaupdate;

public final class UpdateKey {
    public static final String STATUS = "status";
    public static final String INFO = "updatesdk_update_info";

    private UpdateKey() {
    }
}
