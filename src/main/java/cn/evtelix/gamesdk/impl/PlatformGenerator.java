package cn.evtelix.gamesdk.impl;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.PlatformIdMap;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkBaidu;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkGDT;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkEvtelix;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkTikTok;

/**
 * Maps a form id to its SDK implementation. Unlike PlatCidGenerator, unknown ids fall back to
 * FuseSdkEvtelix, so the result is never null.
 */
public class PlatformGenerator {
    /**
     * 依据渠道ID获取对应SDK
     */
    public static IFuse getPlatformInstance(Context context, int formId) {
        IFuse fuse = null;
        switch (formId) {
            case PlatformIdMap.GDT: //优量汇 广点通
                fuse = new FuseSdkGDT();
                break;
            case PlatformIdMap.TikTok: //穿山甲
            // Form ids 2 and 232 share the same implementation. Each call creates a new instance.
            case PlatformIdMap.TikTokTwo:
                fuse = new FuseSdkTikTok();
                break;
            case PlatformIdMap.Baidu: //百度SDK
            // Form ids 236 and 239 both map to FuseSdkBaidu.
            case PlatformIdMap.BaiduSearch:
                fuse = new FuseSdkBaidu();
                break;
            default:
                fuse = new FuseSdkEvtelix();
                break;
        }
        return fuse;
    }

}
