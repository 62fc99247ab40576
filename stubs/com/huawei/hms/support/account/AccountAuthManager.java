/*
 * Stand-in for HMS's sign-in: the sign-in screen's result carries the account; none is a failure.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    public static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /**
     * Reads only plain openId and displayName extras, not HMS's result; null data or no openId
     * fails with 2012.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("openId") == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        return Task.forResult(new AuthAccount(data.getStringExtra("openId"), data.getStringExtra("displayName")));
    }
}
