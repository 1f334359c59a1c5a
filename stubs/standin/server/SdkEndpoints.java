/*
 * Stand-in for the SDK's servers (see StandInServer): the endpoints, their rules and the in-memory
 * state (platform accounts, tokens, SMS codes, union users, orders), and the key the pay page's parameters
 * are read with. Every public call holds the lock.
 */
package standin.server;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class SdkEndpoints {

    // Answer codes. 0 = success.
    static final int OK = 0;
    static final int BAD_PARAMS = 1001;       // missing or malformed parameter
    static final int WRONG_PASSWORD = 1002;   // unknown account or wrong password
    static final int WRONG_CODE = 1003;       // wrong, expired or already used SMS code
    static final int BAD_TOKEN = 1004;        // unknown or logged-out token
    static final int ACCOUNT_EXISTS = 1005;
    static final int NO_USER = 1006;          // unknown user id, or no account bound to that phone
    static final int PHONE_CONFLICT = 1007;   // phone bound elsewhere / not the bound phone
    static final int BAD_ID_CARD = 1008;
    static final int NO_ORDER = 2001;
    static final int BAD_PURCHASE = 2002;
    static final int NOT_FOUND = 404;

    /** SMS code scenes, the "pos" the SDK sends: 0 login, 1 bind, 2 unbind, 3 modify password, 4 forgot password. */
    static final int POS_LOGIN = 0, POS_BIND = 1, POS_UNBIND = 2, POS_MODIFY = 3, POS_FORGET = 4;
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    private static final String SIGN_KEY = "stand-in-cp-key";

    static final class Reply {
        final int code;
        final String msg;
        final JSONObject data;

        Reply(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(JSONObject data) {
            return new Reply(OK, "success", data == null ? new JSONObject() : data);
        }

        static Reply fail(int code, String msg) {
            return new Reply(code, msg, null);
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("code", code);
                o.put("msg", msg);
                o.put("data", data == null ? JSONObject.NULL : data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
    }

    static final class Page {
        final int status;
        final String contentType;
        final String body;

        Page(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class PlatUser {
        String userId, account, password, phone;
    }

    private static final class Sms {
        String code;
        int pos;
        long expires;
    }

    private static final class UnionUser {
        String userId;
        boolean realName;
        boolean adult;
        String realNameText, idCard;
        long onlineSeconds;
        final List<JSONObject> roles = new ArrayList<JSONObject>();
    }

    private static final class Order {
        String orderId, userId, productId, productName, cpOrderId, cid, createTime;
        int amount;
        int status = 1; // 1 unpaid, 2 paid
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    private final Map<String, PlatUser> platById = new HashMap<String, PlatUser>();
    private final Map<String, PlatUser> platByAccount = new HashMap<String, PlatUser>();
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> platform user id
    private final Map<String, Sms> smsByPhone = new HashMap<String, Sms>();
    private final Map<String, UnionUser> unionByKey = new HashMap<String, UnionUser>(); // "plat:<id>" / "hw:<openId>"
    private final Map<String, UnionUser> unionById = new HashMap<String, UnionUser>();
    private final LinkedHashMap<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
    private final Map<String, Reply> failNext = new HashMap<String, Reply>();
    private int seq = 10000;

    private JSONObject initNotice, initUpdate;
    private int realNameLogin, realNamePay;
    private Integer heartbeatResume;
    private String heartbeatTips;

    SdkEndpoints(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The own login SDK's settings that union init hands on as "evtelix". */
    static JSONObject defaultEvtelix(String baseUrl) {
        try {
            JSONObject register = new JSONObject().put("account", 1).put("auto_account", 1).put("phone_code", 1);
            return new JSONObject()
                    .put("register_cfg", register)
                    .put("privacy_notice_url", baseUrl + "/page/privacy")
                    .put("service_agreement_url", baseUrl + "/page/agreement")
                    .put("gm_cfg", new JSONObject().put("gm_info", "").put("gm_url", ""))
                    .put("buoy_cfg", new JSONObject().put("is_show", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ dispatch

    Reply handle(String path, JSONObject body) {
        synchronized (lock) {
            List<JSONObject> list = received.get(path);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                received.put(path, list);
            }
            list.add(body);
            Reply forced = failNext.remove(path);
            if (forced != null) {
                return forced;
            }
            if ("/plat/v1/sdk/getDomain".equals(path)) return getDomain();
            if ("/plat/v1/sdk/login".equals(path)) return platLogin(body);
            if ("/plat/v1/sdk/getAccount".equals(path)) return getAccount();
            if ("/plat/v1/sdk/sendSmsMsg".equals(path)) return sendSms(body);
            if ("/plat/v1/sdk/registerLogin".equals(path)) return register(body);
            if ("/plat/v1/sdk/retrievePwd".equals(path)) return retrievePwd(body);
            if ("/plat/v1/sdk/changeMobile".equals(path)) return changeMobile(body);
            if ("/plat/v1/sdk/loginOut".equals(path)) return loginOut(body);
            if ("/plat/v1/sdk/channelConfig".equals(path)) return channelConfig();
            if ("/union/v1/sdk/downTime".equals(path)) return Reply.ok(null); // no downtime notice is set
            if ("/union/v1/sdk/init".equals(path)) return unionInit();
            if ("/union/v1/sdk/login".equals(path)) return unionLogin(body);
            if ("/union/v1/sdk/realName".equals(path)) return realName(body);
            if ("/union/v1/sdk/heartbeat".equals(path)) return heartbeat(body);
            if ("/union/v1/sdk/syncData".equals(path)) return syncData(body);
            if ("/cash/v1/channel/createOrder".equals(path)) return createOrder(body);
            if ("/cash/v1/channel/query".equals(path)) return queryOrder(body.optString("order_id"));
            if ("/cash/v1/channel/notify/huawei".equals(path)) return huaweiNotify(body);
            return Reply.fail(NOT_FOUND, "接口不存在: " + path);
        }
    }

    /** HTML pages and the pay page's status call (GET); null for API paths. */
    Page page(String path, Map<String, String> query) {
        synchronized (lock) {
            if ("/charge".equals(path)) return chargePage(query);
            if ("/charge/status".equals(path)) {
                return new Page(200, "application/json; charset=utf-8", queryOrder(query.get("order_id")).toJson().toString());
            }
            if ("/page/privacy".equals(path)) return html("用户隐私协议", "<p>本协议说明我们如何收集、使用和保护您的个人信息。</p>");
            if ("/page/agreement".equals(path)) return html("用户服务协议", "<p>欢迎使用游戏服务，请在使用前仔细阅读本协议。</p>");
            return null;
        }
    }

    // ================================================================ platform /plat/v1/sdk

    private Reply getDomain() {
        return Reply.ok(obj("sdkUrl", baseUrl, "payUrl", baseUrl));
    }

    private Reply channelConfig() {
        return Reply.ok(obj("channel_config", new org.json.JSONArray()));
    }

    /** type 0 account+password (the account or its bound phone), 1 phone+SMS code, 2 token. */
    private Reply platLogin(JSONObject body) {
        int type = body.optInt("type", -1);
        if (type == 0) {
            JSONObject login = body.optJSONObject("account_login");
            String account = login == null ? "" : login.optString("account");
            String password = login == null ? "" : login.optString("password");
            if (account.isEmpty() || password.isEmpty()) {
                return Reply.fail(BAD_PARAMS, "请输入账号和密码");
            }
            PlatUser user = platByAccount.get(account);
            if (user == null) {
                user = platByPhone(account);
            }
            if (user == null || !password.equals(user.password)) {
                return Reply.fail(WRONG_PASSWORD, "账号或密码错误");
            }
            return Reply.ok(loginData(user, newToken(user), false));
        }
        if (type == 1) {
            JSONObject login = body.optJSONObject("phone_login");
            String phone = login == null ? "" : login.optString("phone_number");
            String code = login == null ? "" : login.optString("verify_code");
            if (!isPhone(phone)) {
                return Reply.fail(BAD_PARAMS, "手机号格式错误");
            }
            if (!useSms(phone, POS_LOGIN, code)) {
                return Reply.fail(WRONG_CODE, "验证码错误或已过期");
            }
            PlatUser user = platByPhone(phone);
            boolean created = false;
            if (user == null) {
                user = newPlatUser(platByAccount.containsKey(phone) ? "p" + phone : phone, randomText(12));
                user.phone = phone;
                created = true;
            }
            return Reply.ok(loginData(user, newToken(user), created));
        }
        if (type == 2) {
            String token = body.optString("token");
            PlatUser user = tokens.containsKey(token) ? platById.get(tokens.get(token)) : null;
            if (user == null) {
                return Reply.fail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            return Reply.ok(loginData(user, token, false));
        }
        return Reply.fail(BAD_PARAMS, "登录类型错误");
    }

    private Reply getAccount() {
        String account;
        do {
            account = "hl" + (10000000 + random.nextInt(90000000));
        } while (platByAccount.containsKey(account));
        return Reply.ok(obj("account", account, "password", randomText(8)));
    }

    private Reply register(JSONObject body) {
        String account = body.optString("account");
        String password = body.optString("password");
        if (account.length() < 4 || account.length() > 20 || !account.matches("[A-Za-z0-9_]+")) {
            return Reply.fail(BAD_PARAMS, "账号须为4-20位字母、数字或下划线");
        }
        if (password.length() < 6 || password.length() > 20) {
            return Reply.fail(BAD_PARAMS, "密码须为6-20个字符");
        }
        if (platByAccount.containsKey(account)) {
            return Reply.fail(ACCOUNT_EXISTS, "账号已存在");
        }
        PlatUser user = newPlatUser(account, password);
        return Reply.ok(loginData(user, newToken(user), true));
    }

    private Reply sendSms(JSONObject body) {
        String phone = body.optString("phone_number");
        int pos = body.optInt("pos", -1);
        if (!isPhone(phone)) {
            return Reply.fail(BAD_PARAMS, "手机号格式错误");
        }
        if (pos < POS_LOGIN || pos > POS_FORGET) {
            return Reply.fail(BAD_PARAMS, "验证码类型错误");
        }
        PlatUser owner = platByPhone(phone);
        if (pos == POS_BIND && owner != null) {
            return Reply.fail(PHONE_CONFLICT, "该手机号已绑定其他账号");
        }
        if ((pos == POS_UNBIND || pos == POS_MODIFY || pos == POS_FORGET) && owner == null) {
            return Reply.fail(NO_USER, "该手机号未绑定账号");
        }
        Sms sms = new Sms();
        sms.code = String.valueOf(100000 + random.nextInt(900000));
        sms.pos = pos;
        sms.expires = System.currentTimeMillis() + SMS_TTL_MS;
        smsByPhone.put(phone, sms);
        return Reply.ok(new JSONObject());
    }

    /** type "1" forgot password (code scene 4), "0" modify password (scene 3); the phone names the account. */
    private Reply retrievePwd(JSONObject body) {
        String type = body.optString("type");
        String phone = body.optString("phone_number");
        String code = body.optString("verify_code");
        String newPwd = body.optString("new_pwd");
        if (!"0".equals(type) && !"1".equals(type)) {
            return Reply.fail(BAD_PARAMS, "类型错误");
        }
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            return Reply.fail(BAD_PARAMS, "密码须为6-20个字符");
        }
        PlatUser user = platByPhone(phone);
        if (user == null) {
            return Reply.fail(NO_USER, "该手机号未绑定账号");
        }
        if (!useSms(phone, "1".equals(type) ? POS_FORGET : POS_MODIFY, code)) {
            return Reply.fail(WRONG_CODE, "验证码错误或已过期");
        }
        user.password = newPwd;
        return Reply.ok(new JSONObject());
    }

    /** type 0 bind (code scene 1), 1 unbind (scene 2). */
    private Reply changeMobile(JSONObject body) {
        int type = body.optInt("type", -1);
        PlatUser user = platById.get(body.optString("user_id"));
        String phone = body.optString("phone_number");
        String code = body.optString("verify_code");
        if (user == null) {
            return Reply.fail(NO_USER, "用户不存在");
        }
        if (!isPhone(phone)) {
            return Reply.fail(BAD_PARAMS, "手机号格式错误");
        }
        if (type == 0) {
            if (user.phone != null) {
                return Reply.fail(PHONE_CONFLICT, "账号已绑定手机号");
            }
            if (platByPhone(phone) != null) {
                return Reply.fail(PHONE_CONFLICT, "该手机号已绑定其他账号");
            }
            if (!useSms(phone, POS_BIND, code)) {
                return Reply.fail(WRONG_CODE, "验证码错误或已过期");
            }
            user.phone = phone;
            return Reply.ok(new JSONObject());
        }
        if (type == 1) {
            if (!phone.equals(user.phone)) {
                return Reply.fail(PHONE_CONFLICT, "该手机号不是账号绑定的手机号");
            }
            if (!useSms(phone, POS_UNBIND, code)) {
                return Reply.fail(WRONG_CODE, "验证码错误或已过期");
            }
            user.phone = null;
            return Reply.ok(new JSONObject());
        }
        return Reply.fail(BAD_PARAMS, "类型错误");
    }

    private Reply loginOut(JSONObject body) {
        if (tokens.remove(body.optString("token")) == null) {
            return Reply.fail(BAD_TOKEN, "登录已失效");
        }
        return Reply.ok(new JSONObject());
    }

    // ================================================================ union /union/v1/sdk

    private Reply unionInit() {
        try {
            JSONObject union = new JSONObject();
            if (initNotice != null) union.put("init_notice", new JSONObject(initNotice.toString()));
            if (initUpdate != null) union.put("init_update", new JSONObject(initUpdate.toString()));
            union.put("init_h5", obj("game_url", ""));
            union.put("init_tf_sdk", new JSONObject().put("tf_platform_id", "0").put("active", 0)
                    .put("register", 0).put("order", 0).put("order_success", 0));
            union.put("real_name_switch", new JSONObject().put("login", realNameLogin).put("pay", realNamePay));
            JSONObject data = new JSONObject().put("union", union);
            data.put("evtelix", defaultEvtelix(baseUrl));
            return Reply.ok(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Verifies the channel's login: own SDK {token}, Huawei {openId, accessToken}. */
    private Reply unionLogin(JSONObject body) {
        JSONObject ext = body.optJSONObject("ext_channel");
        if (ext == null) {
            return Reply.fail(BAD_PARAMS, "缺少渠道登录参数");
        }
        String key;
        String token = ext.optString("token");
        if (!token.isEmpty()) {
            String platId = tokens.get(token);
            if (platId == null) {
                return Reply.fail(BAD_TOKEN, "登录校验失败，token无效");
            }
            key = "plat:" + platId;
        } else if (!ext.optString("openId").isEmpty() && !ext.optString("accessToken").isEmpty()) {
            key = "hw:" + ext.optString("openId");
        } else {
            return Reply.fail(BAD_PARAMS, "渠道登录参数错误");
        }
        UnionUser user = unionByKey.get(key);
        boolean created = user == null;
        if (created) {
            user = new UnionUser();
            user.userId = "u" + (++seq);
            unionByKey.put(key, user);
            unionById.put(user.userId, user);
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return Reply.ok(obj("user_id", user.userId,
                "has_real_name", user.realName ? 1 : 0,
                "anti_status", antiStatus(user),
                "timestamp", timestamp,
                "cp_sign", md5("user_id=" + user.userId + "&timestamp=" + timestamp + "&key=" + SIGN_KEY),
                "ext_channel_resp", "",
                "is_reg_user", created ? 1 : 0));
    }

    private Reply realName(JSONObject body) {
        UnionUser user = unionById.get(body.optString("user_id"));
        if (user == null) {
            return Reply.fail(NO_USER, "用户不存在");
        }
        String name = body.optString("real_name").trim();
        String idCard = body.optString("id_card").trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty()) {
            return Reply.fail(BAD_PARAMS, "请输入真实姓名");
        }
        if (!isIdCard(idCard)) {
            return Reply.fail(BAD_ID_CARD, "身份证号码不合法");
        }
        user.realName = true;
        user.realNameText = name;
        user.idCard = idCard;
        user.adult = isAdult(idCard);
        return Reply.ok(obj("anti_status", antiStatus(user), "tips", tips(user)));
    }

    private Reply heartbeat(JSONObject body) {
        UnionUser user = unionById.get(body.optString("user_id"));
        if (user == null) {
            return Reply.fail(NO_USER, "用户不存在");
        }
        user.onlineSeconds += Math.max(0, body.optInt("interval_time", 0));
        int resume = heartbeatResume != null ? heartbeatResume : (realNameLogin != 0 && !user.realName ? 0 : 1);
        String tips = heartbeatTips != null ? heartbeatTips : (resume == 0 ? "根据相关规定，请先完成实名认证" : tips(user));
        return Reply.ok(obj("is_resume", resume, "tips", tips));
    }

    private Reply syncData(JSONObject body) {
        UnionUser user = unionById.get(body.optString("user_id"));
        if (user == null) {
            return Reply.fail(NO_USER, "用户不存在");
        }
        user.roles.add(body);
        return Reply.ok(new JSONObject());
    }

    // ================================================================ cash /cash/v1/channel

    private Reply createOrder(JSONObject body) {
        UnionUser user = unionById.get(body.optString("user_id"));
        if (user == null) {
            return Reply.fail(NO_USER, "用户不存在");
        }
        int amount = body.optInt("amount", 0);
        if (amount <= 0) {
            return Reply.fail(BAD_PARAMS, "订单金额错误");
        }
        Order order = new Order();
        order.orderId = "HL" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (++seq);
        order.userId = user.userId;
        order.amount = amount;
        order.productId = body.optString("product_id");
        order.productName = body.optString("product_name");
        order.cpOrderId = body.optString("cp_order_id");
        JSONObject common = body.optJSONObject("common");
        JSONObject biz = common == null ? null : common.optJSONObject("biz");
        order.cid = biz == null ? "" : biz.optString("cid");
        order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        orders.put(order.orderId, order);
        boolean huawei = "234".equals(order.cid);
        return Reply.ok(obj("order_id", order.orderId,
                "channel_notify_url", huawei ? baseUrl + "/cash/v1/channel/notify/huawei" : "",
                "pay_inside", huawei ? "1" : "0",
                "ext_channel_resp", ""));
    }

    private Reply queryOrder(String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return Reply.fail(NO_ORDER, "订单不存在");
        }
        return Reply.ok(obj("order_id", order.orderId, "status", order.status, "amount", order.amount));
    }

    /** Huawei's purchase notice: {inAppPurchaseData (JSON text, developerPayload = order id), inAppDataSignature}. */
    private Reply huaweiNotify(JSONObject body) {
        JSONObject purchase;
        try {
            purchase = new JSONObject(body.optString("inAppPurchaseData"));
        } catch (JSONException e) {
            return Reply.fail(BAD_PURCHASE, "支付数据校验失败");
        }
        if (body.optString("inAppDataSignature").isEmpty() || purchase.optInt("purchaseState", -1) != 0) {
            return Reply.fail(BAD_PURCHASE, "支付数据校验失败");
        }
        Order order = orders.get(purchase.optString("developerPayload"));
        if (order == null) {
            return Reply.fail(NO_ORDER, "订单不存在");
        }
        // The signature can only be checked with the developer's store key, which this stand-in does not
        // hold: the notice is refused and the order stays unpaid.
        return Reply.fail(BAD_PURCHASE, "支付数据校验失败");
    }

    /** The server's RSA private key matching the SDK's RsaUtils.PUBLIC_KEY (PKCS#8 DER, Base64). */
    private static final String PAY_PAGE_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALgAAcpAdXr489sqsh6ByOPMn+sC9z7OmrVziviynH9bMOJ1PC6kk0BRXNA74xI0rT7+/rWwLBMZFH8PtgdbeMlFw9zfPZ2LYh5SBSmn657nas+F9WG5m0QbyBP4kN6xs+sqUeBIwTJn1GOS0PMhiXUu2tNiT08B5FwcE1YOb1NhAgMBAAECgYBKYNZYZ44V06Tfp3axFk2aqBDM8zn2zZWEW9yFg833PWmZYUKeqDBOA5W9Jzg3F8wgdvuHfluSrMS4SCWQ+8zq/8hz1XQjK91pkdMjf0VPghlmHd1qoLmWgyWlWDHM8U/7RAGGRM5+d0eqfUtKyaMNm4HXBOUG444ZTL5h81Ll8QJBAOgRNbbLRPoqqeIibBpMUUlX1kJTpdgJlgUWB2V9t+Q+oHv1KsVWfDSJ8nhmx+I98v9CkbWYse2bx3uq8r8ulrcCQQDK+cdMjIv52FqpqlUqlcSFNht6t5F1ONzGS50K1KNt0j89aPCrOOURy+mxGzMfnsZYavghQJGh3E4Et0DGmw6nAkEAxsc3A0RJ6R7yNUjW4A/O8MvUMywDOnG7ls+vtjdhdJhQTt1JrY7PBRHEJ22ieSAnLI6Q0MPiZGyzCjL7itcVMQJBAI91WtdPvt8ne2zPZsJieDNuup1RgQ1I00GTz7sH7zp/jxLoSLG71KtvZAw5HTkMD0QO1rEp4cR04O+UVcQJc6ECQFiDEpLTaPIQ6ZBMTh17YMXYa6Jk9GUFR2QXzRtIIBkvzQjlFLdwTOIxbvsKPXBVt73GlnOcC2w4twui1gVnyPo=";

    /**
     * The pay page for the order that p/ts name (RequestEvtelix.getPayPageUrl: ts = RSA of a one-time AES
     * key, p = AES of {"order_id",...}). It stays unpaid; when the order is marked paid it calls
     * window.evtelix.jsCallback('{"status":0}'), the bridge EvtelixWebWithOutX5Activity registers;
     * "取消支付" calls jsCallback('{"status":1}').
     */
    private Page chargePage(Map<String, String> query) {
        Order order = orders.get(payPageOrderId(query.get("p"), query.get("ts")));
        if (order == null) {
            return html("收银台", "<p>订单不存在</p><button onclick=\"finish(1)\">返回游戏</button>" + BRIDGE_SCRIPT
                    + "<script>var orderId='';</script>");
        }
        String body = "<p>订单号：" + esc(order.orderId) + "</p>"
                + "<p>商品：" + esc(order.productName) + "</p>"
                + "<p>金额：¥" + (order.amount / 100) + "." + String.format(Locale.ROOT, "%02d", order.amount % 100) + "</p>"
                + "<p id=\"st\">" + (order.status == 2 ? "已支付" : "待支付") + "</p>"
                + "<button onclick=\"finish(1)\">取消支付</button>"
                + "<script>var orderId='" + esc(order.orderId) + "';</script>" + BRIDGE_SCRIPT
                + "<script>poll();</script>";
        return html("收银台", body);
    }

    /** The order id in p, read with the AES key that ts carries; null when they do not decrypt. */
    private static String payPageOrderId(String p, String ts) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PAY_PAGE_PRIVATE_KEY))));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(ts)), "AES"));
            return new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(p)), StandInServer.UTF8))
                    .getString("order_id");
        } catch (Exception e) {
            return null;
        }
    }

    /** Reports to the app's bridge and polls the order. */
    private static final String BRIDGE_SCRIPT = "<script>"
            + "function finish(s){window.evtelix.jsCallback(JSON.stringify({status:s,order_id:orderId}));}"
            + "function poll(){var x=new XMLHttpRequest();x.open('GET','/charge/status?order_id='+encodeURIComponent(orderId));"
            + "x.onload=function(){try{var r=JSON.parse(x.responseText);if(r.code==0&&r.data.status==2){"
            + "document.getElementById('st').innerText='已支付';finish(0);return;}}catch(e){}setTimeout(poll,2000);};"
            + "x.onerror=function(){setTimeout(poll,2000);};x.send();}"
            + "</script>";

    // ================================================================ test-only calls

    String smsCode(String phone) {
        synchronized (lock) {
            Sms sms = smsByPhone.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    String addUser(String account, String password) {
        synchronized (lock) {
            if (platByAccount.containsKey(account)) {
                throw new IllegalArgumentException("account exists: " + account);
            }
            return newPlatUser(account, password).userId;
        }
    }

    void bindPhoneTo(String account, String phone) {
        synchronized (lock) {
            PlatUser user = platByAccount.get(account);
            if (user == null) {
                throw new IllegalArgumentException("no account " + account);
            }
            user.phone = phone;
        }
    }

    boolean markPaid(String orderId) {
        synchronized (lock) {
            Order order = orders.get(orderId);
            if (order == null) {
                return false;
            }
            order.status = 2;
            return true;
        }
    }

    String lastOrderId() {
        synchronized (lock) {
            Order order = newestOrder();
            return order == null ? null : order.orderId;
        }
    }

    int orderStatus(String orderId) {
        synchronized (lock) {
            Order order = orders.get(orderId);
            return order == null ? 0 : order.status;
        }
    }

    void setInitNotice(JSONObject notice) {
        synchronized (lock) {
            initNotice = notice;
        }
    }

    void setInitUpdate(JSONObject update) {
        synchronized (lock) {
            initUpdate = update;
        }
    }

    void setRealNameSwitch(int login, int pay) {
        synchronized (lock) {
            realNameLogin = login;
            realNamePay = pay;
        }
    }

    void setHeartbeat(Integer isResume, String tips) {
        synchronized (lock) {
            heartbeatResume = isResume;
            heartbeatTips = tips;
        }
    }

    void failNext(String path, int code, String msg) {
        synchronized (lock) {
            failNext.put(path, Reply.fail(code, msg));
        }
    }

    List<JSONObject> requests(String path) {
        synchronized (lock) {
            return StandInServer.copyList(received.get(path));
        }
    }

    // ================================================================ helpers

    private PlatUser newPlatUser(String account, String password) {
        PlatUser user = new PlatUser();
        user.userId = String.valueOf(++seq);
        user.account = account;
        user.password = password;
        platById.put(user.userId, user);
        platByAccount.put(account, user);
        return user;
    }

    private PlatUser platByPhone(String phone) {
        for (PlatUser user : platById.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private String newToken(PlatUser user) {
        String token = randomText(32);
        tokens.put(token, user.userId);
        return token;
    }

    private JSONObject loginData(PlatUser user, String token, boolean created) {
        return obj("user_id", user.userId, "token", token,
                "is_bind", user.phone != null ? 1 : 0,
                "phone_number", user.phone != null ? user.phone : "",
                "is_reg_user", created ? 1 : 0);
    }

    /** A code is good once, for its own scene, before it expires. */
    private boolean useSms(String phone, int pos, String code) {
        Sms sms = smsByPhone.get(phone);
        if (sms == null || sms.pos != pos || !sms.code.equals(code) || System.currentTimeMillis() > sms.expires) {
            return false;
        }
        smsByPhone.remove(phone);
        return true;
    }

    private Order newestOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    /** 0 no real name yet, 1 adult, 2 minor (play time limited). */
    private static int antiStatus(UnionUser user) {
        return !user.realName ? 0 : (user.adult ? 1 : 2);
    }

    private static String tips(UnionUser user) {
        if (!user.realName) {
            return "";
        }
        return user.adult ? "实名认证成功" : "您是未成年人，游戏时间将受到限制";
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 18 characters, a real birth date, and the GB 11643 check character. */
    static boolean isIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            return birth.before(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isAdult(String id) {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -18);
        String limitText = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(limit.getTime());
        return id.substring(6, 14).compareTo(limitText) <= 0;
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandInServer.UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Page html(String title, String body) {
        return new Page(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
