package cn.evtelix.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A window-less activity that asks the user for runtime permissions and reports the outcome to a
 * {@link PermissionGrantedListener}, then finishes. Start it through {@link #grantPermissions}.
 */
public class PermissionsGrantActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "cn.evtelix.support.permission.PERMISSIONS";
    public static final String EXTRA_REQUEST_KEY = "cn.evtelix.support.permission.REQUEST_KEY";

    private static final int REQUEST_CODE = 0x5E7;
    private static final String STATE_ASKED = "asked";

    private static final Map<Integer, PermissionGrantedListener> LISTENERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_KEY = new AtomicInteger(1);

    private String[] permissions;
    private int requestKey;
    private boolean reported;

    /** True when every permission in the array is granted (an empty array counts as granted). */
    public static boolean checkAllPermissionsGranted(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the user for the permissions: starts this activity, which reports granted and denied to
     * listener once the user has answered. Before Android 6 nothing is asked and the current state
     * is reported at once.
     *
     * @throws IllegalArgumentException when context or permissions is null
     */
    public static void grantPermissions(Context context, String[] permissions, PermissionGrantedListener listener) {
        if (context == null || permissions == null) {
            throw new IllegalArgumentException("context and permissions must not be null");
        }
        if (Build.VERSION.SDK_INT < 23 || permissions.length == 0) {
            report(context, permissions, listener);
            return;
        }
        int key = NEXT_KEY.getAndIncrement();
        if (listener != null) {
            LISTENERS.put(key, listener);
        }
        Intent intent = new Intent(context, PermissionsGrantActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_KEY, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the system advises explaining why the permission is needed (the user refused it once
     * without "don't ask again"); always false before Android 6.
     */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        if (activity == null || permission == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void report(Context context, String[] permissions, PermissionGrantedListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (listener != null) {
            listener.onPermissionsResult(toArray(granted), toArray(denied));
        }
    }

    private static String[] toArray(List<String> list) {
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requestKey = getIntent().getIntExtra(EXTRA_REQUEST_KEY, 0);
        if (permissions == null || permissions.length == 0) {
            finishWithReport(new String[0]);
            return;
        }
        boolean asked = savedInstanceState != null && savedInstanceState.getBoolean(STATE_ASKED);
        if (!asked) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ASKED, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode == REQUEST_CODE) {
            finishWithReport(permissions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed before the user answered (e.g. back pressed): report the state as it is now.
        if (!isChangingConfigurations() && !reported && permissions != null) {
            finishWithReport(permissions);
        }
    }

    /** Reports the current state of perms to the waiting listener, once, and closes. */
    private void finishWithReport(String[] perms) {
        if (!reported) {
            reported = true;
            PermissionGrantedListener listener = LISTENERS.remove(requestKey);
            report(this, perms, listener);
        }
        if (!isFinishing()) {
            finish();
        }
    }
}
