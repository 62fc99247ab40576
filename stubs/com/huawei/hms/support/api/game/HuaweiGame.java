/*
 * Stand-in for HMS's game API: the real-name answer is the stand-in's state ("not verified" unless set).
 */
package com.huawei.hms.support.api.game;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.standin.HmsStandIn;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiGame {
    public static final Api GAME_API = new Api("HuaweiGame.API");

    public static class HuaweiGameApi {
        /**
         * The client is ignored and the answer never fails here, unlike HMS.
         */
        public static PendingResult<PlayerCertificationInfo> getPlayerCertificationInfo(HuaweiApiClient client) {
            return new PendingResult<>(new PlayerCertificationInfo(HmsStandIn.getRealNameState()));
        }

        public static PendingResult<CertificateIntentResult> getPlayerCertificationIntent(HuaweiApiClient client) {
            return new PendingResult<>(new CertificateIntentResult());
        }
    }
}
