/*
 * Holds the logged-in user's fields in one process-wide instance, which getInstance builds lazily
 * with double-checked locking. getBackCpInfo turns only the user id, token and new-user flag into
 * a JSON string. reset returns every field to its empty or zero default. toString prints all
 * fields, the token included.
 */
package cn.evtelix.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BackLoginInfo {
    public String userId = ""; // 游戏方用户 UID
    public String account = ""; // 账号
    public String token = ""; // token
    public int isBind = 0; // 是否绑定过手机号
    public int isRegUser = 0; // 是否新注册用户
    public String phoneNumber = ""; // 手机号
    
    private volatile static BackLoginInfo mInstance;
    public static BackLoginInfo getInstance() {
        if (mInstance == null) {
            synchronized (BackLoginInfo.class) {
                if (mInstance == null) {
                    mInstance = new BackLoginInfo();
                }
            }
        }
        return mInstance;
    }
    
    private BackLoginInfo() {
        
    }

    /**
     * Example: userId "42", token "t" and isRegUser 1 give an object with user_id "42", token "t"
     * and is_reg_user 1. account, isBind and phoneNumber are left out. If put throws, the empty
     * string is returned.
     */
    public String getBackCpInfo() {
        JSONObject loginInfoObject = new JSONObject();
        String backCpInfo = "";
        try {
            loginInfoObject.put("user_id", userId);
            loginInfoObject.put("token", token);
            loginInfoObject.put("is_reg_user", isRegUser);
            backCpInfo = loginInfoObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backCpInfo;
    }

    /**
     * Restores the same defaults the field initialisers set, so the shared instance reads as
     * logged out.
     */
    public void reset() {
        userId = "";
        account = "";
        token = "";
        isBind = 0;
        isRegUser = 0;
        phoneNumber = "";
    }

    @Override
    public String toString() {
        return "BackLoginInfo{" +
                "userId='" + userId + '\'' +
                ", account='" + account + '\'' +
                ", token='" + token + '\'' +
                ", isBind=" + isBind +
                ", isRegUser=" + isRegUser +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
