// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.biz.request;

import com.netease.nimlib.push.packet.pack.Pack;

public abstract class Request {
    public abstract Pack toPacket();

    public abstract byte getServiceType();

    public abstract byte getCommandType();
}
