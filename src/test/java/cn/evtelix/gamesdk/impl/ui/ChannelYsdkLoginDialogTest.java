/*
 * Builds YSDKLoginDialog on a bare Robolectric activity and records, in order, every choice it
 * reports: the QQ click listener adds "qq", and the dialog callback adds "switch" or "auto". The
 * test then checks the recorded list after each stage, so the order of the entries matters.
 */
package cn.evtelix.gamesdk.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The library login dialog: what it hands back for each choice, and the auto-login countdown. */
@RunWith(RobolectricTestRunner.class)
public class ChannelYsdkLoginDialogTest {

    @Test
    public void buttonsAndCountdownHandBackTheChoice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().resume().get();
        final List<String> got = new ArrayList<>();
        YSDKLoginDialog dialog = new YSDKLoginDialog(activity);
        dialog.setQQLoginListener(v -> got.add("qq"));
        dialog.setYSDKLoginDialogCallback(new YSDKLoginDialog.YSDKLoginDialogCallback() {
            @Override public void onAutoLogin() { got.add("auto"); }
            @Override public void onSwitchUser() { got.add("switch"); }
        });

        dialog.show();
        View qq = dialog.findViewById(4);
        // The view with id 4 must have a background. Clicking it goes to the QQ listener, which
        // adds the list's first entry.
        assertNotNull(qq.getBackground());
        qq.performClick();

        dialog.showAutoLoginView("QQ");
        // The auto-login view shows "QQ authorised, logging into the game automatically ...", with
        // the channel name passed to showAutoLoginView placed in front.
        assertEquals("QQ已授权，将自动登录游戏 ...", ((TextView) dialog.findViewById(6)).getText().toString());
        dialog.findViewById(5).performClick();          // 切换账号 stops the countdown
        long end = System.currentTimeMillis() + 4500;
        // Spends 4.5 s of wall-clock time, idling the main looper every 20 ms. A countdown that
        // was still running would have time to report "auto" here, so the following assertion
        // shows that switching stopped it.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertEquals("[qq, switch]", got.toString());

        dialog.showAutoLoginView("QQ");                 // left alone, it logs in by itself
        end = System.currentTimeMillis() + 6000;
        // Waits up to 6 s but stops as soon as "auto" arrives. This second countdown is a fresh
        // one, started after the earlier one was stopped.
        while (!got.contains("auto") && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertEquals("[qq, switch, auto]", got.toString());
        // When the countdown has fired, the text reads "auto login in 0 seconds", meaning it
        // counted all the way down.
        assertEquals("0秒后自动登录", ((TextView) dialog.findViewById(6)).getText().toString());
    }
}
