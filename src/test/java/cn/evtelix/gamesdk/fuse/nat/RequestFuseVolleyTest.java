package cn.evtelix.gamesdk.fuse.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The fuse requests (RequestFuse → VolleyRequest) against the stand-in server found through the host prefs. */
@RunWith(RobolectricTestRunner.class)
public class RequestFuseVolleyTest {

    private Context ctx;
    private StandInServer server;

    /** Records the reply and whether it came on the main thread. */
    private static class Reply implements IRequestCallback {
        ResultInfo result;
        boolean onMain;

        @Override
        public void onResponse(ResultInfo resultInfo) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = resultInfo;
        }
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        server = StandInServer.start().writeHosts(ctx);
        HostFuse.initBasicUrl(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestReachesServerAndCallbackGetsCodeMsgData() throws Exception {
        final Reply reply = new Reply();
        RequestFuse.initHost(ctx, reply);
        await(() -> reply.result != null);

        assertEquals(0, reply.result.code);
        assertEquals("success", reply.result.msg);
        assertEquals(server.baseUrl(), new JSONObject(reply.result.data).getString("sdkUrl"));
        assertTrue(reply.onMain);
        // the body arrived as JSON with the common block
        assertNotNull(server.lastRequest("/plat/v1/sdk/getDomain").getJSONObject("common").getJSONObject("biz"));
    }

    @Test
    public void failuresReachCallback() throws Exception {
        // a non-zero code with its message: an order the server does not know
        final Reply unknown = new Reply();
        RequestFuse.fetchOrderStatus(ctx, "HL-none", unknown);
        await(() -> unknown.result != null);
        assertNotEquals(0, unknown.result.code);
        assertTrue(!TextUtils.isEmpty(unknown.result.msg));
        assertNull(unknown.result.data);

        // no callback (role data): the request is still sent
        GameRoleInfo role = new GameRoleInfo();
        RequestFuse.submitRoleData(ctx, role);
        await(() -> server.requests("/union/v1/sdk/syncData").size() == 1);

        // the never-assigned downtime URL fails instead of throwing
        final Reply noUrl = new Reply();
        RequestFuse.downTime(ctx, noUrl);
        await(() -> noUrl.result != null);
        assertEquals(-1, noUrl.result.code);

        // unreachable host
        server.stop();
        final Reply down = new Reply();
        RequestFuse.initHost(ctx, down);
        await(() -> down.result != null);
        assertEquals(-1, down.result.code);
        assertTrue(!TextUtils.isEmpty(down.result.msg));
    }

    /** Idles the paused main looper (where Volley delivers) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no reply in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
