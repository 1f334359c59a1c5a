/*
 * Runs WelcomeActivity under Robolectric along two paths, one with permissions already granted and
 * one with them refused. Both paths must end with the game started through an implicit intent
 * whose action is the package name, and with the welcome screen finishing. Time is advanced by
 * idling the main looper, so the first test can check both sides of the delay before the welcome
 * step starts.
 */
package cn.evtelix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import cn.evtelix.support.permission.PermissionUtils;
import cn.evtelix.support.permission.PermissionsGrantActivity;

/**
 * WelcomeActivity: permission check, then the fuse layer's welcome step (FuseSdkImpl ->
 * PlatCidSdkImpl; the shipped settings have no splash logo), then the game by the intent whose
 * action is the package name.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void welcomeScreenEndsInTheGamesIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting every permission the fuse SDK lists as dangerous skips the permission screen.
        shadowOf(app).grantPermissions(PermissionUtils.getFuseSdkDangerousPermissions());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the welcome step starts 400 ms after the permission result (setup itself takes a few ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // At 300 ms the delay has not run out yet, so nothing has been started.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // This brings the total to 400 ms, the point at which the welcome step starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent game = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(game);
        assertEquals("com.zensavia.houlangsdk", game.getAction());
        // No component is set, so the system picks the target by action alone.
        assertNull(game.getComponent());
        assertEquals("com.zensavia.game.GameActivity",
                app.getPackageManager().resolveActivity(game, 0).activityInfo.name);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void deniedPermissionsStillLeadToTheGame() {
        // Nothing is granted here, so WelcomeActivity first starts the SDK's permission screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // not granted: the SDK's permission screen asks the user
        Intent ask = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PermissionsGrantActivity.class.getName(), ask.getComponent().getClassName());
        // The screen is built with the intent it was started with, so it knows which permissions
        // to request.
        PermissionsGrantActivity grant = Robolectric.buildActivity(PermissionsGrantActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Refuses every requested permission and hands the result straight to the screen.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        // 400 ms after the result, the same delay as on the granted path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent game = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(game);
        assertEquals("com.zensavia.houlangsdk", game.getAction());
        assertTrue(welcome.isFinishing());
    }
}
