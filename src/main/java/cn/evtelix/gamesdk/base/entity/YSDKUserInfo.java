/*
 * Holds user credentials as public string fields. payToken and accessToken start as empty strings
 * while the other fields start null, so toString prints null for any of those left unset.
 */
package cn.evtelix.gamesdk.base.entity;

public class YSDKUserInfo {
    /** 支付票据 */
    public String payToken = "";
    /** pf key */
    public String pfKey;
    /** pf 值 */
    public String pf;
    /** 用户认证通过后生成的 token */
    public String accessToken = "";
    /** 用户的 openid */
    public String openId;
    /** 登录类型 */
    public String loginType;
    /** 区 Id */
    public String zoneId;

    @Override
    public String toString() {
        return "YSDKUserInfo{" +
                "payToken='" + payToken + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", pf='" + pf + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", openId='" + openId + '\'' +
                ", loginType='" + loginType + '\'' +
                ", zoneId='" + zoneId + '\'' +
                '}';
    }
}
