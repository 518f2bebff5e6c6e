/*
 * Runs a student's session in a live lesson: joining the lesson's IM team, tracking study time and
 * chat permission, reacting to teacher messages, and leaving. joinIMTeam asks to join the team and
 * sends a type 107 message to the teacher, and a successful send arms a 30-second join timeout.
 * Team-join notifications, certain join failure codes and every accepted text message call
 * onJoinSuccess, which cancels that timeout and starts reporting, timers and the heartbeat. A
 * single Handler carries every delayed step and exit path. leaveLive quits the team, stores the
 * duration and schedules MSG_LEAVE_LIVE, which finally calls the ExitListener.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.aicfe.goots.LivePlayerUI;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives player events through the PlayerListener overrides (onStatusChanged, onMessage,
 * onHangup); this instance is handed to the LivePlayerUI built in initLiveView.
 */
public class LivePlayerManager implements PlayerListener{
    private static final String TAG = "LivePlayerManager";
    /**
     * Carries every delayed step of the session; release sets it to null, which is why most uses
     * check it first.
     */
    @SuppressLint("HandlerLeak") private Handler handler;
    /**
     * Handler message codes: MESSAGE_LEAVE_LIVE and MESSAGE_LEAVE_LIVE_ERROR both end in
     * leaveLive, while MSG_LEAVE_LIVE is the final exit step that leaveLive itself schedules.
     */
    private static final int MESSAGE_PROGRESS = 20;
    private static final int MESSAGE_JOIN_TIME_OUT = 21;
    private static final int MESSAGE_LEAVE_LIVE = 22;
    private static final int MESSAGE_LEAVE_LIVE_ERROR = 23;
    private static final int MSG_LEAVE_LIVE = 24;
    private static final int MESSAGE_DISMISS_GROUP = 25;
    private static final int MESSAGE_TEACHER_HEART = 32;

    private ExitListener exitListener;
    /**
     * Time of the last evaluation launch; MSG_LEAVE_LIVE opens the evaluation only if more than
     * 3000 ms have passed since then.
     */
    private long lastEvaluateTime = 0;
    /**
     * Time of the last accepted leaveLive call; calls within 3 seconds of it are dropped.
     */
    private long lastLeaveTime = 0;
    private Dialog tipDialog;//提示对话框
    private Dialog networkDialog;
    private Dialog hangupDialog; //挂断对话框
    private LivePlayerUI liveView;
    /**
     * Set only at the very end of onJoinSuccess, after the teacher id check; if teacherUserId is
     * empty it stays false, so later calls run the setup steps again.
     */
    private boolean joined;
    /**
     * Drives ProgressTimerTask; created once on join and cancelled and cleared in leaveLive.
     */
    private Timer timer;
    /**
     * Seconds of study counted in 10-second steps by accumulateStudyTime.
     */
    private int studyDuration;
    /**
     * Set in joinIMTeam from the lesson's meeting id; used as the team session id and as the
     * userid field of outgoing CoachMessages.
     */
    private String teamId;
    private LessonInfo lessonInfo;
    private Context context;
    /**
     * Set true by status 200 from the player; once true, later status codes are ignored until a
     * type 122 message resets it.
     */
    private boolean playSucceeded;
    /**
     * Read once when the manager is created.
     */
    private String studentId = AppPreferences.getInstance().getUserId();
    /**
     * True when the server reports this lesson as not yet scored; it decides whether the
     * evaluation opens on exit and which exit text is shown, and a kick-off clears it.
     */
    private boolean needScore = false;
    private List<IMMessage> messages = new ArrayList<>();

    /**
     * Gates outgoing chat in onMessage; starts false and is changed only by incoming message types
     * 110, 103, 104 and 122.
     */
    private boolean canChat = false;
    private String teacherUserId;
    /**
     * Milliseconds of the join; 0 means not joined, and leaveLive then skips saving the elapsed
     * time.
     */
    private long joinTime;

    /**
     * Uses the locally cached team and subtracts the student, never going below 1: 5 members give
     * 4, while 0 or 1 members are raised to 2 and give 1, as does a null team.
     */
    public int getOtherMemberCount() {
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        return team != null ? Math.max(2, team.getMemberCount()) - 1 : 1;
    }

    /**
     * Builds the Handler before the other fields are set; a no-argument Handler binds to the
     * looper of the constructing thread, so it must be created on a thread with a looper.
     */
    public LivePlayerManager(View root, Context context, LessonInfo lessonInfo, ExitListener exitListener) {
        joinTime = 0;
        studyDuration = 0;
        handler = new Handler(){
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MESSAGE_PROGRESS:
                        accumulateStudyTime();
                        break;
                    // Join timeout, armed 30 s after the 107 request was sent and not cancelled by
                    // onJoinSuccess: shows an exit dialog and also schedules a forced leave 3 s
                    // later.
                    case MESSAGE_JOIN_TIME_OUT:
                        LogUtils.errorWithFunction(TAG, "handleMessage ", "MESSAGE_JOIN_TIME_OUT ");
                        hideLoading();
                        if (tipDialog != null){
                            tipDialog.dismiss();
                            tipDialog = null;
                        }
                        tipDialog = DialogUtils.createOneExitDialogWithButton(LivePlayerManager.this.context, "无法加入课程，请重试！", context.getResources().getString(R.string.service_holiday_ok), new View.OnClickListener(){
                            @SuppressLint("HandlerLeak")
                            @Override
                            public void onClick(View v){
                                // Clicking clears all pending messages, including that forced
                                // leave, then exits directly without going through leaveLive.
                                if (handler != null){
                                    handler.removeCallbacksAndMessages(null);
                                }
                                LogUtils.errorWithFunction(TAG,"handleMessage ","MESSAGE_JOIN_TIME_OUT exit.uiExit");
                                LivePlayerManager.this.exitListener.onExit();
                            }
                        });
                        if (handler != null) {
                            LogUtils.errorWithFunction(TAG, "handleMessage ", "MESSAGE_JOIN_TIME_OUT sendMessage MESSAGE_LEAVE_LIVE_ERROR");
                            handler.sendEmptyMessageDelayed(MESSAGE_LEAVE_LIVE_ERROR, 3 * 1000);
                        }
                        break;
                    case MESSAGE_LEAVE_LIVE:
                        LogUtils.errorWithFunction(TAG, "handleMessage ", "MESSAGE_LEAVE_LIVE leaveLive");
                        leaveLive();
                        break;
                    case MESSAGE_LEAVE_LIVE_ERROR:
                        LogUtils.errorWithFunction(TAG, "handleMessage ", "MESSAGE_LEAVE_LIVE_ERROR leaveLive");
                        leaveLive();
                        break;
                    // Final exit step, posted 1 s after leaveLive; the 3000 ms check keeps the
                    // evaluation screen from opening twice when this step runs twice in quick
                    // succession.
                    case MSG_LEAVE_LIVE:
                        //离开教室，该方法来执行
                        if (needScore && System.currentTimeMillis() - lastEvaluateTime > 3000) {
                            lastEvaluateTime = System.currentTimeMillis();
                            Evaluate2Activity.startLessonEvaluate(LivePlayerManager.this.context, lessonInfo);
                        }
                        LogUtils.errorWithFunction(TAG, "handleMessage ", "MSG_LEAVE_LIVE exit.uiExit");
                        LivePlayerManager.this.exitListener.onExit();
                        break;
                    // Posted 4 s after a DismissTeam notification, so the lesson-end dialog
                    // follows the 3-second notice shown on receipt.
                    case MESSAGE_DISMISS_GROUP:
                        hideLoading();
                        //直播课程的结束
                        showLessonEndedTip();
                        break;
                    // Clears any duplicate tick first; startHeartbeat then queues exactly one next
                    // tick.
                    case MESSAGE_TEACHER_HEART:
                        handler.removeMessages(MESSAGE_TEACHER_HEART);
                        startHeartbeat();
                        break;
                }
            }
        };
        this.context = context;
        this.lessonInfo = lessonInfo;
        this.exitListener = exitListener;
        initLiveView(root, context, lessonInfo);
    }

    /**
     * Requests the full chat history (chat_id 0, show_all 1); a null body or a network failure
     * falls back to loadChatHistoryOnly, which sends the same request once more.
     */
    private void fetchChatHistory() {
        if (lessonInfo == null) {
            return;
        }
        // The login parameter map is extended with the lesson keys for this request.
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonChatList(params).enqueue(new Callback<LiveChatBean>(){
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                LiveChatBean body = response.body();
                if (body != null) {
                    mergeChatHistory(body);
                } else {
                    loadChatHistoryOnly();
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
                loadChatHistoryOnly();
            }
        });
    }

    /**
     * Drops from the server list the entries that match a message already shown, then passes the
     * rest to the UI. Only the first minCount server positions are checked, with minCount fixed
     * before any removal; after a removal i steps back so the item that moved into that slot is
     * checked too. Example: server [a,b,c], shown [a,b], minCount 2: a is removed, then b is
     * removed at the same index, c has no match and i reaches 1, so [c] is passed on.
     */
    private void mergeChatHistory(LiveChatBean response) {
        if (response == null) {
            return;
        }
        List<LiveChatInfo> chatList = response.getChat_list();
        if (chatList == null || chatList.isEmpty()) {
            return;
        }
        if (liveView == null) {
            return;
        }
        int minCount = Math.min(liveView.getChatMessages().size(), chatList.size());
        for (int i = 0; i < minCount && i < chatList.size(); i++) {
            for (LiveChatInfo chat : liveView.getChatMessages()) {
                if (chat.same(chatList.get(i))) {
                    chatList.remove(i);
                    i--;
                    break;
                }
            }
        }
        liveView.setChatMessages(chatList);
    }

    /**
     * A lesson without teacherbrief leaves teacherUserId null, which later makes onJoinSuccess
     * stop before sending the enter message. The title is the lesson name, plus two spaces and the
     * teacher's real name when known. Chat input starts disabled because canChat is false.
     */
    private void initLiveView(View root, Context context, LessonInfo lessonInfo) {
        GuideTeacherInfo guideTeacherInfo;
        teacherUserId = lessonInfo.getTeacherbrief() == null ? null : lessonInfo.getTeacherbrief().getUser_id();
        liveView = new LivePlayerUI(root, context, this, lessonInfo.getLessonvedio_url(), lessonInfo);
        guideTeacherInfo = lessonInfo.getTeacherbrief();
        if (guideTeacherInfo == null) {
            liveView.setTitle(lessonInfo.getName());
        } else {
            liveView.setTitle(lessonInfo.getName() + "  " + guideTeacherInfo.getReal_name());
        }
        liveView.setInputEnabled(canChat);
    }


    /**
     * 判断这个课程是否已经提交过评价
     */
    private void fetchLessonScore() {
        // Any is_scored value other than 1 sets needScore. An error response or a failed call
        // leaves needScore unchanged.
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).isLessonScored(params)
                .enqueue(new Callback<LessonScoreBean>() {
                    @Override
                    public void onResponse(Call<LessonScoreBean> call, Response<LessonScoreBean> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getIs_scored() != 1) {
                                needScore = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LessonScoreBean> call, Throwable t) {
                    }
                });
    }

    /**
     * 已经进入群聊的时候调用
     */
    private void onJoinSuccess() {
        // Reached from team notifications, from join failure codes 805, 808 and 809, and from
        // every accepted text message, so the timeout is cleared before the joined guard. Then, in
        // order: score check, entry report, state 3 locally and on the server, UI timer,
        // heartbeat, and joinTime, which is overwritten on each call that gets past the guard.
        LogUtils.errorWithFunction(TAG, "joinTeamSuccess", "");
        if (handler != null) {
            handler.removeMessages(MESSAGE_JOIN_TIME_OUT);
        }
        if (this.joined) {
            return;
        }
        Toast.makeText(context, R.string.wear_headset_coach_recorded, Toast.LENGTH_LONG).show();
        fetchLessonScore();
        reportLessonEntry();
        AppPreferences.getInstance().setStudentState(3);
        updateConferenceStatus(3);
        liveView.startTimer();
        // Starts the heartbeat right away; each tick reschedules itself every 15 s.
        handler.sendEmptyMessage(MESSAGE_TEACHER_HEART);
        joinTime = System.currentTimeMillis();
        // The null check keeps a repeated call, while joined is still false, from starting a
        // second progress timer.
        if (timer == null) {
            timer = new Timer();
            // First tick after 1 s, then every 10 s; each tick adds 10 seconds to studyDuration.
            timer.schedule(new ProgressTimerTask(), 1000, 10000);
        }
        // Without a teacher id the enter message and history are skipped and joined stays false.
        if (TextUtils.isEmpty(teacherUserId)) {
            return;
        }
        sendEnterMessage();
        fetchChatHistory();
        this.joined = true;
    }

    /**
     * Reports entering the lesson; a non-success HTTP status, a missing body, a result code other
     * than 0 or a network failure each trigger a failure feedback upload.
     */
    private void reportLessonEntry() {
        if (lessonInfo == null) {
            return;
        }
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).joinLesson(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    uploadJoinFailureFeedback();
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                uploadJoinFailureFeedback();
            }
        });
    }

    /**
     * Dismisses the tip dialog without clearing the field; leaveLive dismisses it again later.
     */
    private void onLeaveClicked() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        LogUtils.errorWithFunction(TAG, "onLeave", "leaveLive");
        leaveLive();
    }

    private void loadChatHistoryOnly() {
        if (lessonInfo == null) {
            return;
        }
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("chat_id", "0");
        params.put("show_all", "1");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonChatList(params).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                LiveChatBean body = response.body();
                if (body != null) {
                    mergeChatHistory(body);
                }
            }

            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable t) {
            }
        });
    }

    /**
     * Runs on the handler's thread after each progress tick and stores the running total under
     * getLesson_id, not the getId used in requests. After three ticks the stored value is 30;
     * leaveLive later writes elapsed seconds since joinTime under the same key.
     */
    private void accumulateStudyTime() {
        studyDuration += 10;
        if (lessonInfo != null) {
            AppPreferences.getInstance().setBoundedInt(lessonInfo.getLesson_id(), studyDuration);
        }
    }

    /**
     * Mirrors a chat line to the server after the IM send succeeded; the result is ignored in both
     * callbacks.
     */
    private void sendChatToServer(final String content) {
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("message", content);
        params.put("isClass", "true");
        ServiceCreator.createBaseService(ClassroomApi.class).sendNewChat(params).enqueue(new Callback<LiveChatResult>() {
            @Override
            public void onResponse(Call<LiveChatResult> call, Response<LiveChatResult> response) {

            }

            @Override
            public void onFailure(Call<LiveChatResult> call, Throwable t) {

            }
        });
    }

    /**
     * 发送消息给老师
     */
    private void sendCoachMessage(final int type, final String content) {
        // Sends a JSON CoachMessage point-to-point to the teacher, with the team id carried in the
        // userid field.
        CoachMessage coachMessage = new CoachMessage();
        coachMessage.setType(type);
        coachMessage.setFromid(studentId);
        coachMessage.setUserid(teamId);
        coachMessage.setIm_type("2");
        coachMessage.setName(AppPreferences.getInstance().getRealName());
        coachMessage.setRole("STUDENT");
        coachMessage.setMessage(content);
        LogUtils.errorWithJson(TAG, "sendMessageToTeacher", "coachMessage :", coachMessage);
        IMMessage imMessage = MessageBuilder.createTextMessage(this.teacherUserId, SessionTypeEnum.P2P, GsonUtils.toJson(coachMessage));
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Only a successfully sent join request (107) arms the 30-second join timeout; if
                // that send fails it is only logged and no timeout is armed.
                if (107 == type) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MESSAGE_JOIN_TIME_OUT, 30 * 1000);
                    }
                }
                LogUtils.errorWithFunction(TAG, "sendMessageToTeacher onSuccess", content + "成功" + GsonUtils.toJson(AppPreferences.getInstance().buildSimpleUserInfo("", 107)));
            }

            @Override
            public void onFailed(int i) {
                LogUtils.errorWithFunction(TAG, "sendMessageToTeacher onFailed", content + "失败" + " code=" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.errorWithTrace(TAG, "sendMessageToTeacher onException", content + "异常:", throwable);
            }
        });

    }

    /**
     * 发送进入消息
     */
    private void sendEnterMessage() {
        // Announces the student to the teacher, using the payload built by buildImUserInfo; it is
        // sent again when a lesson restarts (type 122).
        IMMessage imMessage = MessageBuilder.createTextMessage(this.teacherUserId, SessionTypeEnum.P2P, GsonUtils.toJson(AppPreferences.getInstance().buildImUserInfo("", true)));
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.debug("进入发送成功 ");
            }

            @Override
            public void onFailed(int i) {
                LogUtils.debug("进入发送失败 code is " + i);
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.debug("进入发送异常 " + throwable.getMessage());
            }
        });
    }

    /**
     * The text gains an evaluation reminder when needScore is set. A leave is scheduled 1.5 s
     * later whether or not the button is pressed. Pressing it clears all pending messages first,
     * so the scheduled leave does not also run, and then leaves at once.
     */
    private void showLessonEndedTip() {
        String text = "直播课已结束";
        if (needScore) {
            text += "，请及时评价";
        }
        if (tipDialog != null){
            tipDialog.dismiss();
            tipDialog = null;
        }
        tipDialog = DialogUtils.createOneExitDialogWithButton(context, text, context.getResources().getString(R.string.service_holiday_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                LogUtils.errorWithFunction(TAG, "showTipDialog onClick", "onLeave");
                onLeaveClicked();
            }
        });
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_LEAVE_LIVE, 1500);
        }

    }

    /**
     * Reports state 3 on join and 1 on leave; it builds a fresh map rather than the login
     * parameters, and ignores the response.
     */
    private void updateConferenceStatus(int status) {
        Map<String, String> params = new HashMap<>();
        params.put("student_id", AppPreferences.getInstance().getUserId() + "");
        params.put("conference_status", status + "");
        ServiceCreator.createBaseService(ClassroomApi.class).reportConferenceStatus(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The platform field is "Android;" followed by device model, system version and app version,
     * joined with semicolons.
     */
    private void uploadJoinFailureFeedback() {
        Map params = AppPreferences.getInstance().getLoginParams();
        params.put("module", "34");
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        params.put("platform", "Android;" + DeviceUtils.getDeviceModel() + ";" + DeviceUtils.getSystemVersion() + ";"
                + AppInfoUtils.getAppVersion(MyApplication.appContext));
        params.put("description", "加入互动课堂失败");
        LogUtils.errorTagged("uploadFeedbacks", "uploadFeedbacks: " + GsonUtils.toJson(params));
        ServiceCreator.createBaseService(ClassroomApi.class).sendFeedback(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {

                    }
                });
    }

    /**
     * Shows the dialog at once. Both buttons dismiss it and forward the click to the same
     * listener, which tells them apart by view id, as onHangup does with R.id.confirm.
     */
    private Dialog createTwoButtonDialog(final Context context, String text, final View.OnClickListener clickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tv_content = (TextView) view.findViewById(R.id.content);
        if (text != null) {
            tv_content.setText(text);
        }
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * On the first call lastLeaveTime is 0, so the 3-second check passes; a second call within 3
     * seconds returns with nothing done.
     */
    public void leaveLive() {
        LogUtils.errorWithFunction(TAG,"leaveLive ","");
        if (System.currentTimeMillis() - lastLeaveTime <= 3 * 1000) {
            return;
        }
        lastLeaveTime = System.currentTimeMillis();
        AppPreferences.getInstance().setStudentState(1);
        updateConferenceStatus(1);
        // Quits the team and notifies the teacher with type 108.
        quitIMTeam();
        if (timer != null){
            timer.cancel(); // 结束后关闭定时器
            timer.purge();
            timer = null;
        }
        // Stores elapsed whole seconds: joined 95,000 ms ago gives 95. A session that never joined
        // (joinTime 0) skips this.
        if (joinTime != 0) {
            AppPreferences.getInstance().setBoundedInt(lessonInfo.getLesson_id(), (int) ((System.currentTimeMillis() - joinTime) / 1000));
        }
        liveView.stop();
        if (tipDialog != null){
            tipDialog.dismiss();
        }
        // The actual exit happens 1 s later through MSG_LEAVE_LIVE.
        handler.sendEmptyMessageDelayed(MSG_LEAVE_LIVE, 1000);
    }

    /**
     * The network dialog is built once and reused: it is shown on each disconnect and dismissed on
     * reconnect. Its button exits directly without leaveLive.
     */
    public void onNetworkStatusChanged(boolean connected) {
        if (connected) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        } else {
            if (networkDialog == null) {
                networkDialog = DialogUtils.createOneExitDialogWithButton(context, "您的网络异常，正在重连，请稍后...", "现在就退出课堂", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.errorWithFunction(TAG,"netConnectedStatus ","net error exit.uiExit");
                        LivePlayerManager.this.exitListener.onExit();
                    }
                });
            }
            networkDialog.show();
        }
    }

    /**
     * Releases the UI, closes dialogs and removes every message code before clearing the handler;
     * ProgressTimerTask checks handler for null, so ticks after this post nothing.
     */
    public void release(){
        if (liveView != null) {
            liveView.release();
        }
        if (hangupDialog != null) {
            hangupDialog.dismiss();
            hangupDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (handler != null) {
            handler.removeMessages(MESSAGE_TEACHER_HEART);
            handler.removeMessages(MESSAGE_DISMISS_GROUP);
            handler.removeMessages(MSG_LEAVE_LIVE);
            handler.removeMessages(MESSAGE_LEAVE_LIVE);
            handler.removeMessages(MESSAGE_JOIN_TIME_OUT);
            handler.removeMessages(MESSAGE_PROGRESS);
            handler.removeMessages(MESSAGE_LEAVE_LIVE_ERROR);
            handler = null;
        }
    }



    /**
     * A batch is split into single-message recursive calls, so the rest of the method always
     * handles exactly one message.
     */
    public void onReceiveMessages(List<IMMessage> messages) {
        LogUtils.debug("课程中 收到im消息 ");
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messages.size() > 1) {
            for (IMMessage item : messages) {
                onReceiveMessages(Collections.singletonList(item));
            }
            return;
        }
        IMMessage msg = messages.get(0);
        MsgTypeEnum msgType = msg.getMsgType();
        LogUtils.debug("message.getContent() =" + msg.getContent());
        // Notifications are handled without checking their session id: InviteMember and
        // PassTeamApply count as a successful join, and DismissTeam shows a 3-second notice before
        // the lesson-end step 4 s later. Errors, such as an attachment of another type, are caught
        // and printed.
        if (msgType == MsgTypeEnum.notification) {
            try{
                //系统消息
                NotificationAttachment notificationAttachment = (NotificationAttachment) msg.getAttachment();
                LogUtils.debug("notificationAttachment.getType()=" + notificationAttachment.getType());
                switch (notificationAttachment.getType()) {
                    case InviteMember:
                    case PassTeamApply:
                        onJoinSuccess();
                        break;
                    case DismissTeam:
                        //直播课程结束了
                        MessageUtils.showDialog(context, 17, R.string.course_end_to_rest, 3000);
                        LogUtils.errorWithFunction(TAG, "onReceiveMessage", "MsgTypeEnum.notification DismissTeam sendMessage MSG_DISMISS_GROUP");
                        handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_GROUP, 4000);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }

        if(msgType != MsgTypeEnum.text){
            return;
        }
        LogUtils.debug("message content is "+msg.getContent());

        // Team messages must belong to the current team, and any other session must be the
        // teacher's.
        if (msg.getSessionType() == SessionTypeEnum.Team) {
            if (!TextUtils.equals(teamId, msg.getSessionId())) {
                LogUtils.errorTagged("LiveManager", "不是当前群的消息呢 id is " + msg.getSessionId());
                return;
            }
        } else {
            //点对点消息
            if (!TextUtils.equals(teacherUserId, msg.getSessionId())) {
                LogUtils.errorTagged("LiveManager", "不是当前老师发的消息呢 id is " + msg.getSessionId());
                return;
            }
        }
        // Any accepted text message counts as proof of membership.
        onJoinSuccess();
        // Content is parsed as a CoachMessage; a null result stops here.
        CoachMessage coachMessage = GsonUtils.fromJson(msg.getContent(), CoachMessage.class);
        if (coachMessage == null) {
            return;
        }
        switch (coachMessage.getType()) {
            // Kick-off aimed at this user: the lesson is recorded as kicked, needScore is cleared
            // so no evaluation opens on exit, and the student leaves.
            case 105:
                if (TextUtils.equals(coachMessage.getUserid(), AppPreferences.getInstance().getUserId())) {
                    MessageUtils.showToast(R.string.live_kickoff);
                    AppPreferences.getInstance().addKickoffLive(lessonInfo.getId() + "");
                    needScore = false;
                    LogUtils.errorWithFunction(TAG, "onReceiveMessage", "CoachConstants.TYPE_TICKOFF leaveLive");
                    leaveLive();
                }
                break;
            // Per-user chat permission: permit 1 allows chat, any other value forbids it.
            case 110:
                if (TextUtils.equals(coachMessage.getUserid(), AppPreferences.getInstance().getUserId())) {
                    canChat = coachMessage.getPermit() == 1;
                    liveView.setInputEnabled(canChat);
                    if (canChat) {
                        MessageUtils.showToast(R.string.live_you_can_chat);
                    } else {
                        MessageUtils.showToast(R.string.live_you_can_not_chat);
                    }
                }
                break;
            // Chat is switched off for everyone; it acts only on a change, so repeats show no
            // toast.
            case 103:
                if (!canChat) {
                    break;
                }
                canChat = false;
                MessageUtils.showToast(R.string.live_cannot_chat);
                liveView.setInputEnabled(false);
                break;
            // Chat is switched on for everyone, again acting only on a change.
            case 104:
                if (canChat) {
                    break;
                }
                canChat = true;
                MessageUtils.showToast(R.string.live_can_chat);
                liveView.setInputEnabled(true);
                break;
            // Shows a chat line from another member; is_announce equal to 1 marks it as a
            // bulletin.
            case 50:
                LiveChatInfo liveChatInfo = new LiveChatInfo();
                liveChatInfo.setLesson_id(lessonInfo.getId());
                liveChatInfo.setMessage(coachMessage.getMessage());
                liveChatInfo.setName(coachMessage.getName());
                liveChatInfo.setRole(coachMessage.getRole());
                liveChatInfo.setUser_id(coachMessage.getFromid());
                liveChatInfo.setBulletin(coachMessage.getIs_announce() == 1);
                liveView.addChatMessage(liveChatInfo);
                break;
            // Lesson restart: the student is announced again and chat is enabled. playSucceeded is
            // reset so errors from the new playback show the error dialog again.
            case 122:
                //重新开始上课
                sendEnterMessage();
                canChat = true;
                liveView.setInputEnabled(true);
                playSucceeded = false;
                liveView.startPlayer();
                break;
            default:
                break;
        }
    }




    /**
     * APP切换到后台的时候调用
     */
    public void onPause() {
        if (liveView != null) {
            liveView.pause();
        }
    }

    public void onResume() {
        if (liveView != null) {
            liveView.resume();
        }
    }

    /**
     * Delegates to the UI's stopPlayback; called before the join-timeout and lesson-ended dialogs
     * appear.
     */
    public void hideLoading() {
        if (liveView != null) {
            liveView.stopPlayback();
        }

    }

    /**
     * Refreshes the member count, then queues the next tick in 15 s only if none is pending.
     */
    public void startHeartbeat() {
        if (liveView != null) {
            liveView.setOtherMemberCount(getOtherMemberCount());
        }
        if (!handler.hasMessages(MESSAGE_TEACHER_HEART)) {
            handler.sendEmptyMessageDelayed(MESSAGE_TEACHER_HEART, 15 * 1000);
        }
    }

    /**
     * Code 200 marks playback as started. Any other code seen before a success shows an error
     * dialog and forces a leave 3 s later. After a success, every code is ignored.
     */
    @Override
    public void onStatusChanged(int what, int state) {
        LogUtils.errorWithFunction(TAG,"errorLeave","code=" + what);
        if (what == 200) {//播放成功
            playSucceeded = true;
            return;
        }
        if (playSucceeded) {
            return;
        }
        if (tipDialog != null){
            tipDialog.dismiss();
            tipDialog = null;
        }
        // Both the button and the forced leave call leaveLive; its 3-second debounce drops
        // whichever call comes second within that window.
        tipDialog = DialogUtils.createOneExitDialogWithButton(context, "播放错误，错误码：" + what + "，请重试", context.getResources().getString(R.string.service_holiday_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.errorWithFunction(TAG,"errorLeave onClick","leaveLive");
                leaveLive();
            }
        });
        if (handler != null) {
            LogUtils.errorWithFunction(TAG,"errorLeave ","MESSAGE_JOIN_TIME_OUT sendMessage MESSAGE_LEAVE_LIVE_ERROR");
            handler.sendEmptyMessageDelayed(MESSAGE_LEAVE_LIVE_ERROR,3 * 1000);
        }
    }

    /**
     * Sends the student's chat line to the team as a type 50 CoachMessage. The line is added to
     * the local chat and mirrored to the server only after the IM send succeeds; failures are only
     * logged.
     */
    @Override
    public void onMessage(final String content) {
        if (!canChat) {
            MessageUtils.showToast(R.string.live_cannot_chat);
            return;
        }
        CoachMessage coachMessage = new CoachMessage();
        coachMessage.setType(50);
        coachMessage.setFromid(studentId);
        coachMessage.setUserid(teamId);
        coachMessage.setIm_type("2");
        coachMessage.setName(AppPreferences.getInstance().getRealName());
        coachMessage.setRole("STUDENT");
        coachMessage.setMessage(content);
        IMMessage imMessage = MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, GsonUtils.toJson(coachMessage));
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LiveChatInfo liveChatInfo = new LiveChatInfo();
                liveChatInfo.setMessage(content);
                liveChatInfo.setName(AppPreferences.getInstance().getRealName());
                liveChatInfo.setRole("STUDENT");
                liveChatInfo.setLesson_id(lessonInfo.getId());
                liveChatInfo.setUser_id(studentId);
                liveView.addChatMessage(liveChatInfo);
                sendChatToServer(content);
                LogUtils.debug("发送成功");
            }

            @Override
            public void onFailed(int i) {
                LogUtils.debug("发送失败code = " + i);
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.debug("发送出错 = " + throwable);
            }
        });
    }

    /**
     * The text depends on needScore at the moment of the call.
     */
    @Override
    public void onHangup() {
        /**
         * 如果没有评分，内容要弹跳不一样
         */
        String text = !needScore ? " 确认退出课程吗？" : " 确认退出课程吗？如果确认退出需要对课程进行评价，评价一旦生成则不可更改。";

        // Built once; on reuse only the text is refreshed, since needScore may have changed. Only
        // the confirm button leaves, while cancel just closes the dialog.
        if (hangupDialog == null) {
            hangupDialog = createTwoButtonDialog(context, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.confirm) {
                        LogUtils.errorWithFunction(TAG,"hangupLive onClick","leaveLive");
                        leaveLive();
                    }
                }
            });
        } else {
            TextView tvContent = (TextView) hangupDialog.findViewById(R.id.content);
            if (tvContent != null) {
                tvContent.setText(text);
            }
            hangupDialog.show();
        }
    }

    /**
     * Without lesson data or a meeting id the screen exits at once. Otherwise it applies to join
     * the team, and failure codes 808, 809 and 805 are treated as a successful join while any
     * other code exits.
     */
    public void joinIMTeam() {
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getMeeting_id())) {
            LogUtils.errorWithFunction(TAG, "applyJoinIMTeam", "lessonInfo == null || TextUtils.isEmpty(lessonInfo.getMeeting_id()) exit.uiExit");
            MessageUtils.showToast(R.string.join_live_error);
            exitListener.onExit();
            return;
        }

        teamId = lessonInfo.getMeeting_id();
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                LogUtils.errorWithJson(TAG, "applyJoinIMTeam", "onSuccess team:", team);
            }

            @Override
            public void onFailed(int code) {
                LogUtils.errorWithFunction(TAG, "applyJoinIMTeam", "onFailed code=" + code);
                switch(code){
                    case 809:
                    case 808:
                        LogUtils.debug("已经在群里了哦" + code);
                        onJoinSuccess();
                        break;
                    case 805:
                        LogUtils.debug("群类型有误 code:" + code);
                        onJoinSuccess();
                        break;
                    default:
                        LogUtils.debug("加群失败 code = " + code);
                        MessageUtils.showToast(R.string.join_live_error);
                        LogUtils.errorWithFunction(TAG, "applyJoinIMTeam ", "onFailed exit.uiExit");
                        exitListener.onExit();
                        break;
                }
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.errorWithTrace(TAG, "applyJoinIMTeam", "onException :", throwable);
                MessageUtils.showToast(R.string.join_live_error);
                LogUtils.errorWithFunction(TAG, "applyJoinIMTeam ", "onException exit.uiExit");
                exitListener.onExit();
            }
        });

        // Sent right after the apply call without waiting for its result; a successful send arms
        // the join timeout that onJoinSuccess cancels.
        sendCoachMessage(107, "申请加入IM群");
    }

    /**
     * Quits the team and tells the teacher with type 108; both results are only logged.
     */
    public void quitIMTeam() {
        NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.debug("退出群成功");
            }

            @Override
            public void onFailed(int i) {
                LogUtils.debug("退出群失败code is " + i);
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtils.debug("退出群出错 is " + throwable.getMessage());
            }
        });
        sendCoachMessage(108, "退出IM群");
    }

    /**
     * Runs on the Timer's thread and only posts MESSAGE_PROGRESS, so accumulateStudyTime runs on
     * the handler's thread.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (handler != null) {
                Message msg = new Message();
                msg.what = MESSAGE_PROGRESS;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Called to close the live screen: from MSG_LEAVE_LIVE, the join-timeout and network dialogs,
     * and join failures.
     */
    public interface ExitListener{
        void onExit();
    }
}
