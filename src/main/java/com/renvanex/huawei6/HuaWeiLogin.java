/*
 * Signs the user into a Huawei account and loads the game player through HMS, keeping the player's
 * openId and playerId as the logged-in state. login starts the sign-in screen under
 * ACTIVITY_RESULT_LOGIN, and loginResult takes that screen's Intent. loadPlayer then stores the
 * ids, sends LOGIN_SUCCESS with them and starts the order repair. setExit clears that state, while
 * checkOpenid and loginOut clear it and report LOGOUT_SUCCESS when the account changed or sign-out
 * succeeded. It is a lazily created singleton whose init must set the HuaweiInterface first, since
 * every call reaches the Activity and result channel through it.
 */
package com.renvanex.huawei6;

import android.content.Intent;

import com.renvanex.ymnsdk.util.Logger;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * The Huawei account login: sign-in screen, then the game player, whose ids go to the game.
 */
public class HuaWeiLogin {
    public static final int LOGIN_SUCCESS = 102;
    public static final int LOGIN_FAIL = 103;
    public static final int LOGOUT_SUCCESS = 104;

    private static HuaWeiLogin instance;
    private HuaweiInterface huaweiInterface;
    /**
     * openId is what checkOpenid compares against; both ids are set together in loadPlayer and
     * cleared together in setExit.
     */
    private String openId;
    private String playerId;

    public synchronized static HuaWeiLogin getInstance() {
        if (instance == null)
            instance = new HuaWeiLogin();
        return instance;
    }

    public void init(HuaweiInterface huaweiInterface) {
        this.huaweiInterface = huaweiInterface;
    }

    /**
     * The logged-in player's id, null when no one is logged in.
     */
    public String getPlayerId() {
        return playerId;
    }

    private AccountAuthService service() {
        // Each call builds the account service anew from the current Activity with the game
        // sign-in parameters.
        return AccountAuthManager.getService(huaweiInterface.getActivity(), AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
    }

    public void login() {
        Intent intent = service().getSignInIntent();
        // The screen's answer arrives in the Activity's onActivityResult under this request code;
        // the ids are stored only after loginResult and loadPlayer have run.
        huaweiInterface.getActivity().startActivityForResult(intent, HuaweiInterface.ACTIVITY_RESULT_LOGIN);
    }

    public void loginResult(Intent data) {
        AccountAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount account) {
                Logger.i("sign-in ok: " + account.getDisplayName());
                // A signed-in account is not yet a logged-in player: LOGIN_SUCCESS waits for the
                // player load.
                loadPlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures carry a prefix and the error message, separated by |.
                huaweiInterface.sendResult(LOGIN_FAIL, "登录失败|" + e.getMessage());
            }
        });
    }

    private void loadPlayer() {
        Games.getPlayersClient(huaweiInterface.getActivity()).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                openId = player.getOpenId();
                playerId = player.getPlayerId();
                JsonObject ids = new JsonObject();
                ids.addProperty("playerId", player.getPlayerId());
                ids.addProperty("openId", player.getOpenId());
                ids.addProperty("displayName", player.getDisplayName());
                huaweiInterface.sendResult(LOGIN_SUCCESS, ids.toString());
                // The game gets the ids before the order repair starts.
                huaweiInterface.onLoginRepairOrder();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                huaweiInterface.sendResult(LOGIN_FAIL, "获取玩家信息失败|" + e.getMessage());
            }
        });
    }

    /**
     * On resume: when another account is now signed in, the game is told this one is logged out.
     */
    public void checkOpenid() {
        // Without a stored login there is nothing to compare, so no request is made.
        if (openId == null) {
            return;
        }
        Games.getPlayersClient(huaweiInterface.getActivity()).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // openId is checked again because it may have been cleared between the request and
                // the answer; the same openId leaves the login as it is.
                if (openId != null && !openId.equals(player.getOpenId())) {
                    setExit();
                    huaweiInterface.sendResult(LOGOUT_SUCCESS, "帐号已切换");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.i("checkOpenid: " + e.getMessage());
            }
        });
    }

    /**
     * Forgets the login, after the anti-addiction service ended the session.
     */
    public void setExit() {
        // Clears both ids, so getPlayerId returns null and GameEvent treats the player as logged
        // out; nothing is sent to the game here.
        openId = null;
        playerId = null;
    }

    public void loginOut() {
        service().signOut().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                setExit();
                huaweiInterface.sendResult(LOGOUT_SUCCESS, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed sign-out is only logged: the ids stay and no result is sent.
                Logger.i("signOut failed: " + e.getMessage());
            }
        });
    }
}
