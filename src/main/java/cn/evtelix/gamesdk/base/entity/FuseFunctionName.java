package cn.evtelix.gamesdk.base.entity;

/**
 * hook 类型
 * 统一用这里的函数名称
 */
public class FuseFunctionName {

    // ########################## SDK 提供给 游戏的 hook 开始 ##########################
    public static String initApplication = "initApplication";
    /**
     * These fields are not final, so they are not compile-time constants. Callers read the current
     * value at run time instead of having it inlined.
     */
    public static String attachBaseContext = "attachBaseContext";
    // ########################## SDK 提供给 游戏的 hook 结束 ##########################




    // ########################## 融合 SDK 提供的 hook 开始 ##########################
    /** 初始化渠道 sdk */
    public static String initChannelSdk = "initChannelSdk";

    /** 初始化融合 sdk 并将特殊函数反回回调 */
    public static String initFuseSdk = "initFuseSdk";

    /** 登录, 有切换账号功能 */
    public static String login = "login";
    /** 无切换账号功能 */
    public static String reLogin = "reLogin";
    /** 充值 */
    public static String charge = "charge";
    /** 退出或显示退出界面 */
    public static String showExitView = "showExitView";
    /** 判断是否显示退出界面 */
    public static String hasExitView = "hasExitView";
    /** 第一次进入游戏可以初始化提示热更图 */
    public static String initWelcomeActivity = "initWelcomeActivity";
    /** 打开客服界面 */
    public static String openGmPage = "openGmPage";
    /** 打开实名认证界面 */
    public static String openRealNamePage = "openRealNamePage";
    /** 查询手机绑定状态 */
    public static String checkBindPhoneState = "checkBindPhoneState";
    /** 打开绑定手机界面 */
    public static String openBindPhonePage = "openBindPhonePage";

    /** 获取渠道分配的 id */
    public static String getAid = "getAid";
    /** 获取部署 id */
    public static String getDeployId = "getDeployId";
    /** 获取当前渠道版本号 */
    public static String getCurrentChannelVersion = "getCurrentChannelVersion";

    /** 获取融合 sdk 版本号 */
    public static String getCurrentFuseVersionName = "getCurrentFuseVersionName";
    /** 获取融合 sdk 内部版本号 */
    public static String getCurrentFuseVersionCode = "getCurrentFuseVersionCode";
    /** 获取登录成功给游戏提供的用户 id */
    public static String getCurrentUserId = "getCurrentUserId";

    /** 角色登录 */
    public static String roleLogin = "roleLogin";
    /** 角色创建 */
    public static String roleCreate = "roleCreate";
    /** 角色升级 */
    public static String roleUpgrade = "roleUpgrade";
    /** 角色在线时间 */
    public static String roleOnlineTime = "roleOnlineTime";

    /** 显示个人中心 */
    public static String showPersonView = "showPersonView";

    // Activity 相关的方法
    public static String onConfigurationChanged = "onConfigurationChanged";
    /**
     * Each lifecycle key is spelled exactly like the FuseSdkImpl method it is looked up as, e.g.
     * onWindowFocusChanged; restart is onReStart there.
     */
    public static String onWindowFocusChanged = "onWindowFocusChanged";
    public static String onStart = "onStart";
    public static String onResume = "onResume";
    public static String onRestart = "onReStart";
    public static String onPause = "onPause";
    public static String onStop = "onStop";
    public static String onNewIntent = "onNewIntent";
    /**
     * Keys for results handed back to the Activity: activity results and runtime permission
     * results.
     */
    public static String onActivityResult = "onActivityResult";
    public static String onDestroy = "onDestroy";
    public static String onRequestPermissionsResult = "onRequestPermissionsResult";

    /** 渠道中扩展的函数 */
    public static String extendFunctionExecute = "extendFunctionExecute";

    // ########################## 融合 SDK 提供的 hook 结束 ##########################

}
