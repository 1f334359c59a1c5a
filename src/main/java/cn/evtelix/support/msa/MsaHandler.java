package cn.evtelix.support.msa;

import android.app.Application;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Reads the advertising ids (OAID, VAID, AAID) through the MSA device-id SDK and keeps them in
 * {@link #oaid}, {@link #vaid}, {@link #aaid} for the request headers. They stay "" until init
 * has succeeded.
 */
public class MsaHandler {

    /** Error code when the device service reports the ids are not supported. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    private static volatile MsaHandler instance;

    public String oaid = "";
    public String vaid = "";
    public String aaid = "";

    private MsaHandler() {
    }

    public static MsaHandler getInstance() {
        if (instance == null) {
            synchronized (MsaHandler.class) {
                if (instance == null) {
                    instance = new MsaHandler();
                }
            }
        }
        return instance;
    }

    /** Starts the MSA SDK and reads the ids; the callback (may be null) gets the outcome. */
    public void init(Application application, final MsaInitCallback callback) {
        JLibrary.InitEntry(application);
        int code = MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (!isSupport || supplier == null) {
                    if (callback != null) {
                        callback.error(ERROR_NOT_SUPPORTED, "device ids not supported");
                    }
                    return;
                }
                oaid = nonNull(supplier.getOAID());
                vaid = nonNull(supplier.getVAID());
                aaid = nonNull(supplier.getAAID());
                if (callback != null) {
                    callback.success("oaid=" + oaid + ", vaid=" + vaid + ", aaid=" + aaid);
                }
            }
        });
        if (code != MdidSdkHelper.RESULT_OK && callback != null) {
            callback.error(code, "msa init failed, code " + code);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
