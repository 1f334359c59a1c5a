/*
 * Keeps the login result in one process-wide instance, which getInstance creates lazily with
 * double-checked locking on the class. reset clears every field, and toJsonString exports only the
 * user id, timestamp and signature.
 */
package cn.evtelix.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后返回的参数
 */
public class FuseBackLoginInfo {
    
    /** 用户标识 */
    public String userId = "";
    /** 时间戳 */
    public String timeStamp;
    /** cp 服务器签名的字符串，用于验证登录合法性 */
    public String cpSign;

    /** 是否注册用户 */
    public int isRegUser = 0;
    /** 是否已实名 */
    public int hasRealName = 0;
    /** 防沉迷状态 */
    public int antiStatus = 0;

    /** 实名提示 */
    public String realNameTips = "";
    /** 防沉迷提示 */
    public String antiTips = "";


    /** 渠道登录传递过来的参数 */
    public String extChannelResp;



    /**
     * Volatile, so a thread that sees a non-null value also sees the finished constructor's
     * writes.
     */
    private volatile static FuseBackLoginInfo mInstance = null;

    private FuseBackLoginInfo() {
    }
    public static FuseBackLoginInfo getInstance(){
        if (mInstance == null){
            synchronized (FuseBackLoginInfo.class){
                if (mInstance == null){
                    mInstance = new FuseBackLoginInfo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Strings return to empty, except extChannelResp, which returns to null; the ints return to 0.
     */
    public void reset(){
        userId = "";
        timeStamp = "";
        cpSign = "";
        isRegUser = 0;
        hasRealName = 0;
        antiStatus = 0;
        realNameTips = "";
        antiTips = "";
        extChannelResp = null;
    }

    /**
     * json 数据包含 user_id、timestamp、cp_sign 三个字段
     * @return json
     */
    public String toJsonString(){
        // Before any set or reset, timeStamp and cpSign are null, and JSONObject.put with a null
        // value drops the key. The JSON then holds only user_id, for example {"user_id":""}. After
        // reset, all three keys appear with empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",userId);
            jsonObject.put("timestamp",timeStamp);
            jsonObject.put("cp_sign",cpSign);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public String toString() {
        return "FuseBackLoginInfo{" +
                "userId='" + userId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", isRegUser=" + isRegUser +
                ", hasRealName=" + hasRealName +
                ", antiStatus=" + antiStatus +
                ", realNameTips='" + realNameTips + '\'' +
                ", antiTips='" + antiTips + '\'' +
                ", extChannelResp='" + extChannelResp + '\'' +
                '}';
    }
}
