// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.push.packet.pack;

import com.netease.nimlib.push.packet.property.Property;
import java.util.ArrayList;
import java.util.List;

public class Pack {
    private final List<Property> properties = new ArrayList<>();

    public void put(Property property) {
        properties.add(property);
    }
}
