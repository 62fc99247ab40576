package com.renvanex.huawei6.bean;

import com.google.gson.GsonBuilder;

/**
 * The pay result the game receives, as JSON.
 */
public class PayReturnBean {
    /**
     * Gson writes the field names as the JSON keys, so renaming a field changes what the game
     * reads.
     */
    private String orderId;
    private String msg;

    public PayReturnBean(String orderId, String msg) {
        this.orderId = orderId;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
