package cn.evtelix.gamesdk.base.entity;

/**
 * One entry of the channel config array the server sends (see Utils.getChannelConfig).
 */
public class ChannelConfig {
    public String appId;
    public String appSecret;
    public String name;
    public int type;
    public int channel_id;

    @Override
    public String toString() {
        return "ChannelConfig{" +
                "appId='" + appId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", channel_id=" + channel_id +
                '}';
    }
}
