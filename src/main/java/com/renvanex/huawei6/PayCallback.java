/*
 * Receives each step's outcome in a Huawei in-app payment flow and either starts the next step or
 * reports a final result through huaweiInterface.sendResult, using 200 for success, 201 for
 * failure and 202 for one cancel case. A successful billing check leads to buyIntentWithPrice. A
 * purchase of kind 0 then goes to DeliverOrder, delivery success starts YmnConsumePurchase, and
 * consumption success reports the order. Failures, cancels and owned products go to the
 * huaweiInterface repair entry points with a marker constant, and a successful repair goes back
 * through delivery. The shared from trail, seeded with the pay type, is added to log lines and to
 * most result messages.
 */
package com.renvanex.huawei6;

import com.renvanex.huawei6.bean.PayReturnBean;
import com.renvanex.huawei6.bean.PurchasesBean;
import com.renvanex.huawei6.net.DeliverOrder;
import com.renvanex.huawei6.utils.HuaweiUtils;
import com.renvanex.huawei6.utils.TipsDialogUtils;
import com.renvanex.ymnsdk.util.Logger;

public class PayCallback {
    /**
     * Source markers. The FROM_PAY_* ones are passed to the repair entry points in this class, and
     * the owned and cancel markers are compared against the trail in onRepairOrderNoData.
     */
    public static final String FROM_CLIENT = "FROM_CLIENT";
    // Login
    public static final String FROM_LOGIN = "FROM_LOGIN";
    // Enter Game
    public static final String FROM_ENTER_APP = "FROM_ENTER_APP";

    public static final String FROM_PAY = "FROM_PAY";
    public static final String FROM_PAY_TWITHPRICE_FAIL = "FROM_PAY_TWITHPRICE_FAIL";
    public static final String FROM_PAY_WITHPRICE_OWNED = "FROM_PAY_WITHPRICE_OWNED";
    public static final String FROM_PAY_WITHPRICE_CANCEL = "FROM_PAY_WITHPRICE_CANCEL";
    public static final String FROM_PAY_NO_CALLBACK = "FROM_PAY_NO_CALLBACK";

    public static final String FROM_PAY_BUYRESULT_FAIL = "FROM_PAY_BUYRESULT_FAIL";
    public static final String FROM_PAY_BUYRESULT_CALCEL = "FROM_PAY_BUYRESULT_CALCEL";
    public static final String FROM_PAY_BUYRESULT_ERROR = "FROM_PAY_BUYRESULT_ERROR";
    public static final String FROM_PAY_BUYRESULT_OWNED = "FROM_PAY_BUYRESULT_OWNED";


    /**
     * Markers joined by '|', starting with the constructor's pay type. Every callback on this
     * instance shares it, and it only grows.
     */
    private StringBuilder from;

    private HuaweiInterface huaweiInterface;

    /**
     * Appends rather than replaces, so new PayCallback(h, "A") followed by setFrom("B") gives the
     * trail "A|B".
     */
    public void setFrom(String from) {
        this.from.append("|").append(from);
    }

    public String getFrom() {
        return from.toString();
    }

    public String getHuaWeiServiceVersion(){
        return HuaweiUtils.getHuaweiVerison(huaweiInterface.getActivity());
    }

    public PayCallback(HuaweiInterface huaweiInterface, String payType) {
        this.from = new StringBuilder(payType);
        this.huaweiInterface = huaweiInterface;
    }

    /**
     * 华为登录未成功时回调此方法
     */
    public void onPayIsBillingNoLogin() {
        Logger.i("onPayIsBillingNoLogin : |" + from);
        TipsDialogUtils.getInstance().cancel();
        // Not-logged-in failures report the bare text "212" without the trail, unlike most other
        // failures.
        huaweiInterface.sendResult(201, 212 + "");
    }

    public void onPayIsBillingFail(String payInfo) {
        Logger.i("onPayIsBillingFail : " + payInfo + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, payInfo + "不支持|" + from);
    }

    public void onPayIsBillingSuccess() {
        Logger.i("onPayIsBillingSuccess : |" + from);
        // Billing is available, so the priced purchase request follows, and the waiting dialog is
        // left open.
        huaweiInterface.buyIntentWithPrice();
    }

    public void onBuyIntentWithPriceSuccess(PurchasesBean purchasesBean) {
        Logger.i("onBuyIntentWithPriceSuccess : |" + from);
        // Kind 0 needs server delivery before consumption, and kind 2 is reported as success at
        // once. Any other kind sends no result and leaves the dialog shown.
        if (purchasesBean.getKind() == 0) {
            new DeliverOrder(this)
                    .orderCost(purchasesBean, huaweiInterface.getMetaData(HuaweiInterface.HUAWEI_PAY_SECRET));

        } else if (purchasesBean.getKind() == 2) {
            TipsDialogUtils.getInstance().cancel();
            huaweiInterface.sendResult(200, "订阅成功");
        }
    }

    public void onBuyIntentWithPriceError(String payInfo) {
        Logger.i("onBuyIntentWithPriceFail : " + payInfo + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, payInfo + from);
    }

    public void onBuyIntentWithPriceFail(String payInfo) {
        Logger.i("onBuyIntentWithPriceFail : " + payInfo + "|" + from);
        // Sends no result here and hands the case to huaweiInterface.onRepairOrder, tagged with
        // the price-fail marker.
        huaweiInterface.onRepairOrder(FROM_PAY_TWITHPRICE_FAIL);
    }

    public void onBuyIntentWithPriceNoXieYi(String payInfo) {
        Logger.i("onBuyIntentWithPriceNoXieYi : " + payInfo + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, payInfo + from);
    }

    public void onCallPayViewError(String err) {
        Logger.i("onBuyIntentWithPriceNoXieYi : " + err + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, err + from);
    }

    public void onBuyIntentWithPriceCancel(String payInfo) {
        Logger.i("onBuyIntentWithPriceCancel : " + payInfo + "|" + from);
        // Like the fail case, a cancel goes to repair instead of being reported, but with its own
        // marker.
        huaweiInterface.onRepairOrder(FROM_PAY_WITHPRICE_CANCEL);
    }

    public void onBuyIntentWithPriceNotLogin() {
        Logger.i("onBuyIntentWithPriceNotLogin : |" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, 212 + "");
    }

    public void productOwned(String productId) {
        Logger.i("productOwned : " + productId + "|" + from);
        huaweiInterface.onRepairOrderWithProductId(FROM_PAY_WITHPRICE_OWNED, productId);
    }

    public void productOwnedWithBuy(String productId) {
        Logger.i("productOwned : " + productId + "|" + from);
        // Differs from productOwned only in the marker sent with the product id.
        huaweiInterface.onRepairOrderWithProductId(FROM_PAY_BUYRESULT_OWNED, productId);
    }

    /**
     * 消耗成功后，返回支付成功结果
     */
    public void onConsumePurchaseSuccess(String orderId) {
        Logger.i("消费成功|" + from);
        TipsDialogUtils.getInstance().cancel();
        // Final success step: the order id and the trail are wrapped in PayReturnBean.
        huaweiInterface.sendResult(200,
                new PayReturnBean(orderId, "|消耗成功|" + from).toString());
    }

    /**
     * 消耗失败后，直接返回失败结果
     */
    public void onConsumePurchaseFail(String errCode) {
        Logger.i("消费失败|" + errCode + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201,
                errCode + "|消耗失败|" + from);
    }

    /**
     * 发货失败后，返回失败结果
     *
     * @param order_id 订单号
     */
    public void onOrderCostFail(String order_id, String err) {
        Logger.i("onOrderCostFail|" + err + "|" + from);
        TipsDialogUtils.getInstance().cancel();
        // Keeps the order id in PayReturnBean, while the other 201 results carry only text.
        huaweiInterface.sendResult(201,
                new PayReturnBean(order_id, err + "|发货失败|" + from).toString());
    }

    /**
     * 发货成功后，开始消耗
     */
    public void onOrderCostSuccess(PurchasesBean purchasesBean) {
        Logger.i("onOrderCostSuccess|" + from);
        // Consumption starts only after delivery succeeds, so a failed delivery leaves the
        // purchase unconsumed.
        new YmnConsumePurchase(this).consumePurchase(huaweiInterface.getActivity(), purchasesBean);
    }

    /**
     * 修订单成功后的结果，开始通知服务器发货
     */
    public void onRepairOrderSuccess(PurchasesBean purchasesBean) {
        Logger.i("onRepairOrderSuccess|" + from);
        // Recovered purchases take the same delivery step and secret metadata as new kind 0
        // purchases.
        new DeliverOrder(this).orderCost(purchasesBean,
                huaweiInterface.getMetaData(HuaweiInterface.HUAWEI_PAY_SECRET));
    }

    public void onRepairOrderFail(String err) {
        Logger.i("onRepairOrderFail|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.sendResult(201, err + "|onRepairOrderFail|" + from);
    }

    /**
     * 补单时没有待消耗订单数据，按来源返回对应结果
     */
    public void onRepairOrderNoData() {
        Logger.i("onRepairOrderNoData|" + from);
        String fromString = from.toString();
        // These equality checks compare the whole trail, so they match only when it is exactly one
        // of the owned markers. For example, "X|FROM_PAY_WITHPRICE_OWNED" does not match and falls
        // through to the later branches.
        if (FROM_PAY_BUYRESULT_OWNED.equalsIgnoreCase(fromString)
                || FROM_PAY_WITHPRICE_OWNED.equalsIgnoreCase(fromString)) {
            TipsDialogUtils.getInstance().cancel();
            huaweiInterface.sendResult(201,
                    "补单时，未消耗列表中没有未消耗订单数据" + from.toString());
        } else  if (fromString.contains(FROM_PAY_BUYRESULT_CALCEL)){
            TipsDialogUtils.getInstance().cancel();
            huaweiInterface.sendResult(202, from.toString());
        } else {
            TipsDialogUtils.getInstance().cancel();
            huaweiInterface.sendResult(201, from.toString());
        }
    }

    public void onRepairOrderNoCallBack(String productId) {
        Logger.i("onRepairOrderNoCallBack|" + from);
        TipsDialogUtils.getInstance().cancel();
        // Closes the dialog and leaves the reply to huaweiInterface, passing only the product id.
        huaweiInterface.onRepairOrderNoCallBack(productId);
    }

    public void onBuyIntentBuyResultFail(String productId) {
        Logger.i("onBuyIntentBuyResultFail|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.onRepairOrderWithProductId(FROM_PAY_BUYRESULT_FAIL, productId);
    }

    public void onBuyIntentBuyResultCancel(String productId) {
        Logger.i("onBuyIntentBuyResultCancel +|" + from);
        TipsDialogUtils.getInstance().cancel();
        huaweiInterface.onRepairOrderWithProductId(FROM_PAY_BUYRESULT_CALCEL, productId);
    }

    public void onBuyIntentBuyResultError(String productId) {
        Logger.i("onBuyIntentBuyResultCancel +|" + from);
        TipsDialogUtils.getInstance().cancel();
        // Unlike the fail and cancel variants, the error case calls repair without the product id.
        huaweiInterface.onRepairOrder(FROM_PAY_BUYRESULT_ERROR);
    }
}
