/*
 * Shared mutable settings: the channel name, the error code used for failures, and channel
 * settings that HOULANGSDKManager overwrites from developer info.
 */
package com.zensavia.plugin;

/**
 * HOULANG项目配置变量
 */
public class HOULANGSDKConstants {

    public static String SDK_NAME_EVTELIX = "houlangsdk";

    public static int CODE_ERROR_EXCEPTION = -1006;

    public static String HOULANGSDK_APP_ID = "";
    public static String HOULANGSDK_SECRET_KEY = "";
    public static String HOULANGSDK_SITE = "";
    public static int HOULANGSDK_ORIENTATION = 2;

}
