/*
 * Runs the student side of a live lesson by joining three helpers, LiveUi, LiveAudioManager and
 * LivePaintManager, which are built around one shared view and driven by instant-messaging
 * commands. The expected order is construction, then joinLive, which stores lessonInfo, teacherId
 * and teamId, then startLive, which depends on all three. Incoming IM messages from the current
 * team or teacher are parsed into CoachMessage objects and switched on their type to flip the
 * draw, voice and chat flags and the matching UI state. Leaving goes leaveLive to onLeave, then a
 * delayed main-thread message that may open the evaluation page before calling
 * ExitListener.onExit. destroy releases everything and must be the last call.
 */
package cn.edu.pellazo.aicfe.goots.live;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.callback.LiveActionListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ChatMessageSender;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives UI actions through LiveActionListener (pen, mic, chat text, hang-up) and turns each
 * into an IM message to the teacher or team, or into a local state change.
 */
public class LiveManager implements LiveActionListener {
    /**
     * Both permission flows cast this to FragmentActivity inside a try block; if the cast fails,
     * the exception is swallowed and the flow goes on without requesting the permission.
     */
    private Context context;
    /**
     * Created in the constructor and passed to both controllers, so all three objects draw on the
     * same view.
     */
    private LiveUi liveView;
    private LiveAudioManager rtcController;
    private LivePaintManager chatController;
    private ExitListener exitListener;
    /**
     * Read once at construction; cases 105 and 110 and the network-quality observer read the id
     * from AppPreferences again rather than using this copy.
     */
    private String userId;
    /**
     * 是否获得了画笔权限
     */
    private boolean drawPermission;
    /**
     * 是否获得了发言权限
     */
    private boolean voicePermission;
    /**
     * 是否获得了聊天权限
     */
    private boolean chatPermission;
    /**
     * 老师ID
     */
    private String teacherId;

    /**
     * Holds the testId argument of joinLive, not its teamId argument; it serves as the team
     * session id for group messages, chat and chatController.start.
     */
    private String teamId;
    /**
     * 是否需要评分
     */
    private boolean shouldEvaluate;

    /**
     * Kept so that showToast can reuse one Toast and replace its text instead of queueing several.
     */
    private Toast toast;
    /**
     * Built on the first hangupLive call and kept, so later calls only update its text and show it
     * again.
     */
    private Dialog hangupDialog;
    private PromptDialog loadingDialog;
    private Dialog leaveDialog;
    /**
     * Created the first time the network drops and reused for every later drop.
     */
    private Dialog networkDialog;
    private LessonInfo lessonInfo;
    /**
     * Guards sendJoinMessage so the join notice goes to the teacher once, until case 122 clears
     * it.
     */
    private boolean joinMessageSent;
    /**
     * The four codes below are the message.what values handled by handler; destroy removes all
     * four.
     */
    private static final int MSG_DISMISS_GROUP = 103;
    private static final int MSG_ON_LEAVE = 102;
    private static final int MSG_LEAVE_LIVE = 101;
    private static final int MSG_UDPATE_STATUS = 104;
    /**
     * Used with a 3000 ms window so the evaluation page opens at most once per window even if
     * MSG_LEAVE_LIVE is posted several times.
     */
    private long lastExitTime = 0;//最后一次打开评价页的时间
    /**
     * Debounces leaveLive. Example: a call at t=10000 runs and stores 10000; a call at t=12000
     * gives 2000, which is not over 3000, so it does nothing.
     */
    private long lastLeaveTime = 0;

    /**
     * Bound to the main looper, so every case below, including the UI work and the exit callback,
     * runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Evaluation opens only when fetchScoreStatus found the lesson unscored and
                // kick-off did not clear the flag; the exit callback below runs in every case.
                case MSG_LEAVE_LIVE:
                    if (shouldEvaluate) {
                        if (System.currentTimeMillis() - lastExitTime > 3000) {
                            lastExitTime = System.currentTimeMillis();
                            Evaluate2Activity.startLessonEvaluate(context, lessonInfo);
                        }
                    }
                    LogUtils.errorWithFunction("LiveManager", "handleMessage", "MSG_LEAVE_LIVE exit.uiExit()");
                    exitListener.onExit();
                    break;
                case MSG_ON_LEAVE:
                    LogUtils.errorWithFunction("LiveManager", "handleMessage", "MSG_ON_LEAVE onLeave()");
                    onLeave();
                    break;
                case MSG_DISMISS_GROUP:
                    LogUtils.errorWithFunction("LiveManager", "handleMessage", "MSG_DISMISS_GROUP leaveLive()");
                    leaveLive();
                    break;
                // Removes any pending copy first and then calls scheduleStatusUpdate, which posts
                // exactly one new copy, so the refresh repeats every 15 seconds without piling up.
                case MSG_UDPATE_STATUS:
                    handler.removeMessages(MSG_UDPATE_STATUS);
                    scheduleStatusUpdate();
                    break;
            }
        }
    };

    /**
     * lessonInfo is not stored here; it is only set in joinLive, so methods that read it depend on
     * joinLive having run.
     */
    public LiveManager(Context c, View root, ExitListener exitListener, String liveId, LessonInfo lesson) {
        userId = AppPreferences.getInstance().getUserId();
        drawPermission = false;
        voicePermission = false;
        chatPermission = false;
        shouldEvaluate = false;
        joinMessageSent = false;

        this.context = c;
        this.liveView = new LiveUi(c, root, this, liveId, lesson);
        this.rtcController = new LiveAudioManager(c, liveView);
        this.chatController = new LivePaintManager(c, liveView, liveId);
        this.exitListener = exitListener;
    }

    //当用户同意或者取消授权之后,回调该方法
    private void onRecordPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            //权限都申请通过了
            onMicClick();
        } else {
            MessageUtils.showToast("\u4e3a\u66f4\u597d\u7684\u8fdb\u884c\u76f4\u64ad\u95f4\u4e92\u52a8\uff0c\u6d77\u6dc0\u667a\u6167\u7b54\u7591\u9700\u8981\u60a8\u5728\u8bbe\u7f6e-\u5e94\u7528\u7ba1\u7406-\u6d77\u6dc0\u667a\u6167\u7b54\u7591-\u6743\u9650\u4e2d\u5f00\u542f\u9ea6\u514b\u98ce\u6743\u9650\u3002");
        }
    }


    /**
     * The teamId argument goes only to rtcController, while the teamId field takes testId.
     */
    public void joinLive(String teamId, String teacherId, String testId, LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
        this.teacherId = teacherId;
        this.teamId = testId;

        LogUtils.info("LiveManager", "joinLive", "roomName:@ teacher_id:@ teamId:@", teamId, teacherId, testId);

        LogUtils.errorWithJson("LiveManager", "joinLive", "lessonInfo:", lessonInfo);

        // Must come after lessonInfo is assigned above, because showLessonTitle dereferences it.
        showLessonTitle();

        rtcController.joinLive(teamId, testId, teacherId);

        chatController.setLesson(lessonInfo);
    }

    /**
     * The loading dialog is shown before the debounce check, so a repeated call inside 3 seconds
     * still shows it but does not repeat the teardown.
     */
    public void leaveLive() {

        LogUtils.errorWithFunction("LiveManager", "leaveLive", "");

        showLoadingDialog();

        if (System.currentTimeMillis() - lastLeaveTime > 3000) {
            lastLeaveTime = System.currentTimeMillis();
            rtcController.leaveLive();
            chatController.onLeave();
            LogUtils.errorWithFunction("LiveManager", "leaveLive", "onLeave");
            // Audio and paint sessions are stopped first; onLeave then only schedules the final
            // exit.
            onLeave();
        } else {
            //避免重复退出
            return;
        }

    }

    /**
     * The actual exit comes from MSG_LEAVE_LIVE, posted 10000 ms later, which gives the leave
     * steps above time to finish before the screen closes.
     */
    private void onLeave() {
        LogUtils.errorWithFunction("LiveManager", "onLeave", "");

        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }

        handler.sendEmptyMessageDelayed(MSG_LEAVE_LIVE, 10000);
    }

    /**
     * True dismisses the reconnect dialog if it is showing; false shows it, with a button that
     * exits right away and skips the evaluation step in the handler.
     */
    public void onNetConnectedStatus(boolean isConnected) {
        if (isConnected) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        } else {
            if (networkDialog == null) {
                networkDialog = DialogUtils.createOneExitDialogWithButton(context, "\u60a8\u7684\u7f51\u7edc\u5f02\u5e38\uff0c\u6b63\u5728\u91cd\u8fde\uff0c\u8bf7\u7a0d\u540e...", "\u73b0\u5728\u5c31\u9000\u51fa\u8bfe\u5802", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.errorWithFunction("LiveManager", "netConnectedStatus", "exit.uiExit");
                        exitListener.onExit();
                    }
                });
            }

            networkDialog.show();
        }
    }

    //开始上课
    public void startLive() {
        long now = System.currentTimeMillis();
        // Sent with no delay, so the online count is filled in at once and the 15-second refresh
        // loop starts.
        handler.sendEmptyMessage(MSG_UDPATE_STATUS);

        rtcController.onJoinSuccess();

        chatController.start(teamId);

        // 设置网络质量监听
        NERtcEx.getInstance().setStatsObserver(new NertcStatsAdapter() {
            @Override
            public void onNetworkQuality(NERtcNetworkQualityInfo[] stats) {
                try {
                    // Both ids are parsed on each callback; a non-numeric id throws, the catch
                    // below drops that whole batch, and no quality is shown.
                    long selfUid = Long.parseLong(AppPreferences.getInstance().getUserId());
                    long teacherUid = Long.parseLong(teacherId);
                    // Only two entries are used: the local user's (flag false) and the teacher's
                    // (flag true); all other members' stats are ignored.
                    for (NERtcNetworkQualityInfo stat : stats) {
                        if (selfUid == stat.userId) {
                            liveView.setNetworkQuality(stat, false);
                        } else if (teacherUid == stat.userId) {
                            liveView.setNetworkQuality(stat, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs asynchronously and may set shouldEvaluate later; if the user leaves before the
        // response, no evaluation is offered.
        fetchScoreStatus();

        verifyLessonJoin();
    }

    /**
     * Uses the same MSG_LEAVE_LIVE path as onLeave, but with a 1000 ms delay instead of 10000 ms.
     */
    public void scheduleExit() {
        handler.sendEmptyMessageDelayed(MSG_LEAVE_LIVE, 1000);
    }

    public void startMonitoring() {
        chatController.sendStatusMessage(30);
        chatController.fetchPaintsDelayed();
    }

    public void pauseLive() {
        liveView.unregisterKeyboardListener();
    }

    /**
     * Gets its result by recursion: a batch of several messages is split into single-element
     * lists, so each message passes the same type, session and parse checks alone.
     */
    public void onReceiveMessage(List<IMMessage> message) {

        LogUtils.errorToFile("\u8bfe\u7a0b\u4e2d \u6536\u5230im\u6d88\u606f ");
        if (message == null || message.isEmpty()) {
            return;
        }

        if (message.size() > 1) {
            for (IMMessage item : message) {
                onReceiveMessage(Collections.singletonList(item));
            }
            return;
        }

        IMMessage msg = message.get(0);

        MsgTypeEnum msgType = msg.getMsgType();

        LogUtils.errorToFile("message.getContent() =" + msg.getContent());

        if (msgType == MsgTypeEnum.notification) {
            try {
                // Throws if the attachment is of another class; the catch drops just this message.
                NotificationAttachment notificationAttachment = (NotificationAttachment) msg.getAttachment();
                LogUtils.errorToFile("notificationAttachment.getType()=" + notificationAttachment.getType());
                switch (notificationAttachment.getType()) {
                    case DismissTeam:
                        LogUtils.errorWithFunction("LiveManager", "onReceiveMessage", "MsgTypeEnum.notification DismissTeam");
                        // The dialog lasts 3000 ms and the leave is posted at 4000 ms, so the
                        // group-dismissal leave starts after the dialog has closed.
                        MessageUtils.showDialog(context, Gravity.CENTER, R.string.course_end_to_rest, 3_000);
                        handler.sendEmptyMessageDelayed(MSG_DISMISS_GROUP, 4_000);
                        LogUtils.errorToFile("DismissTeam leaveLive()");
                        break;
                    // Being added to the team triggers the one-time join notice to the teacher.
                    case PassTeamApply:
                    case InviteMember:
                        sendJoinMessage();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            return;
        } else if (msgType != MsgTypeEnum.text) {
            return;
        }
        LogUtils.errorToFile("\u6536\u5230\u7fa4\u6d88\u606f " + msg.getContent());
        // Team messages must come from the current team and all other sessions from the current
        // teacher; anything else is logged and dropped.
        if (msg.getSessionType() == SessionTypeEnum.Team) {
            if (!TextUtils.equals(teamId, msg.getSessionId())) {
                LogUtils.errorTagged("LiveManager", "\u4e0d\u662f\u5f53\u524d\u7fa4\u7684\u6d88\u606f\u5462 id is " + msg.getSessionId());
                return;
            }
        } else {
            if (!TextUtils.equals(teacherId, msg.getSessionId())) {
                LogUtils.errorTagged("LiveManager", "\u4e0d\u662f\u5f53\u524d\u8001\u5e08\u53d1\u7684\u6d88\u606f\u5462 id is " + msg.getSessionId());
                return;
            }
        }

        // Content that does not parse to a CoachMessage (null result) is ignored and does not
        // trigger the join notice below.
        CoachMessage contactCoach = GsonUtils.fromJson(msg.getContent(), CoachMessage.class);
        if (contactCoach == null) {
            return;
        }

        // Every accepted command tries to send the join notice; after the first send, the flag
        // makes this do nothing.
        sendJoinMessage();
        int sessionType = contactCoach.getType();
        // Cases 7, 8, 10 and 11 act only when the target id equals this user; cases 15 and 122 act
        // for everyone; 103 and 104 return early if the chat state already matches, so no
        // duplicate toast; unknown types go to chatController.
        switch (sessionType) {
            case 10://收回画笔权限
                if (userId.equals(contactCoach.getUserid())) {
                    liveView.setDrawEnabled(false);
                    drawPermission = false;
                    showToast(R.string.lose_permission_paint);
                }
                break;
            case 7://允许画笔
                if (userId.equals(contactCoach.getUserid())) {
                    //设置能够画笔
                    liveView.setDrawEnabled(true);
                    drawPermission = true;
                    showToast(R.string.get_can_draw);
                }
                break;
            case 8://允许说话
                if (userId.equals(contactCoach.getUserid())) {
                    // The permission request is asynchronous and its callback only toasts on
                    // denial, so the code after this block enables the mic without waiting for the
                    // user's answer.
                    try {
                        if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                            PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context)
                                    .permissions(Manifest.permission.RECORD_AUDIO);
                            permissionBuilder.explainReasonBeforeRequest();
                            permissionBuilder.onExplainRequestReason((scope, deniedList) ->
                                    scope.showRequestReasonDialog(deniedList, "\u4e3a\u66f4\u597d\u7684\u8fdb\u884c\u76f4\u64ad\u95f4\u4e92\u52a8\uff0c\u6d77\u6dc0\u667a\u6167\u7b54\u7591\u9700\u8981\u60a8\u5f00\u542f\u4ee5\u4e0b\u6743\u9650",
                                            "\u6211\u77e5\u9053\u4e86"));
                            permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                                if (!allGranted) {
                                    MessageUtils.showToast("\u4e3a\u66f4\u597d\u7684\u8fdb\u884c\u76f4\u64ad\u95f4\u4e92\u52a8\uff0c\u6d77\u6dc0\u667a\u6167\u7b54\u7591\u9700\u8981\u60a8\u5728\u8bbe\u7f6e-\u5e94\u7528\u7ba1\u7406-\u6d77\u6dc0\u667a\u6167\u7b54\u7591-\u6743\u9650\u4e2d\u5f00\u542f\u9ea6\u514b\u98ce\u6743\u9650\u3002");
                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                    // 允许自己说话
                    rtcController.muteAudio(true);
                    // For this grant the mic and voicePermission are set together with
                    // muteAudio(true); case 11 below reverses all three with false.
                    liveView.setMicSelected(true);
                    voicePermission = true;
                    showToast(R.string.get_can_voice);
                }
                break;
            case 11://禁止语音
                if (userId.equals(contactCoach.getUserid())) {
                    rtcController.muteAudio(false);
                    liveView.setMicSelected(false);
                    voicePermission = false;
                    showToast(R.string.lose_permission_voice);
                }
                break;
            case 105://踢下线
                //是否踢自己下线
                if (TextUtils.equals(contactCoach.getUserid(), AppPreferences.getInstance().getUserId())) {
                    showToast(R.string.live_kickoff);
                    // The lesson id is stored as a string; shouldEvaluate is cleared before
                    // leaveLive so the delayed exit does not open the evaluation page.
                    AppPreferences.getInstance().addKickoffLive(lessonInfo.getId() + "");
                    shouldEvaluate = false;//直接踢线下 不需要评价了
                    leaveLive();
                    LogUtils.errorWithFunction("LiveManager", "onReceiveMessage", "CoachConstants.TYPE_TICKOFF leaveLive");
                }

                break;
            case 103://禁止文本
                if (!chatPermission) {
                    return;
                }
                chatPermission = false;
                showToast(R.string.live_cannot_chat);
                liveView.setInputEnabled(false);
                break;
            case 104://允许文本
                if (chatPermission) {
                    return;
                }
                chatPermission = true;
                showToast(R.string.live_can_chat);
                liveView.setInputEnabled(true);
                break;
            case 122://所有人都允许听课
                // Clearing the flag first makes sendJoinMessage actually send again, since the
                // teacher has reset everyone.
                joinMessageSent = false;
                sendJoinMessage();

                //清空说话权限
                rtcController.muteAudio(false);
                liveView.setMicSelected(false);
                voicePermission = false;

                //清空黑板权限
                liveView.setDrawEnabled(false);
                drawPermission = false;

                //老师开启了聊天
                chatPermission = true;
                liveView.setInputEnabled(true);

                break;
            case 15://语音和画笔权限全部撤回
                rtcController.muteAudio(false);
                liveView.setDrawEnabled(false);
                liveView.setMicSelected(false);
                drawPermission = false;
                voicePermission = false;
                showToast(R.string.lose_permission);
                break;
            case 110://聊天权限通知
                //查看是否是当前用户
                if (TextUtils.equals(contactCoach.getUserid(), AppPreferences.getInstance().getUserId())) {
                    // A permit of 1 enables chat and any other value disables it; unlike cases 103
                    // and 104, the input field state is not changed here.
                    chatPermission = contactCoach.getPermit() == 1;
                    if (chatPermission) {
                        showToast(R.string.live_you_can_chat);
                    } else {
                        showToast(R.string.live_you_can_not_chat);
                    }
                }
                break;
            default:
                chatController.onMessage(contactCoach);
                break;
        }
    }

    /**
     * The flag is set right after the send is queued, whatever its outcome, so a failed send is
     * not retried unless case 122 clears the flag.
     */
    private void sendJoinMessage() {
        if (joinMessageSent) {
            return;
        }
        IMMessage msg = MessageBuilder.createTextMessage(teacherId, SessionTypeEnum.P2P, GsonUtils.toJson(AppPreferences.getInstance().buildImUserInfo("", true)));
        NIMClient.getService(MsgService.class).sendMessage(msg, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LogUtils.errorToFile("\u8fdb\u5165\u53d1\u9001\u6210\u529f ");
            }

            @Override
            public void onFailed(int code) {
                LogUtils.errorToFile("\u8fdb\u5165\u53d1\u9001\u5931\u8d25 code is " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.errorToFile("\u8fdb\u5165\u53d1\u9001\u5f02\u5e38 " + exception.getMessage());
            }
        });
        joinMessageSent = true;
    }

    public void resumeLive() {
        liveView.resumeDrawing();
    }

    /**
     * The teacher's name is appended after two spaces when present; for example a name of "Lesson
     * 1" and a real_name of "T" gives "Lesson 1  T". Without teacher info only the lesson name is
     * shown.
     */
    public void showLessonTitle() {
        GuideTeacherInfo teacher = lessonInfo.getTeacherbrief();
        String title = null;
        if (teacher == null) {
            title = lessonInfo.getName();
        } else {
            title = lessonInfo.getName() + "  " + teacher.getReal_name();
        }
        liveView.setTitle(title);
    }

    /**
     * Built once on the application context and centered; later calls only change the text, so a
     * quick run of messages shows the latest instead of stacking.
     */
    public void showToast(@StringRes int resId) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.appContext, resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * The hasMessages check keeps at most one refresh pending, whether this is called by the
     * handler or from elsewhere.
     */
    public void scheduleStatusUpdate() {
        if (liveView != null) {
            int onlineCount = rtcController.getOtherMemberCount();
            liveView.setOnlineCount(onlineCount);
        }
        if (!handler.hasMessages(MSG_UDPATE_STATUS)) {
            handler.sendEmptyMessageDelayed(MSG_UDPATE_STATUS, 15_000);
        }
    }

    public void updateUserStatus(int volume, boolean isMic) {
        if (liveView != null) {
            liveView.setVoiceLevel(volume, isMic);
        }
    }

    @Override
    public void onDrawFinished(String url) {
        // Hands the finished drawing's url to chatController for upload.
        chatController.uploadPaint(url);
    }

    @Override
    public void sendMessage(final String text) {
        // Without chat permission nothing is sent, and the user sees the same toast as when chat
        // is revoked.
        if (!chatPermission) {
            showToast(R.string.live_cannot_chat);
            return;
        }
        CoachMessage contactCoach = new CoachMessage();
        // Addressed to the team session, with userid set to teamId and type 50 marking chat.
        contactCoach.setType(50);//聊天
        contactCoach.setFromid(userId);
        contactCoach.setUserid(teamId);
        contactCoach.setIm_type("2");
        contactCoach.setName(AppPreferences.getInstance().getRealName());
        contactCoach.setRole("STUDENT");
        contactCoach.setMessage(text);

        IMMessage liveMessage = MessageBuilder.createTextMessage(
                teamId, SessionTypeEnum.Team, GsonUtils.toJson(contactCoach));

        NIMClient.getService(MsgService.class).sendMessage(liveMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The local chat list and the server log are updated only after the IM send
                // succeeds; failures are only logged.
                LiveChatInfo chat = new LiveChatInfo();
                chat.setMessage(text);
                chat.setName(AppPreferences.getInstance().getRealName());
                chat.setRole("STUDENT");
                chat.setLesson_id(lessonInfo.getId());
                chat.setUser_id(userId);
                chatController.addChat(chat);
                sendChatToServer(text);

                LogUtils.errorToFile("\u53d1\u9001\u6210\u529f");
            }

            @Override
            public void onFailed(int code) {
                LogUtils.errorToFile("\u53d1\u9001\u5931\u8d25code = " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.errorToFile("\u53d1\u9001\u51fa\u9519 = " + exception);
            }
        });


    }

    @Override
    public void onPenClick() {
        CoachMessage contactCoach = new CoachMessage();
        // Type 12 is sent while holding draw permission and 5 otherwise; the send has no callback,
        // so failures go unnoticed.
        contactCoach.setType(drawPermission ? 12 : 5);
        contactCoach.setFromid(userId);
        contactCoach.setUserid(teamId);
        contactCoach.setIm_type("2");
        LogUtils.errorToFile("\u7533\u8bf7\u753b\u7b14\u6743\u9650 teamid = " + teamId + ",message = " + GsonUtils.toJson(contactCoach));
        IMMessage liveMessage = MessageBuilder.createTextMessage(teacherId, SessionTypeEnum.P2P, GsonUtils.toJson(contactCoach));
        NIMClient.getService(MsgService.class).sendMessage(liveMessage, true);
        // Giving up drawing takes effect locally at once; a request only shows a toast, and
        // drawing is enabled later when case 7 arrives.
        if (drawPermission) {
            showToast(R.string.cancel_draw_permission);
            liveView.setDrawEnabled(false);
            drawPermission = false;
        } else {
            showToast(R.string.request_draw_permission);
        }
    }

    @Override
    public void hangupLive() {
        LogUtils.errorWithFunction("LiveManager", "hangupLive", "");

        liveView.hideGuide();

        String content = null;
        // The text is chosen at each call from the current shouldEvaluate value, so it reflects a
        // score check that finished after the first showing.
        if (!shouldEvaluate) {
            content = " \u786e\u8ba4\u9000\u51fa\u8bfe\u7a0b\u5417\uff1f";
        } else {
            content = " \u786e\u8ba4\u9000\u51fa\u8bfe\u7a0b\u5417\uff1f\u5982\u679c\u786e\u8ba4\u9000\u51fa\u9700\u8981\u5bf9\u8bfe\u7a0b\u8fdb\u884c\u8bc4\u4ef7\uff0c\u8bc4\u4ef7\u4e00\u65e6\u751f\u6210\u5219\u4e0d\u53ef\u66f4\u6539\u3002";
        }

        if (hangupDialog == null) {
            // createTwoButtonDialog already shows the new dialog, so this branch does not call
            // show again.
            hangupDialog = createTwoButtonDialog(context, content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons call this listener; only the confirm id leads to leaving, and
                    // cancel just closes the dialog.
                    if (v.getId() == R.id.confirm) {
                        LogUtils.errorWithFunction("LiveManager", "hangupLive", "click confirm leaveLive");
                        leaveLive();
                    }
                }
            });

        } else {
            TextView tv = null;
            tv = hangupDialog.findViewById(R.id.content);
            if (tv != null) {
                tv.setText(content);
            }
            hangupDialog.show();
        }

    }

    //重新填充当前的文字标签
    @Override
    public void onPaletteResized() {
        // A null result keeps the current tags; otherwise they are cleared and re-added so their
        // positions match the new palette size.
        List<TextTagInfo> texts = chatController.getCurrentTexts();
        if (texts == null) {
            return;
        }
        liveView.clearTextTags();
        liveView.addTextTags(texts);
    }

    @Override
    public void finishUi() {
        LogUtils.errorWithFunction("LiveManager", "finishUi", "exit.uiExit");
        exitListener.onExit();
    }

    @Override
    public void onMicClick() {
        try {
            if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.RECORD_AUDIO);
                permissionBuilder.explainReasonBeforeRequest();
                permissionBuilder.onExplainRequestReason((scope, deniedList) ->
                        scope.showRequestReasonDialog(deniedList, "\u4e3a\u66f4\u597d\u7684\u8fdb\u884c\u76f4\u64ad\u95f4\u4e92\u52a8\uff0c\u6d77\u6dc0\u667a\u6167\u7b54\u7591\u9700\u8981\u60a8\u5f00\u542f\u4ee5\u4e0b\u6743\u9650",
                                "\u6211\u77e5\u9053\u4e86"));
                permissionBuilder.request((allGranted, grantedList, deniedList) -> onRecordPermissionResult(allGranted, grantedList, deniedList));
                return;
            }
        } catch (Exception e) {
        }

        CoachMessage contactCoach = new CoachMessage();

        if (voicePermission) {
            // Type 13 is sent while voice permission is held and 6 otherwise; unlike the pen
            // request, this goes to the team session with userid set to teacherId.
            contactCoach.setType(13);
        } else {
            contactCoach.setType(6);//发言
        }
        contactCoach.setFromid(userId);
        contactCoach.setUserid(teacherId);
        contactCoach.setIm_type("2");

        LogUtils.errorToFile("\u7533\u8bf7\u8bed\u97f3\u6743\u9650 teamid = " + teamId + ",message = " + GsonUtils.toJson(contactCoach));

        IMMessage liveMessage = MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, GsonUtils.toJson(contactCoach));

        NIMClient.getService(MsgService.class).sendMessage(liveMessage, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LogUtils.errorToFile("\u53d1\u9001\u6210\u529f");
            }

            @Override
            public void onFailed(int code) {
                LogUtils.errorToFile("\u53d1\u9001\u5931\u8d25code = " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.errorToFile("\u53d1\u9001\u51fa\u9519 = " + exception);
            }
        });

        // Giving up voice mutes locally at once; a request only shows a toast and waits for case
        // 8.
        if (voicePermission) {
            showToast(R.string.cancel_voice_permission);
            rtcController.muteAudio(false);
            liveView.setMicSelected(false);
            voicePermission = false;
        } else {
            showToast(R.string.request_voice_permission);
        }
    }

    @Override
    public void sendInteraction(String type) {
        // Sends the given interaction string to the team with type 21 and no extra data.
        ChatMessageSender.sendMessage(teamId, 21, type, null);
    }

    /**
     * Does nothing if lessonInfo is null; any failure (transport error, non-2xx status, missing
     * body or non-zero code) is reported through reportJoinFailure.
     */
    private void verifyLessonJoin() {
        if (lessonInfo == null) {
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).joinLesson(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                reportJoinFailure();
            }

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    reportJoinFailure();
                }
            }
        });
    }

    /**
     * Saves the sent text on the server for this lesson; both outcomes are ignored, so the local
     * chat list is not rolled back if this fails.
     */
    private void sendChatToServer(String lastChatText) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        params.put("message", lastChatText);
        params.put("isClass", "true");
        ServiceCreator.createBaseService(ClassroomApi.class).sendNewChat(params).enqueue(new Callback<LiveChatResult>() {
            @Override
            public void onFailure(Call<LiveChatResult> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<LiveChatResult> call, Response<LiveChatResult> response) {
            }
        });
    }

    /**
     * Sends a feedback record with module 34 and a platform string of the form
     * "Android;model;osVersion;appVersion"; the response is ignored.
     */
    private void reportJoinFailure() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("module", "34");
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        params.put("platform", "Android;" + DeviceUtils.getModel() + ";" + DeviceUtils.getOsVersion() + ";" + AppInfoUtils.getAppVersion(MyApplication.appContext));
        params.put("description", "\u52a0\u5165\u4e92\u52a8\u8bfe\u5802\u5931\u8d25");
        ServiceCreator.createBaseService(ClassroomApi.class).sendFeedback(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
            }
        });
    }


    /**
     * Shows the dialog before returning. Both buttons dismiss it and then pass their own view to
     * the listener, which tells them apart by id; closing by an outside touch does not call the
     * listener.
     */
    private Dialog createTwoButtonDialog(final Context context, String content, final View.OnClickListener listener) {
        final View ll = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        final Dialog twoBtnDialog = new Dialog(context, R.style.dialog);
        twoBtnDialog.setContentView(ll);
        twoBtnDialog.setCanceledOnTouchOutside(true);
        twoBtnDialog.show();

        TextView contentView = (TextView) ll.findViewById(R.id.content);
        if (content != null) {
            contentView.setText(content);
        }

        TextView confirm = (TextView) ll.findViewById(R.id.confirm);
        TextView cancel = (TextView) ll.findViewById(R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return twoBtnDialog;
    }

    /**
     * shouldEvaluate becomes true only on a successful response whose is_scored is not 1; a
     * failure or empty body leaves it as it was, false unless set before.
     */
    private void fetchScoreStatus() {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).isLessonScored(params).enqueue(new Callback<LessonScoreBean>() {
            @Override
            public void onResponse(Call<LessonScoreBean> call, Response<LessonScoreBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getIs_scored() != 1) {
                        shouldEvaluate = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<LessonScoreBean> call, Throwable t) {
            }
        });
    }

    //销毁
    public void destroy() {

        rtcController.quit();
        chatController.stop();

        liveView.release();

        // 释放各种弹窗
        if (hangupDialog != null) {
            hangupDialog.dismiss();
            hangupDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (leaveDialog != null) {
            leaveDialog.dismiss();
            leaveDialog = null;
        }

        //取消各种任务
        if (handler != null) {
            handler.removeMessages(MSG_DISMISS_GROUP);
            handler.removeMessages(MSG_LEAVE_LIVE);
            handler.removeMessages(MSG_ON_LEAVE);
            handler.removeMessages(MSG_UDPATE_STATUS);
            handler = null;
        }
    }

    /**
     * Built once and reused; shown through DialogUtils.showDialogSafely rather than a direct show.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(context);
        }
        DialogUtils.showDialogSafely(loadingDialog);
    }

    /**
     * Called from the delayed leave, the network dialog's exit button and finishUi; the owner
     * closes the live screen in onExit.
     */
    public interface ExitListener {
        void onExit();
    }
}
