package cn.evtelix.gamesdk.fuse.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.GameRoleInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testsupport.TestSupport.Reply;

/**
 * The request layer: RequestFuse → fuse VolleyRequest → the core VolleyRequest's sending code, against the
 * stand-in server found through the host prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFuseVolleyTest {

    private Context ctx;
    private StandInServer server;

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

        // the downtime check is a GET to the union server
        final Reply downTime = new Reply();
        RequestFuse.downTime(ctx, downTime);
        await(() -> downTime.result != null);
        assertEquals(0, downTime.result.code);
        assertEquals(1, server.requests("/union/v1/sdk/downTime").size());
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
        RequestFuse.submitRoleData(ctx, new GameRoleInfo());
        await(() -> server.requests("/union/v1/sdk/syncData").size() == 1);

        // unreachable host
        server.stop();
        final Reply down = new Reply();
        RequestFuse.initHost(ctx, down);
        await(() -> down.result != null);
        assertEquals(-1, down.result.code);
        assertTrue(!TextUtils.isEmpty(down.result.msg));
    }
}
