package com.renvanex.huawei6.bean;

/**
 * The order the game asks for: the store's product id is number, the game's is productId;
 * developerPayload carries the game's order number and delivery address through the store.
 */
public class YmnOrderInfo {
    /**
     * Gson fills these fields from the order JSON that HuaWeiPay builds; the names must match its
     * keys.
     */
    private String developerPayload;
    private int priceType;
    private String number;
    private String productId;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getNumber() {
        return number;
    }

    public String getProductId() {
        return productId;
    }
}
