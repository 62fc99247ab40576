/*
 * Stand-in for HMS's game player.
 */
package com.huawei.hms.jos.games.player;

public class Player {
    private final String playerId;
    private final String openId;
    private final String displayName;

    public Player(String playerId, String openId, String displayName) {
        this.playerId = playerId;
        this.openId = openId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
