package com.renvanex.huawei6;

import android.app.Activity;

import com.renvanex.huawei6.bean.PurchasesBean;
import com.renvanex.huawei6.utils.PayEeventUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

/**
 * Consumes a delivered purchase by its token, so that it can be bought again.
 */
public class YmnConsumePurchase {
    private final PayCallback callback;
    private final PayEeventUtils eventUtils;

    public YmnConsumePurchase(PayCallback callback) {
        this.callback = callback;
        eventUtils = new PayEeventUtils(callback);
    }

    public void consumePurchase(Activity activity, final PurchasesBean bean) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The token alone picks the purchase; the order number is used only in the event and
        // callback.
        req.setPurchaseToken(bean.getPurchaseToken());
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Events are logged with code 200 on success and 201 on failure; "orderId" here
                // carries the game's order number.
                eventUtils.responeConsumePurchaseEvent(200, "orderId=" + bean.getOrderNo());
                callback.onConsumePurchaseSuccess(bean.getOrderNo());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The store's status code for an IapApiException, otherwise the exception's
                // message, which may be null.
                String code = e instanceof IapApiException ? String.valueOf(((IapApiException) e).getStatusCode()) : e.getMessage();
                eventUtils.responeConsumePurchaseEvent(201, "orderId=" + bean.getOrderNo() + "|" + code);
                callback.onConsumePurchaseFail(code);
            }
        });
    }
}
