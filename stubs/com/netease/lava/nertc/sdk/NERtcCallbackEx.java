// Stand-in for the NetEase NERTC SDK (not served by any registry): no audio device; join/leave answer through the callbacks.
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * Declares the NERTC call-event callbacks with an empty default body each, so an implementer may
 * override only the events it needs; in the NERTC SDK these are abstract interface methods that
 * each implementer must provide itself.
 */
public interface NERtcCallbackEx {
    default void onJoinChannel(int result, long channelId, long elapsed, long uid) {}
    default void onReJoinChannel(int result, long channelId) {}
    default void onLeaveChannel(int result) {}
    default void onUserJoined(long uid) {}
    default void onUserLeave(long uid, int reason) {}
    default void onUserAudioStart(long uid) {}
    default void onUserAudioStop(long uid) {}
    default void onDisconnect(int reason) {}
    default void onClientRoleChange(int oldRole, int newRole) {}
    default void onUserVideoStart(long uid, int maxProfile) {}
    default void onUserVideoStop(long uid) {}
    default void onUserSubStreamVideoStart(long uid, int maxProfile) {}
    default void onUserSubStreamVideoStop(long uid) {}
    default void onUserAudioMute(long uid, boolean muted) {}
    default void onUserVideoMute(long uid, boolean muted) {}
    default void onUserVideoProfileUpdate(long uid, int maxProfile) {}
    default void onAudioEffectFinished(int effectId) {}
    default void onAudioMixingStateChanged(int reason) {}
    default void onAudioMixingTimestampUpdate(long timestampMs) {}
    default void onLocalAudioVolumeIndication(int volume) {}
    default void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {}
    default void onError(int code) {}
    default void onWarning(int code) {}
    default void onReconnectingStart() {}
    default void onConnectionStateChanged(int state, int reason) {}
    default void onFirstAudioDataReceived(long uid) {}
    default void onFirstAudioFrameDecoded(long uid) {}
    default void onFirstVideoDataReceived(long uid) {}
    default void onFirstVideoFrameDecoded(long uid, int width, int height) {}
    default void onConnectionTypeChanged(int newConnectionType) {}
    default void onLiveStreamState(String taskId, String pushUrl, int liveState) {}
    default void onAudioRecording(int code, String filePath) {}
    default void onRecvSEIMsg(long uid, String seiMsg) {}
    default void onAudioDeviceChanged(int selected) {}
    default void onMediaRelayStatesChange(int state, String channelName) {}
    default void onMediaRelayReceiveEvent(int event, int code, String channelName) {}
    default void onCameraFocusChanged(Rect rect) {}
    default void onCameraExposureChanged(Rect rect) {}
    default void onAudioDeviceStateChange(int deviceType, int deviceState) {}
    default void onVideoDeviceStageChange(int deviceState) {}
}
