// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): the device info under another package.
package com.netease.neliveplayer.internal.device;

public class DeviceInfo extends com.netease.neliveplayer.core.device.DeviceInfo {
}
