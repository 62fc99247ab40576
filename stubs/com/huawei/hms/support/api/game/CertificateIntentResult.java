/*
 * Stand-in for HMS's real-name verification screen.
 */
package com.huawei.hms.support.api.game;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class CertificateIntentResult {
    /**
     * Always success (0) here.
     */
    public Status getStatus() {
        return new Status(0, null);
    }

    public Intent getCertificationIntent() {
        return new Intent("com.huawei.hms.game.CERTIFICATION");
    }
}
