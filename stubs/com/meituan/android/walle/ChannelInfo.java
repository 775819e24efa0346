// Stand-in for Walle's ChannelInfo: the channel read from the APK's signing block, with its other values.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
    private final String channel;

    /** extraInfo: the block's other values; the app reads only the channel, so they are not kept. */
    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        // Walle's own ChannelInfo keeps extraInfo and returns it from getExtraInfo.
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
