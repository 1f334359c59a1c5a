/*
 * Checks how lifecycle calls made on EvtelixPlaySdk reach the channel SDKs behind the fuse layer,
 * and what hasExitView returns when that layer is absent. The second test reaches into the loaded
 * FuseSdkImpl by reflection and swaps the iFuse field of both routers for RecordingChannel
 * instances that share one list. It then fires ten lifecycle calls in a fixed order and compares
 * the list with the route each call must take. Every static or reflected value the tests change is
 * put back in finally blocks, so later tests in the same run see the shipped objects.
 */
package cn.evtelix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static testsupport.TestSupport.field;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;

/**
 * EvtelixPlaySdk -> FuseManager (by method name) -> FuseSdkImpl -> PlatCidSdkImpl / PlatFormSdkImpl
 * -> the channel's IActivityCycle. The channels behind the two routers are swapped for recorders.
 */
@RunWith(RobolectricTestRunner.class)
public class EvtelixPlaySdkLifecycleTest {

    /** Test double for a channel SDK: records each call that reaches it. */
    static class RecordingChannel implements IFuse, IActivityCycle {
        /**
         * Prefixed to every recorded call, so the shared list shows which router delivered it.
         */
        final String name;
        /**
         * Shared by both recorders, so it holds the calls in the order they arrived across both
         * channels.
         */
        final List<String> calls;

        RecordingChannel(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        private void record(String call) {
            calls.add(name + "." + call);
        }

        public void onStart(Activity a) { record("onStart"); }
        public void onResume(Activity a) { record("onResume"); }
        public void onReStart(Activity a) { record("onReStart"); }
        public void onPause(Activity a) { record("onPause"); }
        public void onStop(Activity a) { record("onStop"); }
        /**
         * Records the argument values too, so the test proves they are passed through unchanged.
         */
        public void onActivityResult(Activity a, int req, int res, Intent d) { record("onActivityResult " + req + " " + res + " " + d.getAction()); }
        public void onNewIntent(Activity a, Intent i) { record("onNewIntent " + i.getAction()); }
        public void onConfigurationChanged(Activity a, Configuration c) { record("onConfigurationChanged " + c.orientation); }
        public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { record("onRequestPermissionsResult " + req + " " + Arrays.toString(p) + " " + Arrays.toString(g)); }
        public void onDestroy(Activity a) { record("onDestroy"); }
        /**
         * The non-lifecycle methods also record, but this test only calls lifecycle methods.
         */
        public void init(Activity a, GameInitInfo c, ImplCallback cb) { record("init"); }
        public void login(Activity a) { record("login"); }
        public void reLogin(Activity a) { record("reLogin"); }
        public void registerSuccess(Activity a) { record("registerSuccess"); }
        public void charge(Activity a, GameChargeInfo c) { record("charge"); }
        public void showExitView(Activity a) { record("showExitView"); }
        /**
         * Always false; the lifecycle test never checks it.
         */
        public boolean hasExitView(Activity a) { return false; }
        public String getChannelName() { return name; }
        public String getChannelVersion() { return "test"; }
        public String getUserId() { return null; }
    }

    @Test
    public void withoutTheFuseLayerThereIsNoExitView() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Saves the loaded class so the finally block can restore it for other tests.
        Class<?> loaded = FuseManager.clzFuseManager;
        FuseManager.clzFuseManager = null;   // the fuse layer did not load
        try {
            // With clzFuseManager null, the SDK must answer false rather than reach the fuse
            // layer.
            assertFalse(EvtelixPlaySdk.getInstance().hasExitView(activity));
        } finally {
            FuseManager.clzFuseManager = loaded;
        }
    }

    @Test
    public void lifecycleCallsArriveInFuseSdkImplAndItsChannels() throws Exception {
        // Loaded by name when DkApplication.attachBaseContext reached EvtelixPlaySdk.attachBaseContext.
        Object fuse = FuseManager.fuseManager;
        assertNotNull(fuse);
        // The instance is the FuseSdkImpl loaded by class name, not a type this test links
        // against.
        assertEquals("cn.evtelix.gamesdk.fuse.FuseSdkImpl", fuse.getClass().getName());

        Object cidImpl = field(fuse.getClass(), "mPlatCidSdkImpl").get(fuse);
        // The form router exists only when the settings name a form id; put one in when they do not.
        Field formField = field(fuse.getClass(), "mPlatFormSdkImpl");
        Object shippedForm = formField.get(fuse);
        // shippedForm may be null; it is kept as is so the finally block can undo the insertion.
        Object formImpl = shippedForm != null ? shippedForm
                : new PlatFormSdkImpl(RuntimeEnvironment.getApplication(), 0);
        formField.set(fuse, formImpl);
        Field cidFuse = field(cidImpl.getClass(), "iFuse");
        Field formFuse = field(formImpl.getClass(), "iFuse");
        // Both original channels are saved before the swap so they can be restored.
        Object oldCid = cidFuse.get(cidImpl);
        Object oldForm = formFuse.get(formImpl);
        // One list for both recorders gives a single ordering across the cid and form routers.
        List<String> calls = new ArrayList<String>();
        cidFuse.set(cidImpl, new RecordingChannel("cid", calls));
        formFuse.set(formImpl, new RecordingChannel("form", calls));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            Configuration config = new Configuration();
            // ORIENTATION_LANDSCAPE is 2, which is why the expected record reads
            // "onConfigurationChanged 2".
            config.orientation = Configuration.ORIENTATION_LANDSCAPE;
            EvtelixPlaySdk sdk = EvtelixPlaySdk.getInstance();

            // From the expected list: onStart, onReStart, onStop, onActivityResult, onNewIntent
            // and onConfigurationChanged reach only cid. onResume, onPause and
            // onRequestPermissionsResult reach cid first and then form.
            sdk.onStart(activity);
            sdk.onResume(activity);
            sdk.onReStart(activity);
            sdk.onPause(activity);
            sdk.onStop(activity);
            // RESULT_OK is -1, so this call is recorded as "7 -1 result".
            sdk.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent("result"));
            sdk.onNewIntent(activity, new Intent("again"));
            sdk.onConfigurationChanged(activity, config);
            sdk.onRequestPermissionsResult(activity, 9, new String[]{"p1", "p2"}, new int[]{0, -1});
            sdk.onDestroy(activity);

            assertEquals(Arrays.asList(
                    "cid.onStart",
                    "cid.onResume", "form.onResume",
                    "cid.onReStart",
                    "cid.onPause", "form.onPause",
                    "cid.onStop",
                    "cid.onActivityResult 7 -1 result",
                    "cid.onNewIntent again",
                    "cid.onConfigurationChanged 2",
                    "cid.onRequestPermissionsResult 9 [p1, p2] [0, -1]",
                    "form.onRequestPermissionsResult 9 [p1, p2] [0, -1]",
                    // with a form SDK present, destroy goes to it instead of the cid SDK
                    "form.onDestroy"), calls);
        } finally {
            // Restores the channels first and then the form router, which goes back to null if the
            // test inserted it.
            cidFuse.set(cidImpl, oldCid);
            formFuse.set(formImpl, oldForm);
            formField.set(fuse, shippedForm);
        }
    }
}
