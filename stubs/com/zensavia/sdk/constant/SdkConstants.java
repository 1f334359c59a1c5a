// Stand-in for the aggregation framework's constants (com.zensavia.sdk.constant.SdkConstants):
// plug-in types that invokePluginMethod routes by, and the result codes the framework reports to the game.
package com.zensavia.sdk.constant;

public class SdkConstants {

    /** true: the framework starts up by itself; false: it waits for the channel's "startup" request. */
    public static boolean SDK_DIRECT_STARTUP = false;

    /** invokePluginMethod type 0: a request to the framework itself (channelLogin, channelPayOrder, ...). */
    public static final int PLUGIN_FRAMEWORK = 0;
    public static final int PLUGIN_USER = 1;
    public static final int PLUGIN_PAY = 2;
    public static final int PLUGIN_GAME = 3;
    public static final int PLUGIN_UPDATE = 4;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = -1;
    public static final int CODE_FAIL = -2;
    public static final int CODE_PARAM_ERROR = -107;

    /** Settings files the framework reads from the app's assets. */
    public static final String DEVELOPER_INFO_FILE = "zensavia/developer.properties";
    public static final String PLUGIN_CONFIG_FILE = "zensavia/plugins.properties";

    /** Name of the game's activity class the splash screen enters. */
    public static final String GAME_ACTIVITY = "ZENSAVIA_GAME_ACTIVITY";
}
