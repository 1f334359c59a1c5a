/*
 * Holds one role report in plain mutable fields, with a getter and a setter for each and no
 * checks. Apart from reportType, every field is a String, including levels and balance, so the
 * game's text passes through without being parsed. reportType is an int that starts at 0, which
 * reads as a create report until the fuse layer sets it.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * Role data the game reports. reportType is set by the fuse layer: 0 create, 1 login, 2 upgrade.
 */
public class GameRoleInfo {
    /**
     * Defaults to 0, so a report whose type was never set counts as a create.
     */
    private int reportType;
    private String userId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String balance;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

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

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Leaves serverName, vipLevel and balance out of the log line.
     */
    @Override
    public String toString() {
        return "GameRoleInfo{" +
                "reportType=" + reportType +
                ", userId='" + userId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                '}';
    }
}
