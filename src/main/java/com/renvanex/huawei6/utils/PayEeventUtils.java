package com.renvanex.huawei6.utils;

import com.renvanex.huawei6.HuaweiInterface;
import com.renvanex.huawei6.PayCallback;
import com.renvanex.ymnsdk.ymndatalib.YmnDatafunSdk;

/**
 * Reports each step of a payment to the host's analytics, with the payment's trail and the
 * plug-in version.
 */
public class PayEeventUtils {
    public static final int EVENT_CREATE_PURCHASE = 12003;
    public static final int EVENT_BUY_VIEW = 12004;
    public static final int EVENT_COST_ORDER = 12005;
    public static final int EVENT_CONSUME_PURCHASE = 12006;

    /**
     * onInit must run before any event, or event() throws a NullPointerException on this field.
     */
    private static HuaweiInterface huaweiInterface;
    private final PayCallback callback;

    public static void onInit(HuaweiInterface huaweiInterface) {
        PayEeventUtils.huaweiInterface = huaweiInterface;
    }

    public PayEeventUtils(PayCallback callback) {
        this.callback = callback;
    }

    public void requestCreatePurchaseEvent(String orderInfo) {
        // Request events always carry code 0 and a message starting "request"; the response events
        // pass the caller's code.
        event(EVENT_CREATE_PURCHASE, "", 0, "request|" + orderInfo);
    }

    public void responeCreatePurchaseEvent(int code, String msg) {
        event(EVENT_CREATE_PURCHASE, "", code, msg);
    }

    public void requestBuyViewEvent() {
        event(EVENT_BUY_VIEW, "", 0, "request");
    }

    public void responeBuyViewEvent(int code, String msg) {
        event(EVENT_BUY_VIEW, "", code, msg);
    }

    public void requestCostOrderEvent(String url, String orderNo) {
        // Only cost-order events carry the order number; the others send "".
        event(EVENT_COST_ORDER, orderNo, 0, "request|" + url);
    }

    public void responeCostOrderEvent(int code, String orderNo, String msg) {
        event(EVENT_COST_ORDER, orderNo, code, msg);
    }

    public void responeConsumePurchaseEvent(int code, String msg) {
        event(EVENT_CONSUME_PURCHASE, "", code, msg);
    }

    /**
     * The last field joins callback.getFrom() and "|v" with the plug-in version, so each event
     * shows where it came from and which build sent it.
     */
    private void event(int eventId, String orderNo, int code, String msg) {
        YmnDatafunSdk.getInstance().getPayEvent().payCustomReturnEvent(eventId, orderNo, code, msg,
                callback.getFrom() + "|v" + huaweiInterface.getPluginVersion());
    }
}
