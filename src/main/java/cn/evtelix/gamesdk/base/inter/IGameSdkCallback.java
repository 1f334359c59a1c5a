package cn.evtelix.gamesdk.base.inter;

/**
 * Results the fuse SDK hands back to the game. code 0 is success; for login, result is the JSON
 * {user_id, timestamp, cp_sign}; for pay, -1 is a cancel.
 */
public interface IGameSdkCallback {

    /** 初始化完成 */
    void initOnFinish(int code, String msg);

    /** 登录完成 */
    void loginOnFinish(int code, String result);

    /** 悬浮窗中切换账号，游戏需回到登录界面 */
    void reLoginByFloatWindow(int code, String result);

    /** 充值完成 */
    void payOnFinish(int code, String msg);

    /** 退出完成 */
    void exitOnFinish(int code, String msg);
}
