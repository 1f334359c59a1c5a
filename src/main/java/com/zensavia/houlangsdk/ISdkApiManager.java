package com.zensavia.houlangsdk;

import android.app.Application;
import android.content.Context;

import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.RoleInfoParams;

/**
 * 接入SDK功能插件回调接口
 */
public interface ISdkApiManager {

    /**
     * attachBaseContext(Application app, Context base)
     *
     * @param app application
     */
    void initAppAttachBaseContext(Application app, Context base);

    /**
     * appCreate
     */
    void initAppCreate(Application app);

    /**
     * sdk init
     */
    void init();

    /**
     * 走渠道登录回来后，拿登录验证结果
     *
     * @param object 登录验证结果参数
     */
    void channelLoginVerifyResult(Object object);

    /**
     * sdk login
     */
    void login();

    /**
     * sdk logout
     */
    void logout();

    /**
     * 角色信息提交
     *
     * @param params 角色信息对象
     */
    void submitRoleInfo(RoleInfoParams params);

    /**
     * sdk pay
     */
    void pay(CustomData params);

    /**
     * 退出游戏
     */
    void exitGame();

}
