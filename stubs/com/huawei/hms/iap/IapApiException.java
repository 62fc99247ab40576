/*
 * Stand-in for HMS billing's failure with a status code.
 */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    public IapApiException(int statusCode) {
        super(new Status(statusCode, null));
    }
}
