/*
 * Stand-in for HMS billing: needs a signed-in account (60050), refuses an order for a product
 * already owned (60051), and keeps the owned purchases until they are consumed (60052 when the
 * token is not owned). The pay screen is HmsStandIn.payScreen.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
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

    public Task<IsEnvReadyResult> isEnvReady() {
        return HmsStandIn.signedInOpenId == null ? Task.<IsEnvReadyResult>forException(new IapApiException(NOT_LOGIN))
                : Task.forResult(new IsEnvReadyResult());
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

    /** The owned purchases of the request's price type (a purchase's "kind"). */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new IapApiException(NOT_LOGIN));
        }
        // Every matching purchase comes back in one result with no continuation token, whereas the
        // real HMS call pages its list.
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String purchase : HmsStandIn.owned) {
            if (String.valueOf(req.getPriceType()).equals(field(purchase, "kind"))) {
                data.add(purchase);
                signatures.add(HmsStandIn.sign(purchase));
            }
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (String purchase : HmsStandIn.owned) {
            if (req.getPurchaseToken().equals(field(purchase, "purchaseToken"))) {
                HmsStandIn.owned.remove(purchase);
                return Task.forResult(new ConsumeOwnedPurchaseResult());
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
