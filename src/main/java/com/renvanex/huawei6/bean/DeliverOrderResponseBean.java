/*
 * Response of the order-delivery request, holding its result code and a consumed flag.
 */
package com.renvanex.huawei6.bean;

public class DeliverOrderResponseBean {

    private int isConsume;  //1 ：该订单已消耗 ！=1: 未消耗
    private int result;

    public int getIsConsume() {
        return isConsume;
    }

    public int getResult() {
        return result;
    }
}
