package com.renvanex.huawei6.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.TreeMap;

/**
 * A purchase as the store reports it: its JSON data and signature. The game's order number and
 * delivery address come back inside developerPayload.
 */
public class PurchasesBean {
    private final String purchaseData;
    private final String signature;
    private final int kind;
    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final String orderNo;
    private final String notifyUrl;

    /**
     * Every field read here must be present, or construction throws.
     */
    public PurchasesBean(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        JsonObject data = JsonParser.parseString(purchaseData).getAsJsonObject();
        kind = data.get("kind").getAsInt();
        orderId = data.get("orderId").getAsString();
        productId = data.get("productId").getAsString();
        purchaseToken = data.get("purchaseToken").getAsString();
        // developerPayload is itself a JSON string, the one HuaWeiPay builds; parsing it gives
        // back orderNo and notifyUrl.
        JsonObject payload = JsonParser.parseString(data.get("developerPayload").getAsString()).getAsJsonObject();
        orderNo = payload.get("orderNo").getAsString();
        notifyUrl = payload.get("notifyUrl").getAsString();
    }

    /** 0 consumable, 1 non-consumable, 2 subscription. */
    public int getKind() {
        return kind;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The game's order number. */
    public String getOrderNo() {
        return orderNo;
    }

    public String getNotify_url() {
        return notifyUrl;
    }

    /** The fields posted to the game's server for delivery. */
    public TreeMap<String, String> getTreeMap() {
        // A TreeMap keeps the keys sorted, which DeliverOrderRequest relies on for the order of
        // the signed text.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("order_no", orderNo);
        map.put("huawei_order_id", orderId);
        map.put("product_id", productId);
        map.put("purchase_token", purchaseToken);
        // The raw data and signature go along unchanged, so that the server can check them against
        // each other.
        map.put("purchase_data", purchaseData);
        map.put("signature", signature);
        return map;
    }
}
