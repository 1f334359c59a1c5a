/*
 * Holds one app update record as public fields and turns part of it into a JSON string with
 * renamed keys, leaving is_update, title and content out.
 */
package cn.evtelix.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * application update mode.
 */
public class AppUpdate {
    public String last_app_version;
    public String url;
    public int is_update;
    public int model;
    public int update_id;
    public String title;
    public String content;

    /**
     * Reads the fields of bean, not of this object, so a.toJson(b) describes b. The four fields go
     * out as update_url, old_game_version, update_type and task_id. A JSONException leaves the
     * result null.
     */
    public String toJson(AppUpdate bean){
        String jsonData = null;
        JSONObject json = new JSONObject();
        try {
            json.put("update_url",bean.url);
            json.put("old_game_version",bean.last_app_version);
            json.put("update_type",bean.model);
            json.put("task_id",bean.update_id);

            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    @Override
    public String toString() {
        return "AppUpdate{" +
                "last_app_version='" + last_app_version + '\'' +
                ", url='" + url + '\'' +
                ", is_update=" + is_update +
                ", model=" + model +
                ", update_id=" + update_id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
