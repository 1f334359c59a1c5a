/*
 * Gives names to numeric channel ids. The numbers are not contiguous: 1, then 3 to 7, then 234,
 * 237 and 238.
 */
package cn.evtelix.gamesdk.base.entity;

public class PlatCIdMap {
    public static final int Evtelix = 1;
    /** bilibili */
    public static final int BiliBili = 3;
    /** 9377 (UC) */
    public static final int UC = 4;
    /** mi */
    public static final int MI = 5;
    /** yyb （应用宝) */
    public static final int YYB = 6;
    /** 4399 */
    public static final int M4399 = 7;
    /** 华为 */
    public static final int Huawei = 234;

    /** OPPO */
    public static final int Oppo = 237;
    /** VIVO */
    public static final int Vivo = 238;
}
