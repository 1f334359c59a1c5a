package cn.evtelix.gamesdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The attribution channels (Baidu, GDT, TikTok) read their ids by group and key from the shipped
 * settings; a key is only found inside its own group.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseConfigUtilsTest {

    @Test
    public void readsKeysWithinTheirGroupOnly() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigUtils config = ConfigUtils.getInstance(ctx);

        assertEquals("10001", config.readProperties("BaiduGroup", "baidu_appId"));
        assertEquals("example_gdt_secret", config.readProperties("GdtGroup", "gdt_appSecretKey"));
        assertEquals("10001", config.readProperties("ToutiaoGroup", "toutiao_appId"));
        // another group's key, a key outside every group, an unknown group
        assertNull(config.readProperties("GdtGroup", "baidu_appId"));
        assertNull(config.readProperties("BaiduGroup", "HL_CID"));
        assertNull(config.readProperties("NoGroup", "baidu_appId"));
    }
}
