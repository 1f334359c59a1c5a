// Stand-in for HMS Game's GameTrialProcess: the anti-addiction service tells the game that the
// trial time ran out, or whether the player has verified a real name.
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
    void onTrialTimeout();

    void onCheckRealNameResult(boolean hasRealName);
}
