package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;

/**
 * 融合渠道的操作函数
 */
public interface IFuse {

    /**
     * 初始化渠道
     * @param context Context
     * @param config 渠道的配置
     * @param callback 回调的函数
     */
    void init(Activity context, GameInitInfo config, ImplCallback callback);

    /**
     * 登录
     * @param context Context
     */
    void login(Activity context);
    
    /**
     * 重新登录
     * @param context Context
     */
    void reLogin(Activity context);

    /**
     * 注册成功
     * @param context Context
     */
    void registerSuccess(Activity context);

    /**
     * 充值
     * @param context Context
     * @param chargeInfo 充值信息
     */
    void charge(Activity context, GameChargeInfo chargeInfo);

    /**
     * 显示退出界面
     * @param context Context
     */
    void showExitView(Activity context);

    /** 退出界面是否显示 */
    boolean hasExitView(Activity context);

    /**
     * 销毁的操作
     * @param context Context
     */
    void onDestroy(Activity context);

    /**
     * 获取 渠道当前的 渠道名称
     * @return String
     */
    String getChannelName();

    /**
     * 获取 渠道版本号
     * @return String
     */
    String getChannelVersion();

    /**
     * 获取 渠道提供的 用户id
     * @return String
     */
    String getUserId();
}
