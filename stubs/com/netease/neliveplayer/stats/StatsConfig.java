// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): statistics report settings.
package com.netease.neliveplayer.stats;

import com.netease.neliveplayer.sdk.NELivePlayer;

public class StatsConfig {
    public int bufferSize = 10;
    public boolean disabled;
    public String address, userId;
    public NELivePlayer.OnDataUploadListener callback;
}
