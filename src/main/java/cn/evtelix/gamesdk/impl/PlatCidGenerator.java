/*
 * Picks the SDK adapter for a channel id: Evtelix and Huawei each get a new instance, and any
 * other id gives null, whereas PlatformGenerator falls back to a default adapter.
 */
package cn.evtelix.gamesdk.impl;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkEvtelix;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkHuawei;

public class PlatCidGenerator {
    /**
     * 依据渠道ID获取对应SDK
     */
    public static IFuse getPlatformInstance(Context context, int cid) {
        IFuse fuse = null;
        switch (cid) {
            case PlatCIdMap.Evtelix: //通用SDK
                fuse = new FuseSdkEvtelix();
                break;
            case PlatCIdMap.Huawei: //华为
                fuse = new FuseSdkHuawei();
                break;
            default:
                break;
        }
        return fuse;
    }

}
