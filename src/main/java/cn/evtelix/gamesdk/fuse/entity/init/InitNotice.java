/*
 * Parses a notice from JSON text. Each field is copied only when its key exists, so missing
 * strings stay null and missing counts stay 0.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
public class InitNotice {

    public String notice_id;

    public String title;

    public String content;

    public String url;

    //通知弹窗，公告显示次数
    public int show_count;

    //是否拦截登录
    public int is_intercept_login;

    public static InitNotice toBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitNotice bean = null;
        try {
            JSONObject object = new JSONObject(result);
            // The bean exists once the text parses, so a later failure still returns it partly
            // filled. For example, {"title":"A","show_count":"x"} gives title "A" and show_count
            // 0, and is_intercept_login is never read because the exception skips the remaining
            // steps.
            bean = new InitNotice();
            // notice_id
            if (JsonUtils.hasJsonKey(object, "notice_id")) {
                bean.notice_id = object.getString("notice_id");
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
            // show_count
            if (JsonUtils.hasJsonKey(object, "show_count")) {
                bean.show_count = object.getInt("show_count");
            }
            // is_intercept_login
            if (JsonUtils.hasJsonKey(object, "is_intercept_login")) {
                bean.is_intercept_login = object.getInt("is_intercept_login");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "InitNotice{" +
                "notice_id='" + notice_id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", show_count=" + show_count +
                ", is_intercept_login=" + is_intercept_login +
                '}';
    }

}
