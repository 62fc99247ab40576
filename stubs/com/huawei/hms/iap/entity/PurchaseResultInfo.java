/*
 * Stand-in for HMS billing's pay screen result.
 */
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String purchaseData;
    private final String signature;

    public PurchaseResultInfo(int returnCode, String purchaseData, String signature) {
        this.returnCode = returnCode;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return purchaseData;
    }

    public String getInAppDataSignature() {
        return signature;
    }
}
