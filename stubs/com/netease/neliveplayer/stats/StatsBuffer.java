// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): a fixed-size buffer of statistics samples.
package com.netease.neliveplayer.stats;

import java.util.ArrayList;

public class StatsBuffer {
    public final int bufferSizeLimit;
    public int cursor;
    public final ArrayList<String> blocks = new ArrayList<>();
    public final long[] createTime, decodeTimes, ptsDiff, displayTimeDiff, timeDelay, videoCacheDuration, videoCacheBytes,
            videoCachePackets, audioCacheDuration, audioCacheBytes, audioCachePackets;
    public final int[] videoReceiveBitrates, videoReceiveFrameRates, videoDecodeFrameRates, videoPlayFrameRates,
            audioReceiveBitrates, blockCount, flushingTimes, bsContents;
    public final float[] avPtsDiff;
    public final String[] resolutions;

    public StatsBuffer(int size) {
        bufferSizeLimit = size;
        createTime = new long[size]; decodeTimes = new long[size]; ptsDiff = new long[size]; displayTimeDiff = new long[size];
        timeDelay = new long[size]; videoCacheDuration = new long[size]; videoCacheBytes = new long[size];
        videoCachePackets = new long[size]; audioCacheDuration = new long[size]; audioCacheBytes = new long[size];
        audioCachePackets = new long[size];
        videoReceiveBitrates = new int[size]; videoReceiveFrameRates = new int[size]; videoDecodeFrameRates = new int[size];
        videoPlayFrameRates = new int[size]; audioReceiveBitrates = new int[size]; blockCount = new int[size];
        flushingTimes = new int[size]; bsContents = new int[size];
        avPtsDiff = new float[size];
        resolutions = new String[size];
    }
}
