/*
 * Runs a live interactive class. onCreate validates the "lesson" extra, which needs a teacher user
 * id and a meeting id. It then builds LiveManager over the root view, registers a network receiver
 * plus NIM and NERTC observers, sets student state 3, and joins. NERTC callbacks drive
 * LiveManager: a successful join starts the live session, a failed one exits, and leaving or
 * disconnecting schedules an exit. onExit finishes at most once and restores state 1. onDestroy
 * undoes registrations only when liveManager was created, which is exactly the case in which
 * onCreate registered them.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.live.LiveManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import java.util.List;

/**
 * 互动直播课堂：语音(NERTC) + 白板 + 群聊(NIM)
 */
public class LiveActivity extends AppCompatActivity implements LiveManager.ExitListener {

    /**
     * The bundle must carry a Serializable LessonInfo under the key "lesson", or the activity
     * exits at once.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private LiveManager liveManager;
    private LessonInfo lesson;
    /**
     * The teacher's id parsed as a long; it is 0 when the id is not numeric, and then only a
     * speaker with uid 0 is treated as the teacher.
     */
    private long teacherUid;
    /**
     * Several paths can call onExit, such as a join failure and LiveManager's exit callback, and
     * this flag makes the finish and state reset happen once.
     */
    private boolean exited;

    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                // Leaves the live session before routing to the splash screen.
                liveManager.leaveLive();
                SplashActivity.startWithKickOut(LiveActivity.this, true);
            }
        }
    };

    private final Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Every incoming NIM message batch is passed on while the observer is registered.
            liveManager.onReceiveMessage(messages);
        }
    };

    private final NERtcCallbackExTemp rtcCallback = new NERtcCallbackExTemp() {
        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            // Only result 0 counts as a successful join.
            if (result == 0) {
                liveManager.startLive();
            } else {
                MessageUtils.showToast(R.string.join_live_error);
                onExit();
            }
        }

        @Override
        public void onReJoinChannel(int result, long channelId) {
            if (result == 0) {
                // A successful rejoin restarts monitoring instead of starting the live session
                // again.
                liveManager.startMonitoring();
            }
        }

        @Override
        public void onLeaveChannel(int result) {
            liveManager.scheduleExit();
        }

        @Override
        public void onDisconnect(int reason) {
            liveManager.scheduleExit();
        }

        @Override
        public void onLocalAudioVolumeIndication(int volume) {
            // The local volume is reported with false, marking it as the student's own level.
            liveManager.updateUserStatus(volume, false);
        }

        @Override
        public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume) {
            // Each speaker entry whose uid matches the teacher updates the teacher status; other
            // speakers are ignored.
            for (NERtcAudioVolumeInfo speaker : speakers) {
                if (speaker.uid == teacherUid) {
                    liveManager.updateUserStatus(speaker.volume, true);
                }
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers broadcasts that arrive after onDestroy has cleared
            // liveManager.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && liveManager != null) {
                liveManager.onNetConnectedStatus(NetworkUtils2.isNetworkAvailable(context));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lesson = (LessonInfo) getIntent().getSerializableExtra("lesson");
        if (lesson == null) {
            MessageUtils.showToast("课程信息为空，进入课程失败");
            // Exiting before liveManager exists, so onDestroy skips all unregistering, matching
            // that nothing was registered.
            onExit();
            return;
        }
        if (lesson.getTeacherbrief() == null || TextUtils.isEmpty(lesson.getTeacherbrief().getUser_id())
                || TextUtils.isEmpty(lesson.getMeeting_id())) {
            MessageUtils.showToast(R.string.join_live_error);
            onExit();
            return;
        }
        String teacherId = lesson.getTeacherbrief().getUser_id();
        try {
            teacherUid = Long.parseLong(teacherId);
        } catch (NumberFormatException e) {
            // Falls back to 0 rather than aborting the class.
            teacherUid = 0;
        }

        View rootView = findViewById(R.id.root_view);
        liveManager = new LiveManager(this, rootView, this, lesson.getDrawing_id(), lesson);

        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        toggleObservers(true);
        AppPreferences.getInstance().setStudentState(3);
        // The join is started last, after the observers are in place, so the join callbacks are
        // received.
        liveManager.joinLive(lesson.getMeeting_id(), teacherId, lesson.getMeeting_id(), lesson);
    }

    /**
     * The same switch registers or unregisters all three observers, keeping the two sets
     * symmetric.
     */
    private void toggleObservers(boolean on) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, on);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, on);
        if (on) {
            NERtcCallbackProxyMgr.getInstance().addCallback(rtcCallback);
        } else {
            NERtcCallbackProxyMgr.getInstance().removeCallback(rtcCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveManager != null) {
            liveManager.resumeLive();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveManager != null) {
            liveManager.pauseLive();
        }
    }

    @Override
    public void onBackPressed() {
        if (liveManager != null) {
            // While the class is active, back asks LiveManager to hang up, and leaving happens
            // through its exit path rather than super.
            liveManager.hangupLive();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onExit() {
        if (exited) {
            return;
        }
        exited = true;
        // Restores the idle state that MainActivity also writes on resume.
        AppPreferences.getInstance().setStudentState(1);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (liveManager != null) {
            toggleObservers(false);
            try {
                // unregisterReceiver throws if the receiver is not registered, so any failure is
                // caught.
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
            liveManager.destroy();
            liveManager = null;
            // Written again here in case the activity is destroyed without onExit having run.
            AppPreferences.getInstance().setStudentState(1);
        }
        MessageUtils.dismissDialog();
        super.onDestroy();
    }
}
