/*
 * Builds a leave-channel request. The constructor encodes the channel id, the notify flag and the
 * custom ext into one Property. toPacket wraps that same Property in a new Pack on each call. The
 * service type is shared with the other channel requests, and the command type tells them apart.
 */
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.packet.pack.Pack;
import com.netease.nimlib.push.packet.property.Property;

/**
 * description：离开房间请求
 */
public class ChannelLeaveRequest extends Request {
    private Property packet;
    private String channelId;

    public ChannelLeaveRequest(String channelId, boolean needNotify, String customExt) {
        this.channelId = channelId;

        packet = new Property();
       packet.put(0x03, channelId);
       packet.put(0x15, needNotify ? 1 : 0);
       // customExt goes under the key that the notify and push requests use for channelExt.
       packet.put(0x14, customExt);
    }

    @Override
    public Pack toPacket() {
        Pack message = new Pack();
        message.put(packet);
        return message;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public byte getServiceType() {
        return 0x0F;
    }

    @Override
    public byte getCommandType() {
        return 0x05;
    }
}
