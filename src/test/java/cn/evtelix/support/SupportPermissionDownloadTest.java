package cn.evtelix.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import cn.evtelix.gamesdk.WelcomeActivity;
import cn.evtelix.support.download.DownloadJob;
import cn.evtelix.support.download.DownloadJobListener;
import cn.evtelix.support.permission.PermissionsGrantActivity;

/** Issue 4: the permission check before init, and the update download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportPermissionDownloadTest {

    @Test
    public void welcomeScreenAsksPermissionsThenGoesOnToInit() {
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // WelcomeActivity -> EvtelixPlaySdk.checkPermission -> PermissionUtil -> PermissionsGrantActivity
        Intent ask = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PermissionsGrantActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<PermissionsGrantActivity> grant =
                Robolectric.buildActivity(PermissionsGrantActivity.class, ask).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(grant.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // The user allows the phone state and refuses storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        grant.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(grant.get().isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(logged("EvtelixPlaySDK initWelcomeActivity"));

        // Everything granted already: nothing is asked, the answer comes at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String[]> result = new ArrayList<>();
        cn.evtelix.gamesdk.base.utils.PermissionUtil.checkPermission(welcome,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                new cn.evtelix.gamesdk.base.inter.IPermissionCallback() {
                    @Override
                    public void checkPermissionResult(String[] granted, String[] denied) {
                        result.add(granted);
                        result.add(denied);
                    }
                });
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, result.get(0));
        assertNull(result.get(1));
    }

    @Test
    public void updateDownloadWritesTheFileAndReportsProgress() throws Exception {
        final byte[] body = new byte[300 * 1024];
        body[0] = 'P'; body[1] = 'K'; body[2] = 3; body[3] = 4;
        for (int i = 4; i < body.length; i++) {
            body[i] = (byte) i;
        }
        final List<String> ranges = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                if (!ex.getRequestURI().getPath().equals("/game.apk")) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (from > 0) {
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                }
                ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
                OutputStream out = ex.getResponseBody();
                out.write(body, from, body.length - from);
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = new File(SDCardUtils.getPrivatePath(RuntimeEnvironment.getApplication(), "apks"));
            File dest = new File(dir, "game_.apk");
            // Half of the file is already there from an earlier, interrupted run.
            Files.write(new File(dest.getPath() + ".tmp").toPath(), Arrays.copyOf(body, 100 * 1024));

            Recorder ok = new Recorder();
            DownloadJob job = new DownloadJob(RuntimeEnvironment.getApplication(), base + "/game.apk", dest, 1);
            job.setDownloadJobListener(ok);
            job.start();
            ok.awaitEnd();
            assertEquals(Arrays.asList(DownloadJob.STATE_CONNECTING, DownloadJob.STATE_DOWNLOADING, 4), ok.states);
            assertEquals("bytes=" + (100 * 1024) + "-", ranges.get(0));
            assertEquals(100, ok.lastProgress);
            assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
            assertTrue(SDCardUtils.isApkFileExists(dest));

            Recorder bad = new Recorder();
            DownloadJob missing = new DownloadJob(RuntimeEnvironment.getApplication(), base + "/missing.apk",
                    new File(dir, "missing_.apk"), 2);
            missing.setDownloadJobListener(bad);
            missing.start();
            bad.awaitEnd();
            assertEquals(Integer.valueOf(5), bad.states.get(bad.states.size() - 1));
            assertTrue(!new File(dir, "missing_.apk").exists());
        } finally {
            server.stop(0);
        }
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records the calls, which DownloadJob posts to the main thread. */
    static class Recorder implements DownloadJobListener {
        final List<Integer> states = new ArrayList<>();
        int lastProgress = -1;

        @Override
        public void onDownloading(DownloadJob job, long downSpeed) {
            assertTrue(downSpeed >= 0);
            lastProgress = job.getProgress();
        }

        @Override
        public void onDownloadStateChanged(DownloadJob job, int state) {
            states.add(state);
        }

        void awaitEnd() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!states.isEmpty() && states.get(states.size() - 1) >= 4) {
                    return;
                }
                Thread.sleep(20);
            }
            assertNotNull("no end state: " + states, null);
        }
    }
}
