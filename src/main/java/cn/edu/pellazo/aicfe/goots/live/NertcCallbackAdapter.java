/*
 * Implements every NERtcCallbackEx callback as an empty method, so a listener can subclass it and
 * override only the events it needs. Any callback left unoverridden is received and discarded
 * without side effects.
 */
package cn.edu.pellazo.aicfe.goots.live;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * NERtc 回调的空实现（适配器模式）。
 * 不关心的回调可以不实现，子类只需重写需要的方法。
 */
public class NertcCallbackAdapter implements NERtcCallbackEx {
    /**
     * The base ignores the join result code, success or failure alike; a subclass that needs to
     * know whether joining worked overrides this.
     */
    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long userId) {

    }

    @Override
    public void onReJoinChannel(int result, long channelId) {

    }

    @Override
    public void onLeaveChannel(int result) {

    }

    @Override
    public void onUserJoined(long uid) {

    }

    /**
     * Remote departures, with their reason code, are dropped unless a subclass overrides this.
     */
    @Override
    public void onUserLeave(long uid, int reason) {

    }

    @Override
    public void onUserAudioStart(long uid) {

    }

    @Override
    public void onUserAudioStop(long uid) {

    }

    /**
     * Since every body here is empty, an override need not call super.
     */
    @Override
    public void onDisconnect(int reason) {

    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {

    }

    @Override
    public void onUserVideoStart(long uid, int maxProfile) {

    }

    @Override
    public void onUserVideoStop(long uid) {

    }

    @Override
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {

    }

    @Override
    public void onUserSubStreamVideoStop(long uid) {

    }

    @Override
    public void onUserAudioMute(long uid, boolean mute) {

    }

    @Override
    public void onUserVideoMute(long uid, boolean mute) {

    }

    @Override
    public void onUserVideoProfileUpdate(long uid, int maxProfile) {

    }

    @Override
    public void onAudioEffectFinished(int effectId) {

    }

    @Override
    public void onAudioMixingStateChanged(int reason) {

    }

    @Override
    public void onAudioMixingTimestampUpdate(long timestampMs) {

    }

    @Override
    public void onLocalAudioVolumeIndication(int volume) {

    }

    @Override
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume) {

    }

    /**
     * Error and warning codes are discarded by default; a listener that must react to them
     * overrides these two methods.
     */
    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onWarning(int warningCode) {

    }

    @Override
    public void onReconnectingStart() {

    }

    /**
     * Connection state changes arrive here with a reason code and are likewise ignored by the
     * base.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }

    @Override
    public void onFirstAudioDataReceived(long uid) {

    }

    @Override
    public void onFirstAudioFrameDecoded(long uid) {

    }

    @Override
    public void onFirstVideoDataReceived(long uid) {

    }

    @Override
    public void onFirstVideoFrameDecoded(long uid, int width, int height) {

    }

    @Override
    public void onConnectionTypeChanged(int newConnectionType) {

    }

    @Override
    public void onLiveStreamState(String taskId, String liveStreamUrl, int state) {

    }

    @Override
    public void onAudioRecording(int resultCode, String filePath) {

    }

    @Override
    public void onRecvSEIMsg(long userId, String message) {

    }

    @Override
    public void onAudioDeviceChanged(int selectedDevice) {

    }

    @Override
    public void onMediaRelayStatesChange(int state, String channelName) {

    }

    @Override
    public void onMediaRelayReceiveEvent(int event, int fromChannelId, String channelName) {

    }

    @Override
    public void onCameraFocusChanged(Rect focusRect) {

    }

    @Override
    public void onCameraExposureChanged(Rect exposureRect) {

    }

    @Override
    public void onAudioDeviceStateChange(int deviceType, int deviceState) {

    }

    @Override
    public void onVideoDeviceStageChange(int state) {

    }
}
