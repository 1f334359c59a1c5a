// Stand-in for the aggregation framework's role report (com.zensavia.sdk.core.model.param.RoleInfoParams):
// what the game hands to submitRoleInfo under the key "roleInfoParams".
package com.zensavia.sdk.core.model.param;

import org.json.JSONObject;

public class RoleInfoParams {

    /** dataType values. */
    public static final int TYPE_ENTER_GAME = 1;
    public static final int TYPE_CREATE_ROLE = 2;
    public static final int TYPE_LEVEL_UP = 3;

    private int dataType;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private int roleVip;
    private long roleBalance;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getRoleVip() { return roleVip; }
    public void setRoleVip(int roleVip) { this.roleVip = roleVip; }
    public long getRoleBalance() { return roleBalance; }
    public void setRoleBalance(long roleBalance) { this.roleBalance = roleBalance; }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("dataType", dataType).put("roleId", roleId).put("roleName", roleName)
                    .put("roleLevel", roleLevel).put("serverId", serverId).put("serverName", serverName)
                    .put("roleVip", roleVip).put("roleBalance", roleBalance);
        } catch (Exception ignored) {
        }
        return jo;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
