// Stand-in for AGConnect's AGConnectServicesConfig: the app's AppGallery Connect settings, read from
// the JSON that overlayWith(...) supplies (agconnect-services.json). getString("client/app_id")
// reads a value by its slash-separated path.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    private JSONObject json = new JSONObject();

    /**
     * The context is ignored and nothing is read from assets, unlike the real SDK, which loads
     * agconnect-services.json itself; here values come only from overlayWith.
     */
    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) instance = new AGConnectServicesConfig();
        return instance;
    }

    public void overlayWith(LazyInputStream input) {
        InputStream in = input.loadInputStream();
        if (in == null) return;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("bad agconnect config", e);
        } finally {
            input.close();
        }
    }

    public String getString(String path) {
        Object node = json;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(part);
        }
        return node == null ? null : node.toString();
    }

    public static synchronized void reset() {
        instance = null;
    }
}
