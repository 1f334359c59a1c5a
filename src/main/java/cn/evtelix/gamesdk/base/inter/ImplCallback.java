package cn.evtelix.gamesdk.base.inter;

import android.content.Context;
import android.os.Handler;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;

import org.json.JSONObject;

/**
 * 给渠道提供获取的函数。
 */
public interface ImplCallback {

    /** 初始化sdk完成 */
    void onInitFinish(int code, String msg);

    /** 登录成功 */
    void onLoginSuccess(JSONObject jsonObject, String extension, Handler handler);

    /** 登录失败 */
    void onLoginFail(int code, String msg);

    /** 给渠道提供的获取 订单id 的接口 */
    void getOrderId(JSONObject jsonObject, GameChargeInfo chargeInfo, IRequestCallback callback);

    /** 给渠道提供的 更新token 的接口 */
    void refreshToken(Context context, JSONObject jsonObject, IRequestCallback callback);

    /** 充值完成 */
    void onPayFinish(int code, String msg);

    /** 选择了退出 */
    void onExitFinish(int code, String msg);

    /** 悬浮窗口点击后重新登录 */
    void onReLoginByFloatWindow(int code, String msg);

}
