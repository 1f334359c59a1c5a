package cn.evtelix.support;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cn.evtelix.support.jarvis.LogRvds;

/** Reads settings files shipped in the app's assets under {@code assets/evtelix/}. */
public class PropertiesUtils {

    /** Folder inside the assets that holds the settings files. */
    public static final String ASSET_DIR = "evtelix/";

    /**
     * The value of key in assets/evtelix/fileName, trimmed; null when the context is null, the file
     * cannot be read or the key is absent.
     */
    public static String getValue4Properties(Context context, String fileName, String key) {
        if (context == null || fileName == null || key == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_DIR + fileName);
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            String value = properties.getProperty(key);
            return value == null ? null : value.trim();
        } catch (IOException e) {
            LogRvds.e("PropertiesUtils", "cannot read assets/" + ASSET_DIR + fileName + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }
}
