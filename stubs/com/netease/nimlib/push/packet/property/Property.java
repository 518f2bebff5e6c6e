// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.push.packet.property;

import java.util.HashMap;
import java.util.Map;

public class Property {
    private final Map<Integer, String> tags = new HashMap<>();

    public void put(int tag, String value) {
        tags.put(tag, value);
    }

    public void put(int tag, int value) {
        tags.put(tag, String.valueOf(value));
    }
}
