/*
 * Stand-in for HMS's game init: succeeds unless a test has set failures.
 */
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.standin.HmsStandIn;
import com.huawei.hms.support.api.client.Status;

public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        HmsStandIn.antiAddictionCallback = params.callback;
        if (HmsStandIn.initFailures > 0) {
            HmsStandIn.initFailures--;
            return Task.forException(new ApiException(new Status(HmsStandIn.initFailureCode, null)));
        }
        return Task.forResult(null);
    }
}
