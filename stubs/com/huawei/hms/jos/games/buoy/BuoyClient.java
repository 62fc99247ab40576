/*
 * Stand-in for HMS's floating buoy: only remembers whether it is shown.
 */
package com.huawei.hms.jos.games.buoy;

import com.huawei.hms.standin.HmsStandIn;

public class BuoyClient {
    public void showFloatWindow() {
        HmsStandIn.floatWindowShown = true;
    }

    public void hideFloatWindow() {
        HmsStandIn.floatWindowShown = false;
    }
}
