/*
 * Names numeric platform ids. TYPE is 1 for the local platform, and the others range from 2 up to
 * 239.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 服务平台对应的本地 平台编号。
 */
public class PlatformIdMap {
    /** 本地平台的平台编号，只有一个为 1 */
    public static final int TYPE = 1;
    /** 抖音 */
    public static final int TikTok = 2;
    /** 抖音系列二 */
    public static final int TikTokTwo = 232;
    /** 广点通 */
    public static final int GDT = 231;

    public static final int Baidu = 236;
    public static final int BaiduSearch = 239;
}
