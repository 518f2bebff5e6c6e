// Stand-in for the NetEase NELivePlayer SDK (not served by any registry): player proxy settings (none are read).
package com.netease.neliveplayer.proxy.config;

public class NEPlayerConfig {
}
