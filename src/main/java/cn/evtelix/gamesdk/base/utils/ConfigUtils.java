package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

import cn.evtelix.support.PropertiesUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Grouped settings of the attribution platforms, read from the block of [Group] sections at the
 * end of assets/evtelix/evtelix_game.properties (e.g. [BaiduGroup] baidu_appId=...). Lines before
 * the first section belong to no group and are not read here; '#' and '!' start a comment.
 * The file is read once, on the first getInstance.
 */
public class ConfigUtils {

    private static final String CONFIG_PATH = PropertiesUtils.ASSET_DIR + ParamsUtils.CONFIG_NAME;

    private static volatile ConfigUtils mInstance;

    /** group -> (key -> value) */
    private final Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();

    private ConfigUtils(Context context) {
        load(context);
    }

    public static ConfigUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ConfigUtils.class) {
                if (mInstance == null) {
                    mInstance = new ConfigUtils(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return mInstance;
    }

    /**
     * @return the value of key in group, "" when it is written empty, null when the group or the
     * key is absent.
     */
    public String readProperties(String group, String key) {
        Map<String, String> values = groups.get(group);
        if (values == null) {
            Logger.e("ConfigUtils: no group [" + group + "] in " + CONFIG_PATH);
            return null;
        }
        return values.get(key);
    }

    private void load(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_PATH);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            Map<String, String> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") || line.startsWith("!")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    current = groups.get(name);
                    if (current == null) {
                        current = new HashMap<String, String>();
                        groups.put(name, current);
                    }
                    continue;
                }
                int eq = line.indexOf('=');
                if (current != null && eq > 0) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            Logger.e("ConfigUtils: cannot read " + CONFIG_PATH + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
