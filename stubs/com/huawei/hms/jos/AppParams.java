/*
 * Stand-in for HMS's init parameters.
 */
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    final AntiAddictionCallback callback;

    /**
     * The auth params are ignored here, whereas HMS keeps them for init.
     */
    public AppParams(AccountAuthParams params, AntiAddictionCallback callback) {
        this.callback = callback;
    }
}
