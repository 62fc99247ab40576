/*
 * Stand-in for HMS billing: needs a signed-in account (60050), refuses an order for a product
 * already owned (60051), and keeps the owned purchases until they are consumed (60052 when the
 * token is not owned). The pay screen is HmsStandIn.payScreen.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.standin.HmsStandIn;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    public static final int NOT_LOGIN = 60050;
    public static final int PRODUCT_OWNED = 60051;
    public static final int NOT_OWNED = 60052;

    public Task<Void> isEnvReady() {
        return HmsStandIn.signedInOpenId == null ? Task.<Void>forException(new IapApiException(NOT_LOGIN)) : Task.<Void>forResult(null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new IapApiException(NOT_LOGIN));
        }
        for (String purchase : HmsStandIn.owned) {
            if (req.getProductId().equals(field(purchase, "productId"))) {
                return Task.forException(new IapApiException(PRODUCT_OWNED));
            }
        }
        Intent payScreen = new Intent("com.huawei.hms.iap.PAY").putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType()).putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(0, payScreen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", 1), data.getStringExtra("purchaseData"),
                data.getStringExtra("signature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases() {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new IapApiException(NOT_LOGIN));
        }
        List<String> data = new ArrayList<>(HmsStandIn.owned);
        List<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            signatures.add(HmsStandIn.sign(purchase));
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<Void> consumeOwnedPurchase(String purchaseToken) {
        for (String purchase : HmsStandIn.owned) {
            if (purchaseToken.equals(field(purchase, "purchaseToken"))) {
                HmsStandIn.owned.remove(purchase);
                return Task.forResult(null);
            }
        }
        return Task.forException(new IapApiException(NOT_OWNED));
    }

    private static String field(String purchase, String name) {
        try {
            return new JSONObject(purchase).getString(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
