// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.push.packet.pack;

import com.netease.nimlib.push.packet.property.Property;

/** no link to a NIM server in-process (RequestSender only logs): a packet's properties are not kept */
public class Pack {
    public void put(Property property) {
    }
}
