// Stand-in for HMS Game's PlayerExtraInfo: the anti-addiction facts of a play session.
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final boolean isRealName;
    private final boolean isAdult;
    private final String playerId;
    private final int playerDuration;

    public PlayerExtraInfo(boolean isRealName, boolean isAdult, String playerId, int playerDuration) {
        this.isRealName = isRealName;
        this.isAdult = isAdult;
        this.playerId = playerId;
        this.playerDuration = playerDuration;
    }

    public boolean getIsRealName() { return isRealName; }
    public boolean getIsAdult() { return isAdult; }
    public String getPlayerId() { return playerId; }
    /** Minutes played in the session so far. */
    public int getPlayerDuration() { return playerDuration; }
}
