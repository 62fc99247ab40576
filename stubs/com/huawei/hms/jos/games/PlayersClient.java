/*
 * Stand-in for HMS's player client: the player of the signed-in account, its session events and
 * its real-name facts. Fails with 7018 when no one is signed in. Each GAMEBEGIN event answers a
 * transactionId, for which getPlayerExtraInfo answers; any other id fails (the stand-in's own 7022).
 */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.standin.HmsStandIn;
import com.huawei.hms.support.api.client.Status;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlayersClient {
    public static final int NOT_SIGNED_IN = 7018;
    public static final int UNKNOWN_TRANSACTION = 7022;
    private static final Set<String> transactionIds = new CopyOnWriteArraySet<>();

    public Task<Player> getCurrentPlayer() {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        return Task.forResult(new Player("p_" + HmsStandIn.signedInOpenId, HmsStandIn.signedInOpenId, HmsStandIn.signedInName));
    }

    /** Records a GAMEBEGIN or GAMEEND event of the session; answers the event's JSON. */
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        String transactionId = "";
        if ("GAMEBEGIN".equals(eventType)) {
            transactionId = UUID.randomUUID().toString();
            transactionIds.add(transactionId);
        }
        return Task.forResult("{\"eventId\":\"" + eventId + "\",\"eventType\":\"" + eventType
                + "\",\"transactionId\":\"" + transactionId + "\"}");
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        if (HmsStandIn.signedInOpenId == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN, null)));
        }
        if (!transactionIds.contains(transactionId)) {
            return Task.forException(new ApiException(new Status(UNKNOWN_TRANSACTION, null)));
        }
        int state = HmsStandIn.getRealNameState();
        return Task.forResult(new PlayerExtraInfo(state >= 0, state == 1, "p_" + HmsStandIn.signedInOpenId));
    }
}
