/*
 * Carries the game's start-up settings as a Serializable bean with plain getters and setters: a
 * Config, the screen orientation and where the floating ball goes. The FLOAT_POSITION constants
 * name the values 0 to 5 for floatPosition, but setFloatPosition stores any int. Serializing an
 * instance also serializes config, so it succeeds only if that object is serializable too.
 */
package cn.evtelix.gamesdk.base.entity;

import java.io.Serializable;

public class GameInitInfo implements Serializable{

    private Config config;
    /**
     * 横竖屏标志
     * true 为 横屏， false 为竖屏
     */
    private boolean isLandscape;
    /**
     * 悬浮球位置
     */
    private int floatPosition;

    /**
     * Left side is even and right side is odd, paired by row: top 0/1, bottom 2/3, center 4/5.
     */
    public static final int FLOAT_POSITION_LEFT_TOP = 0;
    public static final int FLOAT_POSITION_RIGHT_TOP = 1;
    public static final int FLOAT_POSITION_LEFT_BOTTOM = 2;
    public static final int FLOAT_POSITION_RIGHT_BOTTOM = 3;
    public static final int FLOAT_POSITION_LEFT_CENTER = 4;
    public static final int FLOAT_POSITION_RIGHT_CENTER = 5;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }

    @Override
    public String toString() {
        return "GameInitInfo{" +
                "config=" + config +
                ", isLandscape=" + isLandscape +
                ", floatPosition=" + floatPosition +
                '}';
    }
}
