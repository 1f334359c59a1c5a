/*
 * Callbacks receiving a result code and text when init, login, re-login, payment and exit finish.
 */
package cn.evtelix.core.inter;

public interface EvtelixCallback {
    void initOnFinish(int code, String desc);

    void loginOnFinish(int code , String relValue);

    void reLoginOnFinish(int code , String relValue);

    void payOnFinish(int code , String payInfo);

    void exitOnFinish(int code , String desc);
}
