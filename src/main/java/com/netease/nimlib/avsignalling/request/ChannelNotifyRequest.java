/*
 * Builds a notify request from a SignallingRequestInfo. The constructor encodes five of its values
 * into one Property, with the flag as 1 or 0, and toPacket wraps that Property in a new Pack on
 * each call. The service type matches the other channel requests, and only the command type
 * differs.
 */
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.avsignalling.model.SignallingRequestInfo;
import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.packet.pack.Pack;
import com.netease.nimlib.push.packet.property.Property;

public class ChannelNotifyRequest extends Request {
    private Property packet;

    public ChannelNotifyRequest(SignallingRequestInfo requestInfo) {
        packet = new Property();
       packet.put(0x03, requestInfo.getChannelId());
       packet.put(0x0B, requestInfo.getAccountId());
        // 0xC is the same key as the 0x0C that ChannelPushRequest uses for custom info.
        packet.put(0xC, requestInfo.getCustomInfo());
        packet.put(0x15, requestInfo.isNeedNotify() ? 1 : 0);
       packet.put(0x14, requestInfo.getChannelExt());
    }

    @Override
    public Pack toPacket() {
        Pack message = new Pack();
        message.put(packet);
        return message;
    }

    @Override
    public byte getServiceType() {
        return 0x0F;
    }

    @Override
    public byte getCommandType() {
        return 0x07;
    }
}
