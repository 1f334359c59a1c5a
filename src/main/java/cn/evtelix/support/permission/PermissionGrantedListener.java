package cn.evtelix.support.permission;

/** Outcome of {@link PermissionsGrantActivity#grantPermissions}. */
public interface PermissionGrantedListener {
    /**
     * @param grantedPermissions the permissions held after the request, null when none
     * @param deniedPermissions  the permissions refused, null when none
     */
    void onPermissionsResult(String[] grantedPermissions, String[] deniedPermissions);
}
