// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

public interface SignallingEvent {
    ChannelBaseInfo getChannelBaseInfo();

    String getCustomInfo();

    SignallingEventType getEventType();

    String getFromAccountId();

    long getTime();
}
