// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): player session facts for the statistics report.
package com.netease.neliveplayer;

public class PlayerInfo {
    public long firstScreenTime, gslbDuration, netConnectDuration, parseStreamDuration, receiveFirstPacketDuration, firstPicRenderDuration, createTime;
    public int connectStats, playFinishReason, videoWidth, videoHeight;
    public String sessionId, sdkVersion, origPullUrl, pullUrl, cdnType;
    public boolean hardware;
}
