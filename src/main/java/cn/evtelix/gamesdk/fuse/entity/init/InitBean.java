/*
 * Parses the init response into a bean. The "union" object is read into an InitUnion that holds
 * five optional sections, each parsed by its own class, and the raw "evtelix" object is kept as it
 * is.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化基本信息
 */
public class InitBean {

    /**
     * Always set on a returned bean; the sections inside it are null when their key is absent or
     * their text is empty.
     */
    public InitUnion union;
    /**
     * Kept as the raw JSON object, left unparsed, for callers to read.
     */
    public JSONObject evtelix;

    @Override
    public String toString() {
        return "InitBean{" +
                "union=" + union +
                ", evtelix=" + evtelix +
                '}';
    }

    /**
     * Returns null for empty input, malformed JSON, or a missing "union" object, since bean is
     * created only after "union" is read. If "evtelix" is not an object, the returned bean keeps
     * union but evtelix is null.
     */
    public static InitBean toInitBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitBean bean = null;
        try {
            JSONObject rootJsonObject = new JSONObject(result);
            JSONObject object = rootJsonObject.getJSONObject("union");
            bean = new InitBean();
            InitUnion initUnion = new InitUnion();
            // init_notice
            if (JsonUtils.hasJsonKey(object, "init_notice")) {
                initUnion.init_notice = InitNotice.toBean(object.getString("init_notice"));
            }
            // init_update
            if (JsonUtils.hasJsonKey(object, "init_update")) {
                initUnion.init_update = InitUpdate.toBean(object.getString("init_update"));
            }
            // init_h5
            if (JsonUtils.hasJsonKey(object, "init_h5")) {
                initUnion.init_h5 = InitH5.toBean(object.getString("init_h5"));
            }
            // init_tf_sdk
            if (JsonUtils.hasJsonKey(object, "init_tf_sdk")) {
                initUnion.init_tf_sdk = InitTFSdk.toBean(object.getString("init_tf_sdk"));
            }
            // init_real_name
            if (JsonUtils.hasJsonKey(object, "real_name_switch")) {
                initUnion.init_real_name_switch = InitRealNameSwitch.toBean(object.getString("real_name_switch"));
            }
            bean.union = initUnion;

            if (JsonUtils.hasJsonKey(rootJsonObject, "evtelix")) {
                bean.evtelix = rootJsonObject.getJSONObject("evtelix");
            }
        } catch (JSONException e) {
            // The exception is printed, and whatever bean was built so far is returned instead of
            // the exception being passed on.
            e.printStackTrace();
        }
        return bean;
    }

}
