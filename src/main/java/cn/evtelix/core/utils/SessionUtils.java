/*
 * Keeps the saved logins as one JSON array string in private SharedPreferences. Every public
 * method re-reads and parses that string, changes the list in memory and writes it back whole; the
 * methods are synchronized on the single instance so two calls in one process cannot interleave
 * their read and write.
 */
package cn.evtelix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.evtelix.core.entity.Session;

/**
 * 本地保存的登录记录：最多 5 条，最后登录的在最前面，保存在设备上（SharedPreferences）。
 */
public class SessionUtils {
    private static final String PREFS = "evtelix_core_sessions";
    private static final String KEY = "sessions";
    /**
     * The cap is enforced twice: read stops parsing after 5 entries and saveSession trims the list
     * to 5 before writing.
     */
    private static final int MAX = 5;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SessionUtils instance;

    public static SessionUtils getInstance() {
        if (instance == null) {
            synchronized (SessionUtils.class) {
                if (instance == null) {
                    instance = new SessionUtils();
                }
            }
        }
        return instance;
    }

    private SessionUtils() {
    }

    /**
     * 保存一条登录记录，放在最前面；同一账号的旧记录被替换，超过 5 条时丢弃最旧的。
     */
    public synchronized void saveSession(Context context, Session session) {
        if (context == null || session == null) {
            return;
        }
        String key = keyOf(session);
        // A record with neither username nor userId has no key and is not saved.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ArrayList<Session> list = read(context);
        // Walks backwards so a removal does not skip the next element; every duplicate of the key
        // is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key.equals(keyOf(list.get(i)))) {
                list.remove(i);
            }
        }
        list.add(0, copy(session));
        // Example: stored [A,B,C,D,E], saving B gives [B,A,C,D,E]; saving a new F gives six
        // entries and E, the last, is dropped.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        write(context, list);
    }

    /**
     * @return 最后一次保存的记录，没有时为 null
     */
    public synchronized Session getLocalLastSession(Context context) {
        ArrayList<Session> list = read(context);
        // A fresh object parsed from storage; changing it stores nothing until saveSession is
        // called.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return 最多 5 条记录，最后登录的在前；没有记录时为 null（调用方对非 null 的列表直接取 get(0)）
     */
    public synchronized ArrayList<Session> getLocalSessionLimit5(Context context) {
        ArrayList<Session> list = read(context);
        return list.isEmpty() ? null : list;
    }

    /** 删除该账号的本地记录 */
    public synchronized void deleteUserInfo(Context context, String username) {
        if (context == null || TextUtils.isEmpty(username)) {
            return;
        }
        ArrayList<Session> list = read(context);
        boolean changed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            // Matches on username only, so a record saved under its userId with an empty username
            // is not removed here.
            if (username.equals(list.get(i).getUsername())) {
                list.remove(i);
                changed = true;
            }
        }
        if (changed) {
            // Storage is rewritten only when something was removed.
            write(context, list);
        }
    }

    private static String keyOf(Session s) {
        return !TextUtils.isEmpty(s.getUsername()) ? s.getUsername() : s.getUserId();
    }

    private static Session copy(Session s) {
        Session c = new Session();
        c.setUserId(s.getUserId());
        c.setUsername(s.getUsername());
        c.setPassword(s.getPassword());
        c.setToken(s.getToken());
        return c;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ArrayList<Session> read(Context context) {
        ArrayList<Session> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        String text = prefs(context).getString(KEY, "");
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length() && list.size() < MAX; i++) {
                JSONObject o = array.getJSONObject(i);
                Session s = new Session();
                // The null fallback stands for a missing field; write leaves a key out when its
                // value is null, since org.json's put removes the mapping for null.
                s.setUserId(o.optString("user_id", null));
                s.setUsername(o.optString("username", null));
                s.setPassword(o.optString("password", null));
                s.setToken(o.optString("token", null));
                list.add(s);
            }
        } catch (JSONException e) {
            // An unparsable string yields an empty list; a bad entry midway keeps the entries
            // parsed before it.
            Logcat.e("读取本地账号失败：" + e.getMessage());
        }
        return list;
    }

    private static void write(Context context, ArrayList<Session> list) {
        JSONArray array = new JSONArray();
        try {
            for (Session s : list) {
                JSONObject o = new JSONObject();
                o.put("user_id", s.getUserId());
                o.put("username", s.getUsername());
                o.put("password", s.getPassword());
                o.put("token", s.getToken());
                array.put(o);
            }
        } catch (JSONException e) {
            Logcat.e("保存本地账号失败：" + e.getMessage());
            return;
        }
        // commit writes synchronously before returning, so a read right after sees the new list.
        prefs(context).edit().putString(KEY, array.toString()).commit();
    }
}
