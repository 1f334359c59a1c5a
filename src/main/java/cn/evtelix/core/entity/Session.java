/*
 * Mutable record of one login, filled through setters and copied field by field by SessionUtils;
 * reset clears every field so the same object can stand for a logged-out state.
 */
package cn.evtelix.core.entity;

/**
 * 一次登录的本地记录：用户id、账号、密码、token。由 SessionUtils 保存在设备上。
 */
public class Session {
    private String userId;
    private String username;
    private String password;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 退出登录时清空当前 session */
    public void reset() {
        userId = null;
        username = null;
        password = null;
        token = null;
    }

    @Override
    public String toString() {
        // The password is left out of this text, so logging a Session prints only userId, username
        // and token.
        return "Session{userId='" + userId + "', username='" + username + "', token='" + token + "'}";
    }
}
