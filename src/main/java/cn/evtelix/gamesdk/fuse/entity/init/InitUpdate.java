/*
 * Parses the version-update config from JSON text. Each field is set only when its key is present,
 * and any fields not yet read keep their defaults when parsing fails.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新配置
 */
public class InitUpdate {

    /**
     * Read with getString, so a numeric id such as 12 in the JSON becomes "12".
     */
    public String update_id; //当前版本id

    public int is_update;  //是否更新

    public String title;  //标题

    public String content;  //日志描述

    public String url;  //下载地址

    /**
     * Stays 0 when "model" is absent or a failure happens before it is read.
     */
    public int model = 0;// 启动方式

    public static InitUpdate toBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitUpdate bean = null;
        try {
            JSONObject object = new JSONObject(result);
            // Created only after the text parses, so malformed input returns null, and a failure
            // inside the object returns the fields read up to that point.
            bean = new InitUpdate();
            // update_id
            if (JsonUtils.hasJsonKey(object, "update_id")) {
                bean.update_id = object.getString("update_id");
            }
            // is_update
            if (JsonUtils.hasJsonKey(object, "is_update")) {
                bean.is_update = object.getInt("is_update");
            }
            // title
            if (JsonUtils.hasJsonKey(object, "title")) {
                bean.title = object.getString("title");
            }
            // content
            if (JsonUtils.hasJsonKey(object, "content")) {
                bean.content = object.getString("content");
            }
            // url
            if (JsonUtils.hasJsonKey(object, "url")) {
                bean.url = object.getString("url");
            }
            // model
            if (JsonUtils.hasJsonKey(object, "model")) {
                bean.model = object.getInt("model");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "InitUpdate{" +
                "update_id='" + update_id + '\'' +
                ", is_update=" + is_update +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", model=" + model +
                '}';
    }

}
