// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public class UserLeaveEvent {
    private final ChannelBaseInfo channelBaseInfo;
    private final String fromAccountId;

    public UserLeaveEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId) {
        this.channelBaseInfo = channelBaseInfo;
        this.fromAccountId = fromAccountId;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return channelBaseInfo;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }
}
