// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

public class MemberUpdateEvent {
    private final ChannelFullInfo channelFullInfo;

    public MemberUpdateEvent(ChannelFullInfo channelFullInfo) {
        this.channelFullInfo = channelFullInfo;
    }
}
