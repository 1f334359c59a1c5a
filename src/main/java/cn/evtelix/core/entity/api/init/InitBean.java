/*
 * Turns the init JSON string into a bean. The three nested config objects are read as strings and
 * handed to InitRegister, InitGM and InitBuoy, which parse them again. The two agreement URLs are
 * copied as they are. A key that is absent leaves its field null.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitBean {

    public InitRegister initRegister;
    public String privacyNoticeUrl;
    public String serviceAgreementUrl;
    public InitGM initGM;
    public InitBuoy initBuoy;
    
    public static InitBean toBean(String json) {
        // Empty or null input returns null. Malformed JSON also returns null, because the parse
        // throws before the bean is created.
        if (TextUtils.isEmpty(json)) return null;
        // 解析出错时返回已解析的部分
        InitBean mBean = null;
        try {
            JSONObject jo = new JSONObject(json);
            mBean = new InitBean();
            // getString on an object value returns its JSON text, and the nested toBean parses
            // that text again.
            if (JsonUtils.hasJsonKey(jo, "register_cfg")) {
                mBean.initRegister = InitRegister.toBean(jo.getString("register_cfg"));
            }
            if (JsonUtils.hasJsonKey(jo, "privacy_notice_url")) { // 用户隐私协议
                mBean.privacyNoticeUrl = jo.getString("privacy_notice_url");
            }
            if (JsonUtils.hasJsonKey(jo, "service_agreement_url")) { // 用户服务协议
                mBean.serviceAgreementUrl = jo.getString("service_agreement_url");
            }
            if (JsonUtils.hasJsonKey(jo, "gm_cfg")) { // GM 相关配置数据
                mBean.initGM = InitGM.toBean(jo.getString("gm_cfg"));
            }
            if (JsonUtils.hasJsonKey(jo, "buoy_cfg")) { // 浮标相关配置数据
                mBean.initBuoy = InitBuoy.toBean(jo.getString("buoy_cfg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mBean;
    }
}
