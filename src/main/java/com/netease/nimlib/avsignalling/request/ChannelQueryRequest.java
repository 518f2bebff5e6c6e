/*
 * Builds the channel query that DelayChannelTask sends. Only the channel id is stored, and
 * toPacket builds a fresh one-entry Property from it on every call.
 */
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.packet.pack.Pack;
import com.netease.nimlib.push.packet.property.Property;

/**
 * description：房间查询服务
 */
public class ChannelQueryRequest extends Request {
    private String channelId;

    public ChannelQueryRequest(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public Pack toPacket() {
        Property packet = new Property();
       packet.put(0x03, channelId);

        Pack message = new Pack();
        message.put(packet);
        return message;
    }

    /**
     * Lets callers that hold the request read back which channel was queried.
     */
    public String getChannelId() {
        return channelId;
    }

    @Override
    public byte getServiceType() {
        return 0x0F;
    }

    @Override
    public byte getCommandType() {
        return 0x02;
    }
}
