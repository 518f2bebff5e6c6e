// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): device id (per process) and current network kind.
package com.netease.neliveplayer.core.device;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private final String deviceId = UUID.randomUUID().toString();

    public static DeviceInfo getInstance() { return INSTANCE; }

    public String getDeviceId() { return deviceId; }

    public String getNetworkType() {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (n.isUp() && !n.isLoopback()) return n.getName().startsWith("wlan") || n.getName().startsWith("eth") ? "wifi" : "mobile";
            }
        } catch (Exception ignored) {
        }
        return "none";
    }
}
