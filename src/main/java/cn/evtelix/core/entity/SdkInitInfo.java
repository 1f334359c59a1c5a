/*
 * Plain holder for the orientation flag and the floating ball's starting position that the game
 * passes in at init.
 */
package cn.evtelix.core.entity;

/**
 * 游戏传给 EvtelixCoreSdk.init 的初始化参数：横竖屏和浮标初始位置（0..5）。
 */
public class SdkInitInfo {
    private boolean landscape;
    private int floatPosition;

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }
}
