package cn.evtelix.gamesdk.impl.common;

/**
 * Generic result callback; T is the type of the success payload.
 */
public interface IapApiCallback<T> {
    /**
     * 成功回调
     *
     * @param t 回传的对象
     */
    void onSuccess(T t);

    /**
     * 失败回调
     *
     * @param e 失败的异常
     */
    void onFail(Exception e);
}
