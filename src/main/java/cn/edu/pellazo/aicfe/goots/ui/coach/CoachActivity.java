/*
 * Screen for a one-to-one tutoring call: it calls a teacher, then runs voice and a shared drawing
 * board through CoachManager. The activity mostly wires platform and SDK events into that manager:
 * IM online status, incoming messages, RTC channel events and network changes are each forwarded
 * to it. The manager's finish and cancel callbacks come back here. The manager is created before
 * any registration because every observer calls into it, and each registration made in onCreate is
 * released in onDestroy.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.coach.CoachManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1对1辅导：呼叫老师，接通后语音 + 共享画板
 */
public class CoachActivity extends AppCompatActivity implements CoachManager.CoachListener {

    public static void startCoachCall(Context context, String teacherId, Map<String, Object> options) {
        Intent intent = new Intent(context, CoachActivity.class);
        intent.putExtra("teacher_id", teacherId);
        // Copies the options into a HashMap so they can travel as a Serializable extra; every
        // value must itself be serializable.
        intent.putExtra("options", new HashMap<>(options));
        context.startActivity(intent);
    }

    private CoachManager coachManager;
    private String teacherId;
    private long channelId;
    private boolean answered;

    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Once the SDK will not log in again by itself, the call is hung up and the app
            // returns to the splash screen in kick-out mode.
            if (code.wontAutoLogin()) {
                coachManager.hangup(1);
                SplashActivity.startWithKickOut(CoachActivity.this, true);
            }
        }
    };

    private final Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            coachManager.onReceiveMessages(messages);
        }
    };

    private final NERtcCallbackExTemp rtcCallback = new NERtcCallbackExTemp() {
        @Override
        public void onJoinChannel(int result, long id, long elapsed, long uid) {
            // Saved so onUserJoined can pass it to the manager; it stays 0 if the teacher is seen
            // before this callback runs.
            channelId = id;
        }

        @Override
        public void onUserJoined(long uid) {
            // The answered flag lets only the teacher's first join count as answering the call;
            // other users joining are ignored.
            if (!answered && uid == NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId)) {
                answered = true;
                coachManager.dismissEndDialog();
                coachManager.onCallAnswered(channelId);
            }
        }

        @Override
        public void onUserLeave(long uid, int reason) {
            if (uid == NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId)) {
                // Only the teacher leaving ends the call; a leave reason of 0 is passed on as 0
                // and any other reason as 1.
                coachManager.hangup(reason == 0 ? 0 : 1);
            }
        }

        @Override
        public void onDisconnect(int reason) {
            coachManager.hangup(1);
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Every connectivity change updates the network dialog with whether a network is
                // now available.
                coachManager.showNetworkDialog(NetworkUtils2.isNetworkAvailable(context));
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        teacherId = getIntent().getStringExtra("teacher_id");
        Map<String, Object> options = (Map<String, Object>) getIntent().getSerializableExtra("options");
        // A missing options extra becomes an empty map, so the lookups below get nulls instead of
        // failing.
        if (options == null) {
            options = new HashMap<>();
        }
        GuideTeacherInfo teacherInfo = GsonUtils.fromJson((String) options.get("KEY_TEACHER_INFO"), GuideTeacherInfo.class);
        // Only a real Boolean true marks the call as an appointment; other values, such as the
        // string "true", do not.
        boolean isAppointment = Boolean.TRUE.equals(options.get("KEY_SUBSCRIBE"));
        // Joins the user id and the current time in milliseconds, for example "u1_123456", so each
        // call gets its own drawing id.
        String drawingId = AppPreferences.getInstance().getUserId() + "_" + System.currentTimeMillis();

        coachManager = new CoachManager(this, findViewById(R.id.root_view), drawingId);
        coachManager.setListener(this);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        NERtcCallbackProxyMgr.getInstance().addCallback(rtcCallback);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The student state is stored before the call starts.
        AppPreferences.getInstance().setStudentState(2);
        coachManager.start(teacherId, drawingId, teacherInfo, isAppointment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        coachManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        coachManager.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the manager's end confirmation instead of closing the screen.
        coachManager.confirmEnd();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onCancel() {
        coachManager.hangup(1);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        NERtcCallbackProxyMgr.getInstance().removeCallback(rtcCallback);
        // unregisterReceiver throws if the receiver is not registered, so any exception here is
        // ignored and teardown continues.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
        // Stops the call before the manager is released, and both steps run before
        // super.onDestroy.
        coachManager.stop();
        coachManager.destroy();
        super.onDestroy();
    }
}
