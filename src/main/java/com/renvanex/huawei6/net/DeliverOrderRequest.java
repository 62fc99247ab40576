package com.renvanex.huawei6.net;

import com.renvanex.huawei6.bean.DeliverOrderResponseBean;
import com.renvanex.netlibsdk.BaseRequest;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a purchase to the game's delivery server.
 */
public class DeliverOrderRequest extends BaseRequest<DeliverOrderResponseBean> {

    public DeliverOrderRequest(String url) {
        super(url, DeliverOrderResponseBean.class);
    }

    /**
     * The fields and their "sign": the hex SHA-256 of "k1=v1&k2=v2...&key=secret", keys in order.
     */
    public void addBody(String secret, TreeMap<String, String> map) {
        // For example, {a=1, b=2} with secret s gives "a=1&b=2&key=s".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(secret);
        // A copy, so the caller's map is left without "sign".
        TreeMap<String, String> body = new TreeMap<>(map);
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte, 64 characters for the digest.
                sign.append(String.format("%02x", b));
            }
            // Added after the text is built, so "sign" itself is never signed.
            body.put("sign", sign.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        setBody(new Gson().toJson(body));
    }
}
