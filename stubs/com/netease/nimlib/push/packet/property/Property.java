// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.push.packet.property;

/** no link to a NIM server in-process (RequestSender only logs): the tags are not kept */
public class Property {
    public void put(int tag, String value) {
    }

    public void put(int tag, int value) {
    }
}
