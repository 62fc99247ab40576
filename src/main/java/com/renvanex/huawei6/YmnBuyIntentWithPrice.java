/*
 * Runs a Huawei IAP purchase from an order JSON string. The string is parsed into YmnOrderInfo and
 * turned into a PurchaseIntentReq, and createPurchaseIntent either launches the payment screen
 * with request code ACTIVITY_RESULT_PAY or maps the failure code to a PayCallback method. The
 * agreement code instead launches a resolution with ACTIVITY_RESULT_PAY_XIEYI. The host activity
 * must pass those results back to xieyiPay and buyResult, which read the orderInfo and info
 * fields, so getBuyIntentWithPrice has to run first on the same instance. Each outcome is reported
 * both to the callback and as an event through PayEeventUtils.
 */
package com.renvanex.huawei6;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.renvanex.huawei6.bean.PurchasesBean;
import com.renvanex.huawei6.bean.YmnOrderInfo;
import com.renvanex.huawei6.utils.PayEeventUtils;
import com.renvanex.huawei6.utils.PayTimer;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.util.thridsdk.YmnGsonUtil;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

public class YmnBuyIntentWithPrice {

    /**
     * Receives every outcome; PayEeventUtils is built from this same callback in the constructor.
     */
    private PayCallback callback;
    private YmnOrderInfo info;
    /**
     * Raw order JSON, kept so that xieyiPay can resend the same order after the player accepts the
     * agreement.
     */
    private String orderInfo;
    private PayEeventUtils eventUtils;

    public YmnBuyIntentWithPrice(PayCallback callback) {
        this.callback = callback;
        eventUtils = new PayEeventUtils(callback);
    }

    /**
     * Entry point, completed asynchronously. The request event is sent before parsing, so even a
     * malformed string produces a request/response event pair. A parse failure reports 201 plus
     * onBuyIntentWithPriceError and returns before any IAP call.
     */
    public void getBuyIntentWithPrice(String orderInfoStr, final Activity activity) {

        eventUtils.requestCreatePurchaseEvent(orderInfoStr);
        // Stored before parsing, so the string is kept even when parsing fails and info is not
        // updated.
        this.orderInfo = orderInfoStr;
        try {
            info = YmnGsonUtil.fromJson(orderInfoStr, YmnOrderInfo.class);
        } catch (Exception e) {
            eventUtils.responeCreatePurchaseEvent(201, "订单字符串转对象异常");
            callback.onBuyIntentWithPriceError("getBuyIntentWithPrice Exception"+ e.getMessage());
            return;
        }
        Logger.i("支付参数--->" + orderInfoStr);

        PurchaseIntentReq req = new PurchaseIntentReq();

        req.setDeveloperPayload(info.getDeveloperPayload());
        req.setPriceType(info.getPriceType());
        // The product id sent to Huawei comes from getNumber. That same value is later passed to
        // productOwned, PayTimer and the buy-result callbacks.
        req.setProductId(info.getNumber());

        Iap.getIapClient(activity).createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                dealSuccess(activity, result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException carries a status code and Status for dealFail. Any other
                // exception goes straight to onBuyIntentWithPriceFail with a 201 event.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int return_code = apiException.getStatusCode();
                    Status status = apiException.getStatus();
                    dealFail(return_code, status, activity);
                }else {
                    eventUtils.responeCreatePurchaseEvent(201, "onFailure Exception is not IapApiException");
                    callback.onBuyIntentWithPriceFail("getBuyIntentWithPrice is onFailure Exception is not Exception");
                }
            }
        });

    }

    /**
     * A null result counts as a failure. Otherwise the 200 order event is sent before the payment
     * screen is opened.
     */
    private void dealSuccess(Activity activity, PurchaseIntentResult result) {

        if (result == null) {
            eventUtils.responeCreatePurchaseEvent(201, "dealSuccess result is null");
            callback.onBuyIntentWithPriceFail("getBuyIntentWithPrice dealSuccess, result is null");
            return;
        } else {
            Logger.i("dealSuccess---成功>");
            eventUtils.responeCreatePurchaseEvent(200, "下单成功");
        }
        callPayView(activity, result);
    }

    /**
     * Maps a createPurchaseIntent failure to a callback. The first three branches test the
     * exception's code, and the rest are split by the Status's own code.
     */
    private void dealFail(int code, Status status, Activity activity) {

        if (code == 60050) {
            // 表示当前用户未登录，需要先登录帐号
            Logger.i("未登录");
            eventUtils.responeCreatePurchaseEvent(201, "下单时未登录");
            callback.onBuyIntentWithPriceNotLogin();
        } else if (code == 60051) {
            // The from text built here uses getProductId, but the owned callback receives
            // getNumber.
            callback.setFrom("|向华为下单时，返回拥有该商品"+info.getProductId());
            //表示已经拥有了这个商品
            eventUtils.responeCreatePurchaseEvent(201, "ORDER_PRODUCT_OWNED");
            callback.productOwned(info.getNumber());
        } else if (code == 60055) {
            callback.setFrom("触发支付协议");
            // Set before the hasResolution check, so it is flagged even when no agreement screen
            // can be shown.
            PayTimer.setZhifuxieyi(true);
            if (status.hasResolution()) {
                try {
                    eventUtils.responeCreatePurchaseEvent(201, "调支付协议：ProductId="+info.getProductId());
                    // Result arrives in the host activity under ACTIVITY_RESULT_PAY_XIEYI and
                    // should be forwarded to xieyiPay.
                    status.startResolutionForResult(activity, HuaweiInterface.ACTIVITY_RESULT_PAY_XIEYI);
                } catch (IntentSender.SendIntentException exp) {
                    eventUtils.responeCreatePurchaseEvent(201, "调支付协议时异常：ProductId="+info.getProductId());
                    callback.onBuyIntentWithPriceNoXieYi("dealSuccess startActivityForResult "+exp.getMessage()+status.getStatusCode());
                }
            } else {
                eventUtils.responeCreatePurchaseEvent(201, "未同意支付协议：ProductId="+info.getProductId());
                callback.onBuyIntentWithPriceNoXieYi("dealSuccess startActivityForResult hasResolution is false"
                        +status.getStatusCode());
            }
        } else {
            // For example, a status code of 60000 yields
            // onBuyIntentWithPriceCancel("60000|getBuyIntentWithPrice|支付取消"). Any other code
            // yields onBuyIntentWithPriceFail carrying that code.
            if (status.getStatusCode() == 60000) {
                // 支付取消
                eventUtils.responeCreatePurchaseEvent(201, "下单时：取消ProductId="+info.getProductId());
                callback.onBuyIntentWithPriceCancel(status.getStatusCode()+ "|getBuyIntentWithPrice|支付取消");
            } else { // 其他错误
                eventUtils.responeCreatePurchaseEvent(201, "下单时：异常ProductId="+info.getProductId()+"|code="+status.getStatusCode());
                callback.onBuyIntentWithPriceFail("getBuyIntentWithPrice onFailure 错误码："+status.getStatusCode());
            }
        }
    }

    /**
     * Opens the Huawei payment screen from the intent result's Status. Without a resolution, or if
     * the launch throws, onCallPayViewError is called with a 201 view event.
     */
    public void callPayView(Activity activity, PurchaseIntentResult result) {
        eventUtils.requestBuyViewEvent();
        Logger.i("callPayView--->");
        Status status = result.getStatus();
        if (status.hasResolution()) {
            try {
                // Called before the launch, so it has already run even when
                // startResolutionForResult then throws.
                PayTimer.onPay(callback, info.getNumber());
                // Result arrives under ACTIVITY_RESULT_PAY and should be forwarded to buyResult.
                status.startResolutionForResult(activity, HuaweiInterface.ACTIVITY_RESULT_PAY);
            } catch (IntentSender.SendIntentException exp) {
                eventUtils.responeBuyViewEvent(201, "|调支付界面异常|"+exp.getMessage());
                callback.onCallPayViewError("callPayView "+exp.getMessage());
            }
        } else {
            eventUtils.responeBuyViewEvent(201, "callPayView hasResolution is false|");
            callback.onCallPayViewError("callPayView hasResolution is false");
        }

    }

    /**
     * Handles the agreement screen's result. A response code of 0 restarts the whole purchase from
     * the stored orderInfo, including a new request event. A null intent or any other code reports
     * onBuyIntentWithPriceNoXieYi.
     */
    public void xieyiPay(Intent data, Activity activity) {
        if (data == null) {
            callback.onBuyIntentWithPriceNoXieYi("支付协议的data为null");
            return;
        }
        int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
        if (returnCode == 0) {
            callback.setFrom("支付协议同意");
            getBuyIntentWithPrice(orderInfo, activity);
        } else {
            callback.onBuyIntentWithPriceNoXieYi("支付协议,玩家未允许");
        }
    }

    /**
     * Handles the payment screen's result. Event codes follow the return code: 200 for success,
     * 202 for cancel, and 201 for owned, other codes and errors.
     */
    public void buyResult(Intent data, final Activity activity) {
        final PurchaseResultInfo resultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        // Any exception inside, including one thrown by a callback, ends as
        // onBuyIntentBuyResultError with a 201 event.
        try{
            if (resultInfo != null) {
                int iapRtnCode = resultInfo.getReturnCode();
                Logger.i("buyResult --支付返回的->" + iapRtnCode);
                switch (iapRtnCode) {
                    case 0:
                        // 成功处理结果
                        String purchaseData = resultInfo.getInAppPurchaseData();
                        String signature = resultInfo.getInAppDataSignature();
                        PurchasesBean bean = new PurchasesBean(purchaseData, signature);
                        // Success is reported to the callback before the 200 event is sent.
                        callback.onBuyIntentWithPriceSuccess(bean);
                        eventUtils.responeBuyViewEvent(200, "callPayView iapRtnCode" + iapRtnCode);
                        break;

                    case 60000:
                        // 支付取消
                        callback.setFrom("支付界面，返回取消");
                        eventUtils.responeBuyViewEvent(202, "callPayView iapRtnCode"+iapRtnCode);
                        callback.onBuyIntentBuyResultCancel(info.getNumber());
                        break;

                    case 60051:
                        //表示已经拥有了这个商品
                        String purchaseDataT = resultInfo.getInAppPurchaseData();
                        String signatureT = resultInfo.getInAppDataSignature();
                        // Only when both the data and the signature are null does the owned case
                        // skip building a PurchasesBean. If just one is null, a bean is still
                        // constructed.
                        if (signatureT == null && purchaseDataT == null) {
                            callback.setFrom("支付界面，返回该订单已订阅");
                            eventUtils.responeBuyViewEvent(201, "callPayView iapRtnCode"+iapRtnCode);
                            callback.productOwnedWithBuy(info.getNumber());
                            return;
                        }
                        PurchasesBean beanT = new PurchasesBean(purchaseDataT, signatureT);
                        // Kind 0 and kind 2 both lead to productOwnedWithBuy and differ only in
                        // the from text. Any other kind sends no callback and no event.
                        if (beanT.getKind() == 0) {
                            callback.setFrom("支付界面，返回该订单未消耗");
                            eventUtils.responeBuyViewEvent(201, "callPayView iapRtnCode"+iapRtnCode);
                            callback.productOwnedWithBuy(info.getNumber());
                        } else if (beanT.getKind() == 2) {
                            callback.setFrom("支付界面，返回该订单已订阅");
                            eventUtils.responeBuyViewEvent(201,  "callPayView iapRtnCode"+iapRtnCode);
                            callback.productOwnedWithBuy(info.getNumber());
                        }
                        break;

                    default:
                        eventUtils.responeBuyViewEvent(201, "callPayView iapRtnCode"+iapRtnCode);
                        callback.onBuyIntentBuyResultFail(info.getNumber());
                        break;
                }
            } else {
                eventUtils.responeBuyViewEvent(201 , "callPayView purchaseResultInfo is null");
                callback.onBuyIntentBuyResultError("callPayView purchaseResultInfo is null");
            }
        }catch (Exception e){
            eventUtils.responeBuyViewEvent(201 , "callPayView purchaseResultInfo is null"+e.getMessage());
            callback.onBuyIntentBuyResultError("callPayView purchaseResultInfo info is null");
        }

    }

}
