package cn.evtelix.gamesdk.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;

/**
 * Chooses the channel the way the program does: the settings (HL_CID / HL_FORM_ID) go into the
 * APK's Walle channel block, which FuseSdkImpl reads and hands to PlatCidGenerator/PlatformGenerator.
 */
public class ChannelTestSupport {
    private static final String[] KEYS = {"gid", "game_site", "cid", "form_id", "aid"};
    private final Map<String, String> savedParams = new HashMap<>();

    /** What the game hears back from the fuse layer. */
    public static class GameCallback implements IGameSdkCallback {
        public final List<String> results = new ArrayList<>();

        public synchronized void initOnFinish(int code, String msg) { results.add("init " + code); }
        public synchronized void loginOnFinish(int code, String result) { results.add("login " + code + " " + result); }
        public synchronized void reLoginByFloatWindow(int code, String result) { results.add("relogin " + code); }
        public synchronized void payOnFinish(int code, String msg) { results.add("pay " + code); }
        public synchronized void exitOnFinish(int code, String msg) { results.add("exit " + code); }

        public synchronized boolean has(String prefix) {
            for (String r : results) if (r.startsWith(prefix)) return true;
            return false;
        }
    }

    /** Writes the settings into the APK's channel block and points the app at that APK. */
    public ChannelTestSupport choose(Application app, String cid, String formId) throws Exception {
        for (String k : KEYS) savedParams.put(k, FuseParamMap.get(k));
        BaiduAction.reset();
        GDTAction.reset();
        AppLog.reset();
        HuaweiIdAuthManager.reset();
        PlayersClientImpl.reset();
        BuoyClient.reset();
        JosAppsClient.reset();
        AppUpdateClient.reset();
        IapClient.reset();
        AGConnectServicesConfig.reset();
        FuseBackLoginInfo.getInstance().reset();
        String block = new JSONObject().put("HL_GID", "1001").put("HL_GAME_SITE", "demo").put("HL_CID", cid)
                .put("HL_FORM_ID", formId).put("HL_AID", "1").toString();
        File apk = new File(app.getCacheDir(), "channel.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(apkWithChannelBlock(block.getBytes("UTF-8")));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        return this;
    }

    /** Puts back the process-wide parameters the chosen channel overwrote. */
    public void restore() {
        for (String k : KEYS) FuseParamMap.put(k, savedParams.get(k));
        FuseBackLoginInfo.getInstance().reset();
    }

    /** An APK (empty ZIP) whose signing block carries the Walle channel pair (id 0x71777777). */
    static byte[] apkWithChannelBlock(byte[] value) {
        int pairLen = 8 + 4 + value.length;
        long blockSize = pairLen + 8 + 16;
        ByteBuffer b = ByteBuffer.allocate((int) (8 + blockSize) + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(blockSize);
        b.putLong(4 + value.length).putInt(0x71777777).put(value);
        b.putLong(blockSize).put("APK Sig Block 42".getBytes());
        int cdOffset = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        return b.array();
    }

    /** The program's start: Application hooks, then the fuse init, which reaches both channels. */
    public static FuseSdkImpl start(Application app, Activity activity, GameCallback callback) throws Exception {
        FuseSdkImpl fuse = new FuseSdkImpl(app);
        fuse.attachBaseContext(app, app);
        fuse.initApplication(app);
        GameInitInfo info = new GameInitInfo();
        fuse.initFuseSdk(activity, info, callback);
        return fuse;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).create().start().resume().get();
    }

    public static GameChargeInfo charge(String productId, int amount) {
        GameChargeInfo c = new GameChargeInfo();
        c.setServerId("s1");
        c.setServerName("Server 1");
        c.setRoleId("r1");
        c.setRoleName("Hero");
        c.setRoleLevel("10");
        c.setRoleVipLevel("0");
        c.setProductId(productId);
        c.setProductName("60 gems");
        c.setAmount(amount);
        c.setPrice(String.valueOf(amount / 100));
        c.setRate(10);
        c.setCpOrderId("cp" + System.nanoTime());
        c.setCpSign("sign");
        return c;
    }

    /** Idles the main looper until done (Volley posts its replies there). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
