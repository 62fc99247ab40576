/*
 * Stand-in for HMS's pending-result callback.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
