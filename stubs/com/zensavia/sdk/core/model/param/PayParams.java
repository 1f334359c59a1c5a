// Stand-in for the aggregation framework's pay request (com.zensavia.sdk.core.model.param.PayParams):
// what the game hands to the pay plug-in under the key "payParams". price is in yuan.
package com.zensavia.sdk.core.model.param;

import org.json.JSONObject;

public class PayParams {

    private String productId;
    private String productName;
    private String productDesc;
    private float price;
    private int exchangeRate;
    private String extension;
    private RoleInfoParams roleInfo;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public int getExchangeRate() { return exchangeRate; }
    public void setExchangeRate(int exchangeRate) { this.exchangeRate = exchangeRate; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public RoleInfoParams getRoleInfo() { return roleInfo; }
    public void setRoleInfo(RoleInfoParams roleInfo) { this.roleInfo = roleInfo; }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("productId", productId).put("productName", productName).put("productDesc", productDesc)
                    .put("price", price).put("exchangeRate", exchangeRate).put("extension", extension)
                    .putOpt("roleInfo", roleInfo == null ? null : roleInfo.toJSONObject());
        } catch (Exception ignored) {
        }
        return jo;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
