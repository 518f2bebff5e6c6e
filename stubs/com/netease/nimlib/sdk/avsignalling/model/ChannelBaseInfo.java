// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelStatus;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import java.io.Serializable;

public class ChannelBaseInfo implements Serializable {
    protected String channelName;
    protected String channelId;
    protected String channelExt;
    protected String creatorAccountId;
    protected ChannelType type;
    protected long expireTimestamp;
    protected long createTimestamp;
    protected ChannelStatus channelStatus;

    public String getChannelId() {
        return channelId;
    }
}
