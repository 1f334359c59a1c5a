// Stand-in for the aggregation framework's login result (com.zensavia.sdk.core.model.result.UserInfo):
// the user the framework accepted from a channel's channelLogin request.
package com.zensavia.sdk.core.model.result;

import org.json.JSONObject;

public class UserInfo {

    private final String userId;
    private final String token;
    private final String channel;
    private final String site;

    public UserInfo(String userId, String token, String channel, String site) {
        this.userId = userId;
        this.token = token;
        this.channel = channel;
        this.site = site;
    }

    public String getUserId() { return userId; }
    public String getChannel() { return channel; }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId).put("token", token).put("channel", channel).put("site", site);
        } catch (Exception ignored) {
        }
        return jo.toString();
    }
}
