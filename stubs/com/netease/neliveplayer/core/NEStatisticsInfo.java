// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): one statistics sample of the player.
package com.netease.neliveplayer.core;

import java.util.ArrayList;

public class NEStatisticsInfo {
    public int videoReceiveBitRate, videoReceiveFrameRate, videoDecodeFrameRate, videoPlayFrameRate, audioReceiveBitrate, blockCount, flushBuffer, bsContent;
    public long decodeTime, ptsDiff, displayTimeDiff, timeDelay, videoCacheDuration, videoCacheBytes, videoCachePackets, audioCacheDuration, audioCacheBytes, audioCachePackets;
    public float avPtsDiff;
    public int videoWidth, videoHeight;
    public ArrayList<Long> blockDuration = new ArrayList<>();

    public ArrayList<Long> getBlockDuration() { return blockDuration; }
}
