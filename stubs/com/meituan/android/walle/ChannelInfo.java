/*
 * Stand-in for Walle's com.meituan.android.walle.ChannelInfo (the channel library is served by no
 * registry). Holds the channel name of the channel block.
 */
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
