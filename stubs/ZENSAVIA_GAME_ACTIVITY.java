// Stands in for the game under the class name that the framework's splash looks up
// (Class.forName("ZENSAVIA_GAME_ACTIVITY")): the example game, com.zensavia.game.GameActivity, unchanged.

import com.zensavia.game.GameActivity;

public class ZENSAVIA_GAME_ACTIVITY extends GameActivity {
}
