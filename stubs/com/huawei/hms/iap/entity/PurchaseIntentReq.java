/*
 * Stand-in for HMS billing's order request.
 */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String developerPayload;
    private int priceType;
    private String productId;

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductId() {
        return productId;
    }
}
