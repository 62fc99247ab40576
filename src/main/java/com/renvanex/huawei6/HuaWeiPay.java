package com.renvanex.huawei6;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One payment the game asked for. Its pay map holds the game's order number ("orderNo"),
 * delivery address ("notifyUrl") and product id ("productId"), the store's product id
 * ("number") and, optionally, the price type ("priceType", 0 consumable by default).
 */
public class HuaWeiPay {
    /**
     * Keys read here are orderNo, notifyUrl, number, productId and the optional priceType; a
     * missing key yields null in the order.
     */
    private final Map<String, String> payProduct;
    private final PayCallback callback;
    private final YmnBuyIntentWithPrice buyIntent;

    public HuaWeiPay(HuaweiInterface huaweiInterface, Map<String, String> payProduct) {
        this.payProduct = payProduct;
        // FROM_PAY marks every event and callback of this payment as coming from a purchase.
        callback = new PayCallback(huaweiInterface, PayCallback.FROM_PAY);
        buyIntent = new YmnBuyIntentWithPrice(callback);
    }

    public void isBillingSupported(Activity activity) {
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                callback.onPayIsBillingSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only this status code of an IapApiException is reported as not logged in; any
                // other failure, of any exception type, goes to onPayIsBillingFail.
                if (e instanceof IapApiException && ((IapApiException) e).getStatusCode() == 60050) {
                    callback.onPayIsBillingNoLogin();
                } else {
                    callback.onPayIsBillingFail(e.getMessage());
                }
            }
        });
    }

    public void buyIntentWithPrice(Activity activity) {
        // The payload is a JSON object sent as a string inside the order, so the store hands it
        // back unchanged; PurchasesBean parses its orderNo and notifyUrl keys again.
        JsonObject payload = new JsonObject();
        payload.addProperty("orderNo", payProduct.get("orderNo"));
        payload.addProperty("notifyUrl", payProduct.get("notifyUrl"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("developerPayload", payload.toString());
        // A priceType that is not a decimal integer throws NumberFormatException here.
        order.put("priceType", payProduct.containsKey("priceType") ? Integer.valueOf(payProduct.get("priceType")) : 0);
        order.put("number", payProduct.get("number"));
        order.put("productId", payProduct.get("productId"));
        // The order's JSON keys must match the field names of YmnOrderInfo.
        buyIntent.getBuyIntentWithPrice(new Gson().toJson(order), activity);
    }

    public void buyResult(Intent data, Activity activity) {
        buyIntent.buyResult(data, activity);
    }

    public void xieyiPay(Intent data, Activity activity) {
        buyIntent.xieyiPay(data, activity);
    }
}
