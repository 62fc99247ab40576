/*
 * Tracks one game session for the logged-in player through the HMS players client. gameBegin makes
 * a fresh event id and submits a begin event, and gameEnd submits the end event under the same id
 * and clears it. gamePlayExtra asks for the player's real-name facts using the transaction id
 * carried by the begin answer. It is a lazily created singleton; init must set the HuaweiInterface
 * before any other call, since every call reaches the Activity and sends results through it. The
 * player id is read from HuaWeiLogin each time, so a logged-out player makes begin fail and end do
 * nothing.
 */
package com.renvanex.huawei6;

import com.renvanex.ymnsdk.util.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.util.UUID;

/**
 * The logged-in player's game session: its begin and end events, one event id per session, and
 * the player's real-name facts for the transaction id that the begin event answered.
 */
public class GameEvent {
    private static GameEvent instance;
    private HuaweiInterface huaweiInterface;
    private String eventId;
    /**
     * Set only by a successful begin answer and read by gamePlayExtra; gameEnd leaves it as it is.
     */
    private String transactionId;

    public synchronized static GameEvent getInstance() {
        if (instance == null)
            instance = new GameEvent();
        return instance;
    }

    public void init(HuaweiInterface huaweiInterface) {
        this.huaweiInterface = huaweiInterface;
    }

    private PlayersClient players() {
        return Games.getPlayersClient(huaweiInterface.getActivity());
    }

    public void gameBegin() {
        String playerId = HuaWeiLogin.getInstance().getPlayerId();
        if (playerId == null) {
            huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GAME_BEGIN_FAIL, "未登录");
            return;
        }
        // A new UUID for each begin ties the later end event to this session.
        eventId = UUID.randomUUID().toString();
        players().submitPlayerEvent(playerId, eventId, "GAMEBEGIN").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String event) {
                Logger.i("game begin " + event);
                // The begin answer is JSON text, and its transactionId is kept for gamePlayExtra.
                transactionId = JsonParser.parseString(event).getAsJsonObject().get("transactionId").getAsString();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GAME_BEGIN_FAIL, e.getMessage());
            }
        });
    }

    public void gameEnd() {
        String playerId = HuaWeiLogin.getInstance().getPlayerId();
        // Without a stored event id there was no begin since the last end, so nothing is
        // submitted.
        if (playerId == null || eventId == null) {
            Logger.i("game end without a begun session");
            return;
        }
        players().submitPlayerEvent(playerId, eventId, "GAMEEND").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String event) {
                Logger.i("game end " + event);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.i("game end failed " + e.getMessage());
            }
        });
        // Cleared right after submitting, not in the callbacks, so a second gameEnd returns early
        // even before the first end is answered.
        eventId = null;
    }

    public void gamePlayExtra() {
        players().getPlayerExtraInfo(transactionId).addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo info) {
                // A player who is not real-name verified gets its own result code and no data;
                // only verified players get playerId and isAdult as JSON.
                if (!info.getIsRealName()) {
                    huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_NO_VERIFIED, "该用户未实名验证");
                    return;
                }
                JsonObject extra = new JsonObject();
                extra.addProperty("playerId", info.getPlayerId());
                extra.addProperty("isAdult", info.getIsAdult());
                huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_SUCCESS, extra.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                huaweiInterface.sendResult(HuaweiInterface.HUAWEI_GET_PLAYERINFO_FAIL, e.getMessage());
            }
        });
    }
}
