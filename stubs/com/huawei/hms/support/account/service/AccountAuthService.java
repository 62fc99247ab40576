/*
 * Stand-in for HMS's sign-in service.
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.standin.HmsStandIn;

public class AccountAuthService {
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }

    /**
     * Succeeds at once, without contacting HMS.
     */
    public Task<Void> signOut() {
        HmsStandIn.signedInOpenId = null;
        HmsStandIn.signedInName = null;
        return Task.forResult(null);
    }
}
