/*
 * Stand-in for HMS's task success listener (HMS is a billing, sign-in and game service: not rebuilt).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
