package cn.evtelix.gamesdk.fuse;

import static testsupport.TestSupport.await;
import static testsupport.TestSupport.getStatic;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.setStatic;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.FuseManager;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.utils.TagUtils;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.qq.gdt.action.GDTAction;
import com.zensavia.houlangsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import testsupport.TestSupport;

/** A game start through EvtelixPlaySdk against the stand-in server; the settings as the APK's channel block. */
public class FuseTestSupport {

    public final StandInServer server = StandInServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public TestSupport.GameResults game;
    public Activity activity;
    public FuseSdkImpl fuse;

    // the process-wide state a game start replaces, given back in stop() for the tests that come next
    private final boolean permissionChecked = TagUtils.hasCheckPermission;
    private final Object oldSdk, oldFuse;
    private static final String[] PARAMS = {"gid", "game_site", "cid", "form_id", "aid"};
    private String[] oldParams;
    private String oldSourceDir;

    public FuseTestSupport() {
        server.writeHosts(app);
        try {
            oldSdk = getStatic(EvtelixPlaySdk.class, "mInstance");
            oldFuse = getStatic(FuseManager.class, "fuseManager");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A game start: the Application loads the fuse layer, the game's activity inits it. */
    public FuseSdkImpl launch() throws Exception {
        stopWorker();
        setStatic(EvtelixPlaySdk.class, "mInstance", null);
        setStatic(FuseManager.class, "fuseManager", null);
        setStatic(FuseSdkImpl.class, "realNameDialog", null);
        setStatic(ResultNotify.class, "realNameDialog", null);
        FuseSdkImpl.mInitBean = null;
        FuseBackLoginInfo.getInstance().reset();
        TagUtils.hasCheckPermission = true; // the permission screen is not this layer's
        EvtelixPlaySdk.getInstance().attachBaseContext(app, app);
        EvtelixPlaySdk.getInstance().initApplication(app);
        fuse = (FuseSdkImpl) FuseManager.initFuseManager(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new TestSupport.GameResults();
        EvtelixPlaySdk.getInstance().init(activity, new GameInitInfo(), game);
        return fuse;
    }

    public void launchAndInit() throws Exception {
        launch();
        await(() -> game.initCode != null);
    }

    /** The player logs in an account of the stand-in server on the own login SDK's screen (channel cid 1). */
    public void login(String account) throws Exception {
        server.addUser(account, "pass1234");
        EvtelixPlaySdk.getInstance().login(activity);
        idle();
        game.loginCode = null;
        TestSupport.verifyAccountLogin(account, "pass1234");
        await(() -> game.loginCode != null);
    }

    public static GameChargeInfo chargeInfo(int amount) {
        GameChargeInfo info = new GameChargeInfo();
        info.setServerId("s1");
        info.setServerName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel("10");
        info.setRoleVipLevel("1");
        info.setAmount(amount);
        info.setPrice(String.valueOf(amount / 100));
        info.setRate(10);
        info.setProductId("gem60");
        info.setProductName("60 gems");
        info.setCpOrderId("cp" + System.nanoTime());
        info.setCpSign("sign");
        return info;
    }

    /**
     * The installed APK gets a channel block with these settings (the settings file is then not read), on a
     * device whose outside services (attribution SDKs, Huawei's) have seen nothing yet.
     */
    public void useChannelBlock(String gid, String cid, String formId, String aid) throws Exception {
        File apk = new File(app.getCacheDir(), "channel.apk");
        writeApk(apk, new JSONObject().put("channel", "c").put("HL_GID", gid).put("HL_GAME_SITE", "s9")
                .put("HL_CID", cid).put("HL_FORM_ID", formId).put("HL_AID", aid).toString());
        install(apk);
    }

    /**
     * The installed APK has no channel block, only the sub-channel alias ("formId_aid") in its ZIP comment; the
     * common parameters are not read yet, as in a new process.
     */
    public void useAlias(String alias) throws Exception {
        File apk = new File(app.getCacheDir(), "alias.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.setComment(alias);
        zip.close();
        install(apk);
        setStatic(FuseParamMap.class, "paramMap", null);
        setStatic(FuseParamMap.class, "isDefaultInit", false);
    }

    private void install(File apk) {
        BaiduAction.reset();
        GDTAction.reset();
        AppLog.reset();
        HuaweiIdAuthManager.reset();
        PlayersClientImpl.reset();
        BuoyClient.reset();
        AppUpdateClient.reset();
        IapClient.reset();
        AGConnectServicesConfig.reset();
        FuseParamMap.init(app);
        oldParams = new String[PARAMS.length];
        for (int i = 0; i < PARAMS.length; i++) oldParams[i] = FuseParamMap.get(PARAMS[i]);
        oldSourceDir = app.getApplicationInfo().sourceDir;
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    public void stop() throws Exception {
        stopWorker();
        server.stop();
        TagUtils.hasCheckPermission = permissionChecked;
        setStatic(EvtelixPlaySdk.class, "mInstance", oldSdk);
        setStatic(FuseManager.class, "fuseManager", oldFuse);
        FuseSdkImpl.mInitBean = null;
        FuseBackLoginInfo.getInstance().reset();
        if (oldParams != null) { // FuseParamMap is static: give the next test the settings' values back
            app.getApplicationInfo().sourceDir = oldSourceDir;
            for (int i = 0; i < PARAMS.length; i++) FuseParamMap.put(PARAMS[i], oldParams[i]);
        }
    }

    private void stopWorker() {
        if (fuse != null) fuse.stopRoleOnlineWorker();
    }

    /** Types a name and an ID number into the real-name dialog and submits them. */
    public static void submitRealName(RealNameDialog dialog, String name, String idNumber) {
        ((EditText) dialog.findViewById(R.id.hl_et_id_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.hl_et_id_number)).setText(idNumber);
        dialog.findViewById(R.id.hl_btn_confirm).performClick();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return (T) d;
        }
        return null;
    }

    /** An empty ZIP whose APK Signing Block holds the channel pair (id 0x71777777), as the channel tool writes it. */
    private static void writeApk(File file, String json) throws Exception {
        byte[] value = json.getBytes(Charset.forName("UTF-8"));
        long pairLen = 4 + value.length;
        long blockSize = 8 + pairLen + 8 + 16;
        ByteBuffer b = ByteBuffer.allocate((int) (8 + blockSize) + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(blockSize).putLong(pairLen).putInt(0x71777777).put(value).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(Charset.forName("US-ASCII")));
        int cdOffset = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
    }
}
