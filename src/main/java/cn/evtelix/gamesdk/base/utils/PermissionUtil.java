/*
 * Wraps the support library's permission helpers. checkPermission asks for any permissions not yet
 * granted and reports the outcome through IPermissionCallback, while the other two methods pass
 * straight through.
 */
package cn.evtelix.gamesdk.base.utils;

import android.app.Activity;
import android.content.Context;

import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.permission.PermissionGrantedListener;
import cn.evtelix.support.permission.PermissionUtils;
import cn.evtelix.support.permission.PermissionsGrantActivity;

public class PermissionUtil {

    /**
     * 检查权限
     * @param activity Context
     * @param checkPermissions 检查的权限
     * @param callBack 权限检查后的回调，检查结束后调用 checkPermissionResult
     */
    public static void checkPermission(final Context activity, String []  checkPermissions,
                                       final IPermissionCallback callBack) {
        // Only a debug toast; the grant check below still runs when targetSdkVersion is below 23.
        if (activity.getApplicationInfo().targetSdkVersion < 23){
            // targetSdkVersion < 23 时无需动态申请权限，此处仅给出调试提示
            Toast.toastDebugInfo(activity, "targetSdkVersion < 23 不用进行权限动态申请");
        }
        // A null array only logs an error, and the callback is never called, so a caller waiting
        // on it gets no answer.
        if (checkPermissions == null){
            Logger.e("PermissionUtil checkPermission permissions is null");
        }else {
            Logger.i("PermissionUtil checkPermission...");
            // 检查 权限
            boolean allPermissionsGranted = PermissionsGrantActivity.
                    checkAllPermissionsGranted(activity, checkPermissions);

            // 没有全部授权时申请权限
            if (!allPermissionsGranted){
                /* 初始化 权限检查监听接口 */
                PermissionGrantedListener listener = new PermissionGrantedListener() {
                    @Override
                    public void onPermissionsResult(String[] grantedPermissions,
                                                    String[] deniedPermissions) {
                        // With a null callBack, the grant result is dropped.
                        if (callBack != null){
                            callBack.checkPermissionResult(grantedPermissions,deniedPermissions);
                        }
                    }
                };
                // If grantPermissions throws, the exception is only printed and the callback never
                // fires.
                try {
                    // 申请 权限
                    PermissionsGrantActivity.grantPermissions(activity, checkPermissions,
                            listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                //  当检查有权限的时候直接 调用回接口进行操作
                if (callBack != null){
                    // When all permissions are already granted, the whole requested array counts
                    // as granted and denied is null rather than empty, so the callback must
                    // null-check it.
                    callBack.checkPermissionResult(checkPermissions, null);
                }
            }
        }
    }

    /**
     * 判断是否需要显示权限申请的说明
     * @param activity Activity
     * @param permission 检查的权限
     * @return 是否需要显示说明
     */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity,
                                                                     String permission) {
        return PermissionsGrantActivity.
                shouldShowRequestPermissionRationaleCompat(activity, permission);
    }

    public static String[] getDangerousPermissions(){
        // Returns the support library's list unchanged.
        return PermissionUtils.getFuseSdkDangerousPermissions();
    }
}
