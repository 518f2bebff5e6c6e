/*
 * Implements each NERtcStatsObserver callback as an empty method, so an observer can subclass it
 * and override only the statistics it reads.
 */
package cn.edu.pellazo.aicfe.goots.live;

import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;

/**
 * NERtc 统计回调的空实现（适配器模式）。
 * 子类只需重写需要的统计回调。
 *
 * 回调内容：
 *   onLocalAudioStats  — 本地音频统计
 *   onRemoteAudioStats — 远端音频统计
 *   onLocalVideoStats  — 本地视频统计
 *   onRemoteVideoStats — 远端视频统计
 *   onRtcStats         — 通话整体统计
 */
public class NertcStatsAdapter implements NERtcStatsObserver {
    /**
     * Statistics passed to any method left unoverridden are dropped, so a subclass that overrides
     * only some of them pays nothing for the rest.
     */
    @Override
    public void onRtcStats(NERtcStats neRtcStats) {

    }

    @Override
    public void onLocalAudioStats(NERtcAudioSendStats neRtcAudioSendStats) {

    }

    @Override
    public void onRemoteAudioStats(NERtcAudioRecvStats[] neRtcAudioRecvStats) {

    }

    @Override
    public void onLocalVideoStats(NERtcVideoSendStats neRtcVideoSendStats) {

    }

    @Override
    public void onRemoteVideoStats(NERtcVideoRecvStats[] neRtcVideoRecvStats) {

    }
}
