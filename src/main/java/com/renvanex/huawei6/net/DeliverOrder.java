/*
 * Posts a purchase to the bean's notify URL so the order is delivered, queues it on NetlibSdk with
 * retries, and routes the answer to PayCallback and to delivery events. A result of 0 means
 * delivered. The order is then either treated as consumed or handed back through
 * onOrderCostSuccess for consumption. A non-zero result, a network failure or an exception while
 * building the request all end in onOrderCostFail with a 201 event.
 */
package com.renvanex.huawei6.net;

import com.renvanex.huawei6.PayCallback;
import com.renvanex.huawei6.bean.DeliverOrderResponseBean;
import com.renvanex.huawei6.bean.PurchasesBean;
import com.renvanex.huawei6.utils.PayEeventUtils;
import com.renvanex.huawei6.utils.TipsDialogUtils;
import com.renvanex.netlibsdk.BaseRequest;
import com.renvanex.netlibsdk.DefaultRetryPolicy;
import com.renvanex.netlibsdk.NetlibSdk;

import java.util.TreeMap;

public class DeliverOrder {

    private PayCallback callback;
    private PayEeventUtils utils;

    public DeliverOrder(PayCallback callback) {
        this.callback = callback;
        utils = new PayEeventUtils(callback);
    }

    /**
     * Delegates unchanged to request; the callback arrives later on the listener.
     */
    public void orderCost(PurchasesBean bean, String paySecret) {
        request(bean, paySecret);
    }

    private void request(PurchasesBean bean, String paySecret) {
        String url = bean.getNotify_url();
        TreeMap<String, String> map = bean.getTreeMap();
        // Read before the try and kept final, so the listener and the catch block can both report
        // this order number.
        final String orderNo = bean.getOrderNo();

        try {
            utils.requestCostOrderEvent(bean.getNotify_url(), orderNo);
            DeliverOrderRequest request = new DeliverOrderRequest(url);
            // The body is built from the pay secret and the bean's sorted field map.
            request.addBody(paySecret, map);
            // Both connection and server errors are marked retryable under the policy set next.
            request.setShouldRetryConnectionErrors(true);
            request.setShouldRetryServerErrors(true);
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));
            request.setListener(new BaseRequest.Listener<DeliverOrderResponseBean>() {
                @Override
                public void onSuccess(DeliverOrderResponseBean response) {
                    int code = response.getResult();
                    if (code == 0) {  //0：发货成功；
                        // For example, kind 1 with isConsume 0 is treated as consumed, and kind 0
                        // with isConsume 1 is also consumed. Only kind 0 with isConsume other than
                        // 1 goes to onOrderCostSuccess.
                        if (bean.getKind() != 0 || response.getIsConsume() == 1) {
                            //不是待消耗订单或该订单已经消耗过，按消耗成功处理
                            TipsDialogUtils.getInstance().cancel();
                            callback.onConsumePurchaseSuccess(bean.getOrderNo());
                            utils.responeConsumePurchaseEvent(200, "orderId="+bean.getOrderNo());
                        } else {
                            callback.onOrderCostSuccess(bean);
                        }
                        // The 200 delivery event is sent on both branches, after the callback.
                        utils.responeCostOrderEvent(200, orderNo, code+"|发货成功");


                    } else {
                        callback.onOrderCostFail(orderNo,
                                "请求发货失败 onSuccess code== " + code);
                        utils.responeCostOrderEvent(201, orderNo, code+"|发货失败");

                    }

                }

                @Override
                public void onFail(String error) {
                    utils.responeCostOrderEvent(201, orderNo, error);
                    callback.onOrderCostFail(orderNo,
                            "请求发货失败 onFail " + error);
                }
            });
            // 将请求加入队列
            NetlibSdk.getInstance().add(request);
        } catch (Exception exp) {
            exp.printStackTrace();
            callback.onOrderCostFail(orderNo, "请求发货失败 Exception"+exp.getMessage());
            utils.responeCostOrderEvent(201, orderNo, exp.getMessage());
        }
    }

}
