// Stand-in for the NetEase NERTC SDK (not served by any registry): no audio device; join/leave answer through the callbacks.
package com.netease.lava.nertc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NERtcEx {
    private static NERtcEx instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<NERtcCallbackEx> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized NERtcEx getInstance() {
        if (instance == null) instance = new NERtcEx();
        return instance;
    }

    /** Stand-in internal: the call kit's callback proxy registers here. */
    public void addCallback(NERtcCallbackEx callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(NERtcCallbackEx callback) {
        callbacks.remove(callback);
    }

    /** no audio device: no statistics are sampled, so the observer is never called */
    public void setStatsObserver(NERtcStatsObserver observer) {
    }

    public int enableAudioVolumeIndication(boolean enable, int interval) {
        return 0;
    }

    public int enableLocalAudio(boolean enable) {
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        return 0;
    }

    public int enableLocalVideo(boolean enable) {
        return 0;
    }

    public int muteLocalVideoStream(boolean mute) {
        return 0;
    }

    public int joinChannel(String token, String channelName, long uid) {
        long start = SystemClock.elapsedRealtime();
        long channelId = channelName == null ? 0 : channelName.hashCode() & 0xffffffffL;
        main.post(() -> {
            for (NERtcCallbackEx c : callbacks) c.onJoinChannel(0, channelId, SystemClock.elapsedRealtime() - start, uid);
        });
        return 0;
    }

    /** Stand-in internal: a remote user (e.g. the teacher being called) joins the channel. */
    public void remoteUserJoined(long remoteUid) {
        main.post(() -> {
            for (NERtcCallbackEx c : callbacks) c.onUserJoined(remoteUid);
        });
    }

    public int leaveChannel() {
        main.post(() -> {
            for (NERtcCallbackEx c : callbacks) c.onLeaveChannel(0);
        });
        return 0;
    }
}
