/*
 * Loads one implementation class by name, builds a single instance through its Context constructor
 * and caches both statically. call and callback then look up public methods by name and exact
 * parameter types and invoke them on that instance.
 */
package cn.evtelix.gamesdk;

import android.content.Context;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FuseManager {
	/**
	 * 聚合管理类 FuseManager
	 * 聚合管理类 的作用是初始化FuseSdkImpl类, 调用FuseSdkImpl实际生效的函数
	 * 以实现聚合包对游戏的透明作用
	 */
	static Object fuseManager = null;
	static Class<?> clzFuseManager = null;

	
	/**
	 * Returns the cached instance if there is one; after a failed load it returns null, and the
	 * next call tries again.
	 */
	public static Object initFuseManager(Context context) {
		if (fuseManager != null) {
			return fuseManager;
		}

		Logger.d("load FuseManager start ...");

		try {
			//通过类名寻找到这个聚合 管理类 的类
			clzFuseManager = Class.forName("cn.evtelix.gamesdk.fuse.FuseSdkImpl");
			Constructor<?> constructor = clzFuseManager.getDeclaredConstructor(Context.class);
			fuseManager = constructor.newInstance(context);
		} catch (Exception e) {
			Logger.d("e = " + e.getMessage());
			e.printStackTrace();
		}
		
		return fuseManager;
	}

	/**
	 * Any exception, including a missing method or a class never loaded, is caught and printed, so
	 * a failed call does nothing.
	 */
	public static void call(String strFuncName, Class<?>[] paramTypes, Object[] params) {
		try {
			Method m = clzFuseManager.getMethod(strFuncName, paramTypes);
			//接口 是 实际存在的,就 进行 接口的 调用
			m.invoke(fuseManager, params);

		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Like call, but returns the method's result, or null when anything fails or the method is
	 * void.
	 */
	public static Object callback(String strFuncName, Class<?>[] paramTypes, Object[] params) {
		Object retCode = null;
		try {
			Method m = clzFuseManager.getMethod(strFuncName, paramTypes);
			retCode = m.invoke(fuseManager, params);

		} catch (Exception e) {
            e.printStackTrace();
        }
		return retCode;
	}
}
