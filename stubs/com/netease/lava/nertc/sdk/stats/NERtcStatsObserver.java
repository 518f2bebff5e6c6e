// Stand-in for the NetEase NERTC SDK (not served by any registry): no audio device; join/leave answer through the callbacks.
package com.netease.lava.nertc.sdk.stats;

public interface NERtcStatsObserver {
    void onRtcStats(NERtcStats stats);

    void onLocalAudioStats(NERtcAudioSendStats stats);

    void onRemoteAudioStats(NERtcAudioRecvStats[] stats);

    void onLocalVideoStats(NERtcVideoSendStats stats);

    void onRemoteVideoStats(NERtcVideoRecvStats[] stats);

    default void onNetworkQuality(NERtcNetworkQualityInfo[] stats) {
    }
}
