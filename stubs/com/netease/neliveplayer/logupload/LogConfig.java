// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): log upload settings.
package com.netease.neliveplayer.logupload;

public class LogConfig {
    public boolean enabled;
    public String logDir, productId, channel, bizType, thirdUserId, url;
    public int maxFileCount, uploadDelaySeconds;
}
