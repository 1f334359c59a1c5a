package cn.evtelix.gamesdk.base.utils;

/**
 * 开关标记类
 */
public class TagUtils {

    /** 是否要权限检查,默认是 false.为防止重复权限申请. */
    public static boolean hasCheckPermission = false;
}
