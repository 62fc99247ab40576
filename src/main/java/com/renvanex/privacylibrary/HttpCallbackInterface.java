/*
 * Callback pair through which a request reports either typed result data or a failure message.
 */
package com.renvanex.privacylibrary;

/**
 * 接收网络返回数据的结果回调
 */
public interface HttpCallbackInterface<T> {

    void onSuccess(int requestType, T data);

    void onFail(int type, String msg);
}
