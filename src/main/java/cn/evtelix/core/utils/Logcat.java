/*
 * Forwards each log call to LogRvds under one fixed tag; logHandler passes whatever Handler is in
 * the static field, which is null until assigned.
 */
package cn.evtelix.core.utils;

import android.os.Handler;

import cn.evtelix.support.jarvis.LogRvds;

public class Logcat {
	public static boolean DEBUG = true;
	private static final String TAG = "evtelix_core";
	public static Handler handler;
	
	public static void i(Object o) {
		LogRvds.i(TAG, o);
	}
	public static void e(String log) {
		LogRvds.e(TAG, log);
	}
	
	public static void d(Object log) {
		LogRvds.d(TAG, log);
	}

	public static void logHandler(String log) {
		LogRvds.logHandler(handler, log);
	}
	
}
