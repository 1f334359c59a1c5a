package cn.evtelix.gamesdk.base.inter;

/**
 * Result of a permission check: the permissions asked for (or granted) and those still denied
 * (null when none are denied).
 */
public interface IPermissionCallback {

    void checkPermissionResult(String[] allPermissionArray, String[] noPermissionArray);
}
