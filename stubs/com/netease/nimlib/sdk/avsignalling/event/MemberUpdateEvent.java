// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

/** only logged (SignallingNotifier): what changed is not kept */
public class MemberUpdateEvent {
    public MemberUpdateEvent(ChannelFullInfo channelFullInfo) {
    }
}
