/*
 * Holds one purchase in plain mutable fields, with a getter and a setter for each and no checks,
 * so any field stays null or zero until it is set. The fields the game supplies (user, server,
 * role, product and the cp values) are passed on unchanged with the order. The fields filled in
 * later share the same object, so one instance carries a purchase from the game's request through
 * to the channel's payment. toString prints only user, server, role, amount, rate, product and the
 * two order ids. It leaves out names, price, signature, notify URLs and callback data.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * One purchase as the game hands it to the fuse layer. amount is in cents; rate is the game
 * currency per yuan. orderId, channelNotifyUrl and payInside are filled in from the union server's
 * order reply, sdkCallbackInfo from the order id before the channel pays.
 */
public class GameChargeInfo {
    private String userId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    /**
     * Worked example with the units above: an amount of 600 cents is 6 yuan, and at a rate of 10
     * that buys 60 units of game currency.
     */
    private int amount;
    private int rate;
    /**
     * price is a string kept beside the integer amount, and nothing in this class keeps the two in
     * step.
     */
    private String price;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The cp fields are the game's own order id, notify URL, callback data and signature, stored
     * as given; nothing here computes or verifies cpSign.
     */
    private String cpOrderId;
    private String cpNotifyUrl;
    private String cpCallbackInfo;
    private String cpSign;
    /**
     * Stays null until it is set from the order reply, so toString prints orderId='null' before
     * then.
     */
    private String orderId;
    private String channelNotifyUrl;
    private String payInside;
    /**
     * Left null until it is set; the class does not derive it from orderId itself.
     */
    private String sdkCallbackInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpNotifyUrl() {
        return cpNotifyUrl;
    }

    public void setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
    }

    public String getCpCallbackInfo() {
        return cpCallbackInfo;
    }

    public void setCpCallbackInfo(String cpCallbackInfo) {
        this.cpCallbackInfo = cpCallbackInfo;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannelNotifyUrl() {
        return channelNotifyUrl;
    }

    public void setChannelNotifyUrl(String channelNotifyUrl) {
        this.channelNotifyUrl = channelNotifyUrl;
    }

    public String getPayInside() {
        return payInside;
    }

    public void setPayInside(String payInside) {
        this.payInside = payInside;
    }

    public String getSdkCallbackInfo() {
        return sdkCallbackInfo;
    }

    public void setSdkCallbackInfo(String sdkCallbackInfo) {
        this.sdkCallbackInfo = sdkCallbackInfo;
    }

    /**
     * Keeps the log line short and leaves out the signature, URLs and callback strings.
     */
    @Override
    public String toString() {
        return "GameChargeInfo{" +
                "userId='" + userId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", amount=" + amount +
                ", rate=" + rate +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
