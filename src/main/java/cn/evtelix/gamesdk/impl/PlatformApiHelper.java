/*
 * Calls a static method by name on the concrete class of a given SDK adapter, logging the class
 * and method first. The adapter instance itself is not passed, so only static members can be
 * reached this way.
 */
package cn.evtelix.gamesdk.impl;

import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ReflectUtils;

class PlatformApiHelper {

    static Object callPlatformApi(IFuse iFuse, String methodName) {
        return callPlatformApi(iFuse, methodName, null);
    }

    /**
     * Supplies null parameter values, so the no-argument overload ends up passing null for both
     * types and values.
     */
    private static Object callPlatformApi(IFuse iFuse, String methodName, Class<?>[] paramTypes) {
        return callPlatformApi(iFuse, methodName, paramTypes, null);
    }

    static Object callPlatformApi(IFuse iFuse, String methodName, Class<?>[] paramTypes, Object[] paramValues) {
        String clzName = iFuse.getClass().getName();
        String debugInfo = "callChannelApi clzName : " + clzName + " , methodName : " + methodName;
        Logger.d(debugInfo);
        return ReflectUtils.callStaticMethod(clzName, methodName, paramTypes, paramValues);
    }
}
