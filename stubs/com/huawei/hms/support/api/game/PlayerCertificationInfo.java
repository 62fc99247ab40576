/*
 * Stand-in for HMS's real-name answer: -1 not verified, 0 minor, 1 adult.
 */
package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Status;

public class PlayerCertificationInfo {
    private final int adult;

    public PlayerCertificationInfo(int adult) {
        this.adult = adult;
    }

    public Status getStatus() {
        return new Status(0, null);
    }

    public int hasAdault() {
        return adult;
    }
}
