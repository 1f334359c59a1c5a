/*
 * User plugin that forwards init, login, logout and account switching to the manager, each wrapped
 * in a Runnable passed to SdkHandlerUtils.runOnUiThread. submitRoleInfo first checks its input and
 * reports bad input through submitRoleInfoFail with code -107. Name-based lookup and invocation
 * let the framework reach methods such as logout and submitRoleInfo by name.
 */
package com.zensavia.plugin;

import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.RoleInfoParams;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.plugin.impl.IUserPlugin;
import com.zensavia.sdk.utils.SdkHandlerUtils;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.lang.reflect.Method;

public class HOULANGSDKUserPlugin implements IUserPlugin {
	public static final String LOG_TAG = "HOULANGSDKUserPlugin";

	/**
	 * Creating the plugin schedules the manager's init on the UI thread, so that init is queued
	 * before any login or other call made later through this plugin.
	 */
	public HOULANGSDKUserPlugin() {
		SdkLogUtils.i(LOG_TAG, "init invoked");

		SdkHandlerUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HOULANGSDKManager.getInstance().init();
			}
		});
	}

	@Override
	public void login(CustomData customData) {
		SdkLogUtils.i(LOG_TAG, "login invoked");
		SdkHandlerUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HOULANGSDKManager.getInstance().login();
			}
		});
	}

	public void logout(CustomData customData) {
		SdkLogUtils.i(LOG_TAG, "logout invoked");
		SdkHandlerUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HOULANGSDKManager.getInstance().logout();
			}
		});
	}

	/**
	 * Does the same as logout: it calls the manager's logout, and the argument is ignored.
	 */
	public void switchAccount(CustomData customData) {
		SdkLogUtils.i(LOG_TAG, "switchAccount invoked");
		SdkHandlerUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HOULANGSDKManager.getInstance().logout();
			}
		});
	}

	/**
	 * Needs a non-null RoleInfoParams under "roleInfoParams". It is captured in a final local so
	 * the runnable hands that same object to the manager.
	 */
	public void submitRoleInfo(CustomData customData) {
		SdkLogUtils.i(LOG_TAG, "submitRoleInfo invoked");
		if (customData != null && customData.contains("roleInfoParams")) {
			final RoleInfoParams roleInfoParams = (RoleInfoParams) customData.get("roleInfoParams");
			if (roleInfoParams != null) {
				SdkLogUtils.i(LOG_TAG, "submitRoleInfo：" + customData.toJSONString());
				SdkHandlerUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HOULANGSDKManager.getInstance().submitRoleInfo(roleInfoParams);
					}
				});
			} else {
				SdkLogUtils.i(LOG_TAG, "submitRoleInfo roleInfoParams == null");
				ResultListenerHelper.submitRoleInfoFail(-107, "参数错误");
			}
		} else {
			SdkLogUtils.i(LOG_TAG, "submitRoleInfo customData == null");
			ResultListenerHelper.submitRoleInfoFail(-107, "参数错误");
		}
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		SdkLogUtils.i(LOG_TAG, "isSupportMethod " + methodName);
		boolean isSupport = false;
		Method[] methods = this.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}

	@Override
	public Object invokeMethod(String methodName, CustomData customData) {
		SdkLogUtils.i(LOG_TAG, "invokeMethod " + methodName);
		Object result = null;
		try {
			Method method = this.getClass().getMethod(methodName, CustomData.class);
			result = method.invoke(this, customData);
		} catch (Exception e) {
			SdkLogUtils.printStackTrace(e);
		}
		return result;
	}
}
