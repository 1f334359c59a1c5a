/*
 * Parses the H5 game-center config from JSON text into a bean that holds only game_url.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【游戏中心】 H5小游戏配置
 */
public class InitH5 {

    public String game_url;

    public static InitH5 toBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitH5 bean = null;
        try {
            JSONObject object = new JSONObject(result);
            // The bean is created after parsing succeeds. Malformed JSON gives null, while a valid
            // object without "game_url" gives a bean whose game_url is null.
            bean = new InitH5();
            if (JsonUtils.hasJsonKey(object, "game_url")) {
                bean.game_url = object.getString("game_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "InitH5{" +
                "game_url='" + game_url + '\'' +
                '}';
    }

}
