/*
 * Runs one-to-one drawing coaching over an audio call. The constructor builds the drawing view,
 * the audio helper and the paint session around a shared root view. start() stores the teacher and
 * begins the audio session, and onCallAnswered() then starts the paint session, stamps the answer
 * time, registers the conference with the server and hooks up RTC network and volume callbacks.
 * While the call runs, incoming IM messages, camera uploads and drawing events are routed to the
 * paint session. Ending the call goes through hangup(), which posts a delayed handler message that
 * either uploads the call length and opens the evaluation screen or just finishes. destroy()
 * unregisters the RTC callback and drops pending handler messages.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.bean.NewConferenceBean;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.callback.CoachCallback;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.live.NertcStatsAdapter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UploadTask;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.AVChatSoundPlayer;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 1对1作画管理类
 */
public class CoachManager implements CoachCallback {
    /**
     * Receives onFinish when the session ends and onCancel when an unanswered call is cancelled;
     * every use checks it for null, so it may stay unset.
     */
    private CoachListener listener;
    private Context context;
    private String teacherId;
    private Dialog networkDialog;
    private PromptDialog loadingDialog;
    private AudioHelper controller;
    private PaintView callView;
    private PaintManager session;
    private Dialog endCallDialog;
    private Dialog endGuideDialog;
    /**
     * Stays 0 until onCallAnswered; a non-zero value is one of the conditions hangup needs to take
     * the evaluation path, and it is the start point of the measured call length.
     */
    private long answerTime = 0;
    /**
     * Stamped in the constructor and sent as calling_time when the conference is created.
     */
    private long callingTime = 0;
    private boolean isAppointment = false ;
    private GuideTeacherInfo guideTeacherInfo;
    /**
     * Blocks overlapping createConference requests; it is cleared only just before a retry, so
     * after a success or a final failure any later createConference call returns at once.
     */
    private boolean creatingConference = false;
    /**
     * Set only when the server returns a conference; hangup(0) needs it to open the evaluation
     * screen.
     */
    private boolean conferenceCreated = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 101:
                    // Elapsed milliseconds since the call was answered; e.g. 95,400 ms is uploaded
                    // as "95400" and then stored as 95 seconds, because integer division
                    // truncates.
                    long answer = System.currentTimeMillis() - answerTime;
                    uploadCallLength(answer);
                    answer = answer / 1000;
                    // Stored under the drawing id as key, read from the session because hangup has
                    // already cleared the stored drawing id in preferences.
                    AppPreferences.getInstance().setInt(session.getDrawingId(), (int) answer);
                    Evaluate2Activity.start(context,session.getDrawingId(),guideTeacherInfo,DateTimeUtils.formatMillis(answerTime,null));
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                case 102:
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                case 103:
                    // A boxed Long put there by tryCreateConference.
                    long time = (long) message.obj;
                    createConference(time);
                    break;
                case 104:
                    MessageUtils.showToast("创建辅导失败");
                    // State 1 is not the manual-end value 0, so hangup takes the plain 102 finish
                    // path with no evaluation.
                    hangup(1);
                    break;
            }
        }
    };

    /**
     * Posts the drawing id and the length in milliseconds to endConference; success and failure
     * callbacks are both empty, so a failed upload is neither retried nor reported.
     */
    private void uploadCallLength(long time) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", session.getDrawingId());
        params.put("length", "" + time);
        Call<ResponseBody> call = ServiceCreator
                .createBaseService(ClassroomApi.class).endConference(params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void saveConferenceId(int conf_id) {
        session.sendConferenceId(conf_id);
    }

    /**
     * While the wait view is visible it asks to cancel the outgoing call, otherwise it asks to end
     * the coaching session; both only open confirmation dialogs.
     */
    public void confirmEnd() {
        if (callView.isWaitViewVisible()) {
            onWaitCancel();
        } else {
            onCloseClick();
        }
    }

    /**
     * Reports status -4 through the session, then after one second the 104 message shows a toast
     * and hangs up with state 1.
     */
    public void onConferenceFailed() {
        session.sendStatusMessage(-4);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(104,1000);
        }
    }

    /**
     * Field shared by every recursive createConference call, so it counts retries across the whole
     * chain rather than per request.
     */
    int retryCount = 0;

    /**
     * Up to three retries follow the first request, so at most four requests go out: failures seen
     * with retryCount 0, 1 and 2 each retry at once, and the fourth failure sees 3 and calls
     * onConferenceFailed. The counter returns to 0 after a success or the final failure.
     */
    private void createConference(final long time) {
        if (creatingConference) {
            return;
        }
        creatingConference = true;
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("teacher_id", teacherId);
        // The channel id is the time value handed in from onCallAnswered, sent as a decimal
        // string.
        params.put("channelId", String.valueOf(time));
        params.put("drawing_id", session.getDrawingId());
        params.put("calling_time", DateTimeUtils.formatMillis(callingTime,null));
        params.put("answer_time",DateTimeUtils.formatMillis(answerTime,null));
        if (guideTeacherInfo != null) {
            // Subject is sent only when teacher info exists, translating the course code into its
            // name.
            params.put("subject",CodeDBManager.getManager().getNameByCode(guideTeacherInfo.getCourse()));
        }
        params.put("is_appointment",isAppointment ? "1":"0");
        Call<NewConferenceBean> call = ServiceCreator
                .createBaseService(ClassroomApi.class).createConference(params);
        call.enqueue(new Callback<NewConferenceBean>() {
            @Override
            public void onResponse(Call<NewConferenceBean> call, Response<NewConferenceBean> response) {
                // Success needs an HTTP success, a non-null body, code 0 and a conference object;
                // anything else takes the same retry path as a network failure.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0 &&
                        response.body().getConference() != null) { // 创建课堂成功
                    conferenceCreated = true;
                    int id = response.body().getConference().getId();
                    saveConferenceId(id);
                    retryCount = 0;
                } else {
                    if (retryCount < 3) {
                        // Cleared before recursing, otherwise the guard at the top would make the
                        // retry return immediately.
                        creatingConference = false;
                        retryCount++;
                        createConference(time);
                    }else {
                        onConferenceFailed();
                        retryCount = 0;
                    }
                }
            }

            @Override
            public void onFailure(Call<NewConferenceBean> call, Throwable t) {
                // Transport failures retry right away with no delay between attempts.
                if (retryCount < 3) {
                    creatingConference = false;
                    retryCount++;
                    createConference(time);
                }else {
                    onConferenceFailed();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * With no network it waits one second once; message 103 then calls createConference directly,
     * so the attempt goes ahead whether or not the network has come back.
     */
    private void tryCreateConference(long time) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Message msg = new Message();
            msg.what = 103;
            msg.obj = time;
            handler.sendMessageDelayed(msg, 1000);
        } else {
            createConference(time);
        }
    }

    /**
     * The dialog is shown before its text and buttons are wired. Both buttons dismiss it and pass
     * the clicked view to the listener, which must tell them apart by id; touching outside
     * dismisses it without calling the listener.
     */
    private Dialog showTwoButtonDialog(final Context mCtx, String message,
                                       final View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View v = inflater.inflate(R.layout.dialog_two_btn, null);
        final Dialog loadingDialog = new Dialog(mCtx, R.style.dialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        TextView tip = (TextView) v.findViewById(R.id.content);
        if (message != null) {
            tip.setText(message);
        }
        TextView confirm = (TextView) v.findViewById(R.id.confirm);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return loadingDialog;
    }

    /**
     * The view is built first because the audio helper and paint session both take it; the view
     * gets this manager as its callback. callingTime is stamped at construction.
     */
    public CoachManager(Context context, View root, String drawingId) {
        this.context = context;
        callView = new PaintView(context, root, this);
        controller = new AudioHelper(context, callView);
        session = new PaintManager(context, callView, drawingId);

        callingTime = System.currentTimeMillis();
    }

    public void dismissEndDialog() {
        if (endCallDialog != null && endCallDialog.isShowing()) {
            endCallDialog.dismiss();
        }
    }

    /**
     * Resets the student state to 1 and clears the stored drawing id before stopping playback and
     * the timer. The evaluation path runs only when the call was answered, a conference exists and
     * state is 0 (manual end); any other case just finishes. Both paths act one second later.
     */
    public void hangup(int state) {
        LogUtils.errorToFile("CoachManager onHangup tag=" + state);

        AppPreferences.getInstance().setStudentState(1);
        AppPreferences.getInstance().clearDrawingId();
        controller.stopPlayback();
        session.stopTimer();
        if (answerTime != 0 && conferenceCreated && state == 0) { // 0 为手动点击结束按钮
            handler.sendEmptyMessageDelayed(101, 1000);
        } else {
            handler.sendEmptyMessageDelayed(102, 1000);
        }
    }

    /**
     * Despite the name, true dismisses the reconnect dialog and false shows it; the dialog is
     * built once and reused.
     */
    public void showNetworkDialog(boolean show) {
        if (show) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        } else {
            if (networkDialog == null) {
                networkDialog = DialogUtils.createOneExitDialogWithButton(context,
                        "您的网络异常，正在重连，请稍后..", "现在就结束辅导", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Finishes directly, without hangup, so no state reset, length
                                // upload or evaluation happens from here.
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        });
            }
            networkDialog.show();
        }
    }

    @Override
    public void onCallInvalid() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.errorWithArgs("CoachManager", "onActivityResult", "requestCode:@ ,resultCode:@", requestCode, resultCode);
        // Only request code 34 with RESULT_OK and a non-empty "path" extra starts an upload; any
        // other result is ignored.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                String path = null;
                if (data != null) {
                    path = data.getStringExtra("path");
                    LogUtils.errorWithFunction("CoachManager", "onActivityResult", "path:" + path);
                }
                if (TextUtils.isEmpty(path)) return;

                // The loading dialog is created lazily and reused across uploads; it is dismissed
                // on both success and failure.
                UploadTask task = new UploadTask(path, "drawingimg");
                task.setListener(new UploadTask.UploadListener() {
                    @Override
                    public void onUploadStart(String path) {
                        LogUtils.errorToFile("CoachManager onActivityResult onPreUpload path:" + path);
                        if (loadingDialog == null){
                            loadingDialog = new PromptDialog(context);
                        }
                        loadingDialog.show();
                        loadingDialog.setMessage("图片上传中...");
                    }
                    @Override
                    public void onUploadSuccess(KS3UploadInfoResult info, String path) {
                        LogUtils.errorToFile("CoachManager onActivityResult onUploadSuccess");
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // The image reaches the session only when the upload result carries a
                        // non-empty id; otherwise the success passes silently.
                        if (info != null && !TextUtils.isEmpty(info.getId())) {
                            session.uploadImage(info.getId(), path);
                        }
                    }

                    @Override
                    public void onUploadFail(String path) {
                        LogUtils.errorToFile("CoachManager onActivityResult onUploadFail path:" + path);
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        MessageUtils.showToast("上传失败");
                    }
                });
                task.execute();
            }
        }
    }

    @Override
    public void onToolChanged() {
        session.togglePaint();
    }

    @Override
    public void onPaletteLayoutChanged() {
        // A null list leaves the current tags on screen; a non-null list replaces them all, so an
        // empty list clears them.
        List<TextTagInfo> tags = session.getTextTags();
        if (tags == null) {
            return;
        }
        callView.clearTextTags();
        callView.addTextTags(tags);
    }

    /**
     * Stops the ringing sounds and starts the paint session for the teacher. answerTime must be
     * set before conference creation, since answer_time is sent from it.
     */
    public void onCallAnswered(long time) {
        AVChatSoundPlayer.getInstance().stop();
        controller.stopRingback();
        session.start(teacherId);
        answerTime = System.currentTimeMillis();
        tryCreateConference(time);
        callView.setCallConnected(true);

        NERtcEx.getInstance().setStatsObserver(new NertcStatsAdapter() {
            @Override
            public void onNetworkQuality(NERtcNetworkQualityInfo[] stats) {
                // Each stat's userId is compared with the RTC uid of the local user (flag false)
                // and then of the teacher (flag true); stats for anyone else are dropped.
                for (NERtcNetworkQualityInfo stat : stats) {
                    long accId = NERTCVideoCall.sharedInstance().getRtcUidByAccId(AppPreferences.getInstance().getUserId());
                    if (accId == stat.userId) {
                        // 自己的网络状态
                        callView.setNetworkQuality(stat, false);
                    } else {
                        accId = NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId);
                        if (accId == stat.userId) {
                            // 老师的网络状态
                            callView.setNetworkQuality(stat, true);
                        }
                    }
                }
            }
        });

        // Requests volume reports every 200 ms; they arrive in rtcCallback, registered on the next
        // line and removed in destroy.
        NERtcEx.getInstance().enableAudioVolumeIndication(true, 200);
        NERtcCallbackProxyMgr.getInstance().addCallback(rtcCallback);
    }

    /**
     * Local volume drives the own mic level (flag false); among remote speakers only the teacher's
     * uid updates the teacher's level (flag true).
     */
    private NERtcCallbackExTemp rtcCallback = new NERtcCallbackExTemp() {
        @Override
        public void onLocalAudioVolumeIndication(int volume) {
            super.onLocalAudioVolumeIndication(volume);
            callView.setMicLevel(volume, false);
        }

        @Override
        public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int t) {
            super.onRemoteAudioVolumeIndication(speakers, t);
            for (NERtcAudioVolumeInfo speaker : speakers) {
                long code = NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId);
                if (code == speaker.uid) {
                    callView.setMicLevel(speaker.volume, true);
                }
            }
        }
    };

    /**
     * Releases audio and hangs up with state 0, so this path can reach the evaluation screen when
     * the call was answered and a conference exists.
     */
    public void onHangupClicked() {
        controller.releaseAudio();
        hangup(0);
    }

    /**
     * 1对1课程中的消息回调
     */
    public void onReceiveMessages(List<IMMessage> messages) {
        // A batch is split into one-item lists and handled recursively, so below that point the
        // list holds exactly one message. Only P2P text messages whose session id matches the
        // current teacher reach the paint session; other senders and non-P2P text are logged, and
        // non-text types are ignored silently.
        LogUtils.errorToFile("1对1收到消息啦");
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messages.size() > 1) {
            for (IMMessage item : messages) {
                onReceiveMessages(Collections.singletonList(item));
            }
            return;
        }
        IMMessage lastMessage = messages.get(messages.size() - 1);
        MsgTypeEnum type = lastMessage.getMsgType();
        LogUtils.errorToFile("收到私聊消息:" + lastMessage.getContent());
        if (type == MsgTypeEnum.text) {
            if (lastMessage.getSessionType() == SessionTypeEnum.P2P) {
                if (TextUtils.equals(teacherId, lastMessage.getSessionId())) {
                    session.handleIncomingMessage(lastMessage);
                } else {
                    String id = lastMessage.getSessionId();
                    LogUtils.error(CoachManager.class, "不是当前老师发的消息呢 id is " + id);
                }
            } else {
                LogUtils.error(CoachManager.class, "1对1课程中，非p2p消息忽略");
            }
        }
    }

    public void onPause() {
        callView.pause();
    }

    /**
     * Must run before onCallAnswered, since teacherId is used there for RTC uid lookups, in
     * conference parameters and in message filtering.
     */
    public void start(String teacherId, String drawingId, GuideTeacherInfo guideTeacherInfo,boolean isAppointment) {
        this.teacherId = teacherId;
        this.guideTeacherInfo = guideTeacherInfo;
        this.isAppointment = isAppointment;
        callView.setTeacherInfo(guideTeacherInfo);
        controller.startSession(teacherId, drawingId);
    }

    public interface CoachListener {
        void onFinish();

        void onCancel();
    }

    public void setListener(CoachListener listener) {
        this.listener = listener;
    }

    public void stop() {
        controller.stopAll();
    }

    @Override
    public void onDrawingFinished(String text) {
        session.uploadPaint(text);
    }

    @Override
    public void sendChat(String text) {
        controller.playVoice(text);
    }

    /**
     * The dialog is built and shown on the first request and only re-shown later; confirm cancels
     * the call, while the cancel button just closes it.
     */
    @Override
    public void onWaitCancel() {
        if (endCallDialog == null) {
            endCallDialog = showTwoButtonDialog(context, "确定要终止本次呼叫么？",
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.confirm) {
                                cancelCall();
                            }
                        }
                    });
        } else {
            endCallDialog.show();
        }
    }

    @Override
    public void onCameraClick() {
        if (session.hasPageImage()) {
            MessageUtils.showToast(R.string.alreay_has_pic);
        } else {
            LogUtils.errorWithFunction("CoachManager", "camera", "to TakePhotoActivity");
            TakePhotoActivity.start((Activity) context, "");
        }
    }

    /**
     * Same reuse pattern as the cancel dialog; confirm hangs up with state 0, which allows the
     * evaluation path.
     */
    @Override
    public void onCloseClick() {
        if (endGuideDialog == null) {
            endGuideDialog = showTwoButtonDialog(context, "确定结束辅导？\n辅导结束后，请对老师评价哦",
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.confirm) {
                                hangup(0);
                            }
                        }
                    });
        } else {
            endGuideDialog.show();
        }
    }

    /**
     * Stops the ring tone, hands the controller a sound and duration setting, and tells the
     * listener; it does not call hangup, so preferences and timers are left as they are.
     */
    public void cancelCall() {
        AVChatSoundPlayer.getInstance().stop();
        controller.playSound(4);
        controller.setDuration(20);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Removing all handler messages drops any pending 101–104, so a destroy within one second of
     * hangup means neither onFinish nor the evaluation screen fires. The handler is null
     * afterwards.
     */
    public void destroy() {
        NERtcCallbackProxyMgr.getInstance().removeCallback(rtcCallback);
        controller.release();
        session.release();
        callView.destroy();
        if (endCallDialog != null) {
            endCallDialog.dismiss();
            endCallDialog = null;
        }
        if (endGuideDialog != null) {
            endGuideDialog.dismiss();
            endGuideDialog = null;
        }
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
