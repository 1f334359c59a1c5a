package cn.evtelix.core.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.inter.IRequestCallback;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The own login SDK's requests (RequestEvtelix → VolleyRequest) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestCoreVolleyTest {

    private Context ctx;
    private StandInServer server;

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
        Host.initBasicUrl(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestReachesServerAndCallbackGetsCodeMsgData() throws Exception {
        final Reply reply = new Reply();
        RequestEvtelix.getAccount(ctx, reply);
        await(() -> reply.result != null);

        assertEquals(0, reply.result.code);
        assertEquals("success", reply.result.msg);
        JSONObject data = new JSONObject(reply.result.data);
        assertFalse(data.getString("account").isEmpty());
        assertFalse(data.getString("password").isEmpty());
        assertTrue(reply.onMain);
    }

    @Test
    public void failuresReachCallback() throws Exception {
        server.addUser("player01", "secret1");
        HashMap<String, String> params = new HashMap<>();
        params.put("account", "player01");
        params.put("password", "wrong-one");
        final Reply wrong = new Reply();
        RequestEvtelix.verifyUserLogin(ctx, 0, params, wrong);
        await(() -> wrong.result != null);
        assertTrue(wrong.result.code != 0);
        assertTrue(!TextUtils.isEmpty(wrong.result.msg));
        assertTrue(TextUtils.isEmpty(wrong.result.data));

        server.stop();
        final Reply down = new Reply();
        RequestEvtelix.getAccount(ctx, down);
        await(() -> down.result != null);
        assertEquals(-1, down.result.code);
    }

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
