/*
 * Stand-in for HMS's update check callback.
 */
package com.huawei.hms.jos;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onUpdateInfo(Intent intent);
}
