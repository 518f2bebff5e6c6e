/*
 * Joins a live audio session in two stages: joinLive applies to the IM team, and the RTC channel
 * is joined only after that succeeds or fails with code 808, 809 or 805. The user enters RTC muted
 * with video off. Any other failure shows a toast and calls notifyFinish on the LiveUi. The teamId
 * saved by joinLive is shared by exitGroup and getOtherMemberCount, so joinLive must run before
 * them. leaveLive stops the UI timer and leaves the RTC channel at most once.
 */
package cn.edu.pellazo.aicfe.goots.live;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.Singleton;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 音频直播管理类：加入/离开IM群和RTC频道
 */
public class LiveAudioManager {

    private LiveUi liveCallback;
    private String teamId;
    /**
     * Set by the first leaveLive call, so any later call returns before stopping the timer or
     * leaving the channel again.
     */
    private boolean leaving = false;
    private String rtcToken = null;

    public LiveAudioManager(Context context, LiveUi liveCallback) {
        this.liveCallback = liveCallback;
        Singleton.getInstance().setEnabled(true);
    }

    private void joinRtcChannel(String roomId) {
        LogUtils.debug("LiveAudioManager", "joinRtcChannel", "roomName:" + roomId);
        // Falls back to 0 when the stored user id is null or not numeric, for example "abc", and
        // the channel join still goes ahead.
        long userId = 0;
        try {
            LogUtils.debug("LiveAudioManager", "joinRtcChannel", "SPUtils.getInstance().getUserId():" + AppPreferences.getInstance().getUserId());
            userId = Long.parseLong(AppPreferences.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Audio capture is enabled but the outgoing stream is muted and video is off, so the user
        // joins as a silent listener.
        NERtcEx.getInstance().enableLocalAudio(true);
        NERtcEx.getInstance().muteLocalAudioStream(true);
        NERtcEx.getInstance().enableLocalVideo(false);
        NERtcEx.getInstance().muteLocalVideoStream(true);
        NERtcEx.getInstance().joinChannel(rtcToken, roomId, userId);
        // Asks the SDK for audio volume reports every 200 ms.
        NERtcEx.getInstance().enableAudioVolumeIndication(true, 200);
    }

    /**
     * The flag is inverted: on=true unmutes the local stream and on=false mutes it.
     */
    public void muteAudio(boolean on) {
        NERtcEx.getInstance().muteLocalAudioStream(!on);
    }

    /**
     * Quits only the IM team; the RTC channel is left separately through leaveLive.
     */
    public void quit() {
        exitGroup();
    }

    /**
     * 退出群聊
     */
    public void exitGroup() {
        LogUtils.debug("LiveAudioManager", "exitGroup", "");
        // Uses the teamId stored by joinLive; every outcome is only logged, so a failed quit is
        // not reported to the caller.
        NIMClient.getService(TeamService.class).quitTeam(teamId)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        LogUtils.debug("退出群成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtils.debug("退出群失败code is " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtils.debug("退出群出错 is " + exception.getMessage());
                    }
                });
    }

    public int getOtherMemberCount() {
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        if (team != null) {
            // Returns the member count minus the current user, with a floor of 1: a team of 5
            // gives 4, and a team of 0 or 1 gives max(2, n) - 1 = 1.
            return Math.max(2, team.getMemberCount()) - 1;
        } else {
            // A team missing from the local query result is also reported as 1 other member.
            return 1;
        }
    }

    /**
     * 加入直播
     */
    public void joinLive(final String roomId, String id, String token) {
        // teamId is stored before the request, so exitGroup can target it even if the join fails.
        teamId = id;
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null)
                .setCallback(new RequestCallback<Team>() {
                    @Override
                    public void onSuccess(Team param) {
                        // The RTC channel is joined only after the IM team join succeeds.
                        joinRtcChannel(roomId);
                        LogUtils.debug("直播 加入IM群 applyJoinTeam onSuccess->" + param.getId());
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtils.debug("直播 加入IM群 applyJoinTeam onException->" + exception.getMessage());
                        LogUtils.exception("LiveAudioManager", "joinLive onException", exception);
                        MessageUtils.showToast(R.string.join_live_error);
                        LogUtils.debug("LiveAudioManager finish onException");
                        // An exception ends the live screen through the UI callback after the
                        // error toast.
                        liveCallback.notifyFinish();
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtils.debug("直播 加入IM群 applyJoinTeam onFailed->" + code);
                        // 809/808: 已在群中或申请已成功，805: 群类型错误，均继续加入RTC
                        if (code == 809 || code == 808) {
                            joinRtcChannel(roomId);
                            LogUtils.debug("LiveAudioManager", "joinLive onFailed", "code == ResponseCode.RES_TEAM_APPLY_SUCCESS || code ==  ResponseCode.RES_TEAM_ALREADY_IN to join rtc");
                        } else if (code == 805) {
                            LogUtils.debug("LiveAudioManager", "joinLive onFailed", "code == ResponseCode.RES_TEAM_ERR_TYPE to join rtc");
                            joinRtcChannel(roomId);
                        } else if (code == 806) {
                            MessageUtils.showToast(R.string.course_member_max);//人数已达上限
                            LogUtils.debug("LiveAudioManager finish 人数已达上限");
                            liveCallback.notifyFinish();
                        } else {
                            // Any code not handled above shows the generic join error and closes
                            // the live screen.
                            MessageUtils.showToast(R.string.join_live_error);
                            LogUtils.debug("LiveAudioManager finish failed code=" + code);
                            liveCallback.notifyFinish();
                        }
                    }
                });
    }

    public void leaveLive() {
        LogUtils.debug("LiveAudioManager", "leaveLive", "");
        if (leaving) {
            return;
        }
        // The timer started in onJoinSuccess is stopped before the RTC channel is left.
        liveCallback.stopTimer();
        NERtcEx.getInstance().leaveChannel();
        leaving = true;
    }

    public void onJoinSuccess() {
        LogUtils.debug("LiveAudioManager", "onJoinSuccess", "");
        // Passing false keeps the local stream muted, so the user stays silent while the live
        // timer starts.
        muteAudio(false);
        liveCallback.startTimer();
    }
}
