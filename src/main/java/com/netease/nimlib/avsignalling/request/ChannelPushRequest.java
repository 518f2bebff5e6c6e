/*
 * Builds the invite offline-push request from a SignallingRequestInfo. The five base entries
 * always go into the Property, and the four push entries are added only when a push config is
 * present. The packet therefore holds five or nine entries. toPacket wraps the prebuilt Property
 * in a new Pack on each call.
 */
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.avsignalling.model.SignallingRequestInfo;
import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.packet.pack.Pack;
import com.netease.nimlib.push.packet.property.Property;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;

/**
 * description：邀请离线推送请求
 */
public class ChannelPushRequest extends Request {
    private Property packet;

    public ChannelPushRequest(SignallingRequestInfo requestInfo) {
        packet = new Property();
       packet.put(0x03, requestInfo.getChannelId());
       packet.put(0x0B, requestInfo.getAccountId());
       packet.put(0x0C, requestInfo.getCustomInfo());
       packet.put(0x14, requestInfo.getChannelExt());
       packet.put(0x15, requestInfo.isNeedNotify() ? 1 : 0);

        SignallingPushConfig pushConfig = requestInfo.getPushConfig();
        // With no config, the push entries are left out entirely rather than sent as defaults.
        if (pushConfig != null) {
           // needPush is sent as the integer 1 or 0, like the notify flag.
           packet.put(0x0D, pushConfig.needPush() ? 1 : 0);
           packet.put(0x0E, pushConfig.getPushTitle());
           packet.put(0x0F, pushConfig.getPushContent());
           packet.put(0x10, pushConfig.getPushPayload());
        }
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
        return 0x06;
    }
}
