package cn.evtelix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.support.encryption.Md5Utils;

/** Issue 3: the support rules the SDK's jobs rest on, reached through the SDK's own callers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportUtilsTest {

    /** The server's private key matching RsaUtils.PUBLIC_KEY (PKCS#8, Base64). */
    static final String SERVER_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALgAAcpAdXr489sqsh6ByOPMn+sC9z7OmrVziviynH9bMOJ1PC6kk0BRXNA74xI0rT7+/rWwLBMZFH8PtgdbeMlFw9zfPZ2LYh5SBSmn657nas+F9WG5m0QbyBP4kN6xs+sqUeBIwTJn1GOS0PMhiXUu2tNiT08B5FwcE1YOb1NhAgMBAAECgYBKYNZYZ44V06Tfp3axFk2aqBDM8zn2zZWEW9yFg833PWmZYUKeqDBOA5W9Jzg3F8wgdvuHfluSrMS4SCWQ+8zq/8hz1XQjK91pkdMjf0VPghlmHd1qoLmWgyWlWDHM8U/7RAGGRM5+d0eqfUtKyaMNm4HXBOUG444ZTL5h81Ll8QJBAOgRNbbLRPoqqeIibBpMUUlX1kJTpdgJlgUWB2V9t+Q+oHv1KsVWfDSJ8nhmx+I98v9CkbWYse2bx3uq8r8ulrcCQQDK+cdMjIv52FqpqlUqlcSFNht6t5F1ONzGS50K1KNt0j89aPCrOOURy+mxGzMfnsZYavghQJGh3E4Et0DGmw6nAkEAxsc3A0RJ6R7yNUjW4A/O8MvUMywDOnG7ls+vtjdhdJhQTt1JrY7PBRHEJ22ieSAnLI6Q0MPiZGyzCjL7itcVMQJBAI91WtdPvt8ne2zPZsJieDNuup1RgQ1I00GTz7sH7zp/jxLoSLG71KtvZAw5HTkMD0QO1rEp4cR04O+UVcQJc6ECQFiDEpLTaPIQ6ZBMTh17YMXYa6Jk9GUFR2QXzRtIIBkvzQjlFLdwTOIxbvsKPXBVt73GlnOcC2w4twui1gVnyPo=";

    @Test
    public void onceADayDialogStoresAndReadsBackTheDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utils.getDialogShowTimeByTypeId(activity, "notice"));
        assertFalse(Utils.getDialogShowTimeByTypeId(activity, "notice"));

        SharedPreferences sp = activity.getSharedPreferences("app_dialog_show_time_type_notice", Context.MODE_PRIVATE);
        String saved = sp.getString("time", null);
        assertTrue(saved, saved.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(saved, DateUtils.getDateTimeByStr(DateUtils.getStrByDataTime(saved, null), null));

        // Saved yesterday: shown again today.
        sp.edit().putString("time", DateUtils.getDateTimeByStr(new Date(System.currentTimeMillis() - 86400000L), null)).commit();
        assertTrue(Utils.getDialogShowTimeByTypeId(activity, "notice"));

        // Server time windows (maintenance check).
        long now = System.currentTimeMillis();
        assertTrue(Utils.checkDownTime(DateUtils.getDateTimeByStr(new Date(now - 3600000L), null),
                DateUtils.getDateTimeByStr(new Date(now + 3600000L), null)));
        assertFalse(Utils.checkDownTime("2001-01-01 00:00:00", "2001-01-02 00:00:00"));
        assertFalse(Utils.checkDownTime("", null));
    }

    @Test
    public void settingsComeFromTheAssetsFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(1, ParamsUtils.getCid(ctx));
        assertEquals(-1, ParamsUtils.getFromId(ctx));
        assertEquals("1001", ParamsUtils.getGid(ctx));
        assertFalse(ParamsUtils.getH5GameFlag(ctx));
        assertNull(PropertiesUtils.getValue4Properties(ctx, ParamsUtils.CONFIG_NAME, "NO_SUCH_KEY"));
        assertNull(PropertiesUtils.getValue4Properties(ctx, "missing.properties", "HL_CID"));
    }

    @Test
    public void resourcesAreFoundByName() {
        Context ctx = RuntimeEnvironment.getApplication();
        int id = ResUtils.getResId(ctx, "hl_down_seekbar", "layout");
        assertTrue(id != 0);
        assertEquals("hl_down_seekbar", ctx.getResources().getResourceEntryName(id));
        assertEquals(0, ResUtils.getResId(ctx, "no_such_layout", "layout"));
    }

    @Test
    public void payPageParametersDecryptWithTheServerKey() throws Exception {
        String url = RequestEvtelix.getPayPageUrl(RuntimeEnvironment.getApplication(), "order-42");
        String query = url.substring(url.indexOf('?') + 1);
        String p = URLDecoder.decode(query.substring(2, query.indexOf("&ts=")), "UTF-8");
        String ts = URLDecoder.decode(query.substring(query.indexOf("&ts=") + 4), "UTF-8");

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SERVER_PRIVATE_KEY))));
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(ts));
        assertEquals(16, aesKey.length);

        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        JSONObject json = new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(p)), "UTF-8"));
        assertEquals("order-42", json.getString("order_id"));
    }

    @Test
    public void digestAndJsonKeyRules() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.encodeByMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.encodeByMD5(""));

        JSONObject o = new JSONObject("{\"a\":1,\"b\":null}");
        assertTrue(JsonUtils.hasJsonKey(o, "a"));
        assertFalse(JsonUtils.hasJsonKey(o, "b"));
        assertFalse(JsonUtils.hasJsonKey(o, "c"));
        assertFalse(JsonUtils.hasJsonKey(null, "a"));
    }

    @Test
    public void heartbeatWorkerRunsAgainAfterCancel() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        ScheduledWorker worker = new ScheduledWorker(1);
        worker.invokeAtFixedRate(tick, 0, 20, TimeUnit.MILLISECONDS);
        waitFor(runs, 2);
        worker.cancel();
        int stopped = runs.get();
        Thread.sleep(100);
        assertTrue(runs.get() <= stopped + 1);

        worker.invokeAtFixedRate(tick, 0, 20, TimeUnit.MILLISECONDS);
        waitFor(runs, runs.get() + 2);
        worker.cancel();
    }

    private static void waitFor(AtomicInteger n, int atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (n.get() < atLeast && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("ran " + n.get() + " times", n.get() >= atLeast);
    }
}
