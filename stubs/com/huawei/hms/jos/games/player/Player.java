// Stand-in for HMS Game's Player: the signed-in game player (ids, level, a signed timestamp, and the
// account's open/union ids and access token).
package com.huawei.hms.jos.games.player;

public class Player {
    private final String displayName;
    private final String playerId;
    private final int level;
    private final String signTs;
    private final String playerSign;
    private final String accessToken;
    private final String unionId;
    private final String openId;
    private final String openIdSign;

    public Player(String displayName, String playerId, int level, String signTs, String playerSign,
                  String accessToken, String unionId, String openId, String openIdSign) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.level = level;
        this.signTs = signTs;
        this.playerSign = playerSign;
        this.accessToken = accessToken;
        this.unionId = unionId;
        this.openId = openId;
        this.openIdSign = openIdSign;
    }

    public String getDisplayName() { return displayName; }
    public String getPlayerId() { return playerId; }
    public int getLevel() { return level; }
    public String getSignTs() { return signTs; }
    public String getPlayerSign() { return playerSign; }
    public String getAccessToken() { return accessToken; }
    public String getUnionId() { return unionId; }
    public String getOpenId() { return openId; }
    public String getOpenIdSign() { return openIdSign; }
}
