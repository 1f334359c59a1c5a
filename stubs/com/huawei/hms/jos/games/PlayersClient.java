// Stand-in for HMS Game's PlayersClient: players, play-session events and the anti-addiction hook.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

public interface PlayersClient {
    void setGameTrialProcess(GameTrialProcess process);

    Task<Player> getGamePlayer();

    Task<String> submitPlayerEvent(String playerId, String eventId, String eventType);

    Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId);
}
