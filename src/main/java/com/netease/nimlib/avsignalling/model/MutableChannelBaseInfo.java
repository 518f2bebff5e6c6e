/*
 * Subclass of ChannelBaseInfo that adds setters writing the inherited fields directly. Code in
 * this package can fill in a channel description field by field and then hand it on wherever a
 * ChannelBaseInfo is expected. The setters do no checks, so null or any timestamp value is stored
 * as given.
 */
package com.netease.nimlib.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelStatus;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

/**
 * description：可变的房间基础数据结构体，用于构造实体用
 */
public class MutableChannelBaseInfo extends ChannelBaseInfo {

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelExt(String channelExt) {
        this.channelExt = channelExt;
    }

    public void setCreatorAccountId(String creatorAccountId) {
        this.creatorAccountId = creatorAccountId;
    }

    public void setType(ChannelType type) {
        this.type = type;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setChannelStatus(ChannelStatus status) {
        this.channelStatus = status;
    }
}
