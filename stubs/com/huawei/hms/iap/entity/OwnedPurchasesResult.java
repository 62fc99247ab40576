/*
 * Stand-in for HMS billing's owned purchases: purchase JSON and signature, by index.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> purchaseData;
    private final List<String> signatures;

    public OwnedPurchasesResult(List<String> purchaseData, List<String> signatures) {
        this.purchaseData = purchaseData;
        this.signatures = signatures;
    }

    public List<String> getInAppPurchaseDataList() {
        return purchaseData;
    }

    public List<String> getInAppSignature() {
        return signatures;
    }
}
