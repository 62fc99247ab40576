/*
 * Stand-in for HMS's player facts from the game session.
 */
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final boolean realName;
    private final boolean adult;
    private final String playerId;

    public PlayerExtraInfo(boolean realName, boolean adult, String playerId) {
        this.realName = realName;
        this.adult = adult;
        this.playerId = playerId;
    }

    public boolean getIsRealName() {
        return realName;
    }

    public boolean getIsAdult() {
        return adult;
    }

    public String getPlayerId() {
        return playerId;
    }
}
