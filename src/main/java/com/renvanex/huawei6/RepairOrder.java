package com.renvanex.huawei6;

import android.app.Activity;

import com.renvanex.huawei6.bean.PurchasesBean;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.List;

/**
 * Finds the owned, unconsumed purchases and hands each on for delivery.
 */
public class RepairOrder {
    private final PayCallback callback;

    public RepairOrder(PayCallback callback) {
        this.callback = callback;
    }

    public void repair(Activity activity) {
        repair(activity, null);
    }

    /**
     * Only purchases of this store product id when one is given.
     */
    public void repair(Activity activity, final String productId) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Only purchases of price type 0 are asked for, so the other price types are never
        // repaired.
        req.setPriceType(0);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                List<String> data = result.getInAppPurchaseDataList();
                int found = 0;
                // The signature list is read at the same index, so both lists must have the same
                // length and order.
                for (int i = 0; i < data.size(); i++) {
                    PurchasesBean bean = new PurchasesBean(data.get(i), result.getInAppSignature().get(i));
                    // With a null productId every purchase matches; each match is handed on
                    // separately.
                    if (productId == null || productId.equals(bean.getProductId())) {
                        found++;
                        callback.onRepairOrderSuccess(bean);
                    }
                }
                // No-data is reported both when nothing is owned and when no purchase matches
                // productId.
                if (found == 0) {
                    callback.onRepairOrderNoData();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onRepairOrderFail(e.getMessage());
            }
        });
    }
}
