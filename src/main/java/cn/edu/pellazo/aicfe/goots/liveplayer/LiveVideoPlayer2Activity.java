/*
 * Runs a live lesson screen. It reads a LessonInfo from the launching intent and exits at once if
 * the lesson, its teacher id or its video URL is missing. Otherwise it registers a connectivity
 * receiver and NIM observers for online status, incoming messages, local phone calls and teacher
 * event changes, and subscribes to the teacher's type-1 events. It then builds a LivePlayerManager
 * and has it join the IM team. The observers feed that manager: kick-outs, phone calls and onStop
 * make it leave the live, while messages and network changes are passed through. onDestroy undoes
 * the registrations, and onExit restarts the background services that onCreate stopped.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.coach.AudioHelper;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.observer.PhoneCallStateObserver;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoPlayer2Activity extends AppCompatActivity implements LivePlayerManager.ExitListener {
    /**
     * Puts the lesson under the "lesson" extra, the same key that onCreate reads back with
     * getSerializable.
     */
    public static void start(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent();
        intent.setClass(context, LiveVideoPlayer2Activity.class);
        intent.putExtra("lesson", lessonInfo);
        context.startActivity(intent);
    }

    /**
     * Holds the activity itself, so callbacks in the inner classes can use it for services and
     * dialogs.
     */
    private final Context context = LiveVideoPlayer2Activity.this;
    private LessonInfo lesson;
    private LivePlayerManager liveManager;
    private AudioHelper audioHelper;

    // 监听在线状态，被踢下线时退出直播
    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only statuses for which the SDK will not log in again by itself lead to leaving the
            // live and opening the splash screen in kick-out mode; other status changes are
            // ignored.
            if (code.wontAutoLogin()) {
                if (liveManager != null) {
                    LogUtils.writeLog("LiveVideoPlayer2Activity", "onlineState", "onEvent manager.leaveLive");
                    liveManager.leaveLive();
                }
                SplashActivity.startWithKickOut(LiveVideoPlayer2Activity.this, true);
            }
        }
    };


    /**
     * 注册消息接收observer
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            LogUtils.d("LiveVideoPlayer2Activity 接收群聊消息");
            // Each received batch goes to the manager unchanged.
            liveManager.onReceiveMessages(messages);
        }
    };


    /**
     * 自动挂断电话，观察者
     */
    Observer<Integer> callObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            LogUtils.d("接听电话，挂断网络电话");
            // The null check is needed because toggleObservers registers this observer in onCreate
            // before the manager is constructed.
            if(liveManager!=null){
                LogUtils.writeLog("LiveVideoPlayer2Activity", "autoHangUpForLocalPhoneObserver", "onEvent manager.leaveLive");
                liveManager.leaveLive();
            }
        }
    };

    Observer<List<Event>> eventObserver = new Observer<List<com.netease.nimlib.sdk.event.model.Event>>() {
        @Override
        public void onEvent(List<com.netease.nimlib.sdk.event.model.Event> events) {
            LogUtils.d("eventSubscribeObserver:" + GsonUtils.toJson(events));
            // The dialog shows at most once per batch. It needs an event that has the subscribed
            // type 1, comes from the lesson's teacher and has value 3; the loop stops at the first
            // match.
            boolean find = false;
            for (Event event : events) {
                if (event.getEventType() == 1
                        && TextUtils.equals(event.getPublisherAccount(), lesson.getTeacherbrief().getUser_id())
                        && event.getEventValue() == 3) {
                    find = true;
                    break;
                }
            }
            if (find) {
                MessageUtils.showDialog(context, Gravity.CENTER, R.string.live_teacher_error_leave, 5000);
            }
        }
    };


    private EventSubscribeRequest subscribeRequest;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. Each connectivity broadcast shows a toast and passes the
            // availability result to the manager as true or false.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    MessageUtils.showToast(getApplicationContext(), "网络中断");
                    liveManager.onNetworkStatusChanged(false);
                } else {
                    MessageUtils.showToast(getApplicationContext(), "网络已连接");
                    liveManager.onNetworkStatusChanged(true);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_video_player2);

        // onExit is the counterpart here: it restarts both services with a delay.
        KeepLiveService.stopKeepLive(context);//播放视频之前停止保活进程
        HeartBeatService.stopKeepLive(context);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        audioHelper = new AudioHelper(this);
        View rootView = findViewById(R.id.root_view);
        // Without extras, lesson stays null and the next check exits.
        if (getIntent().getExtras() != null) {
            lesson = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
        }
        // All three validation failures call onExit and return before the receiver and observers
        // are registered. onDestroy still runs its cleanup, and its try block absorbs a failure
        // from unregistering a receiver that was never registered.
        if (lesson == null) {
            MessageUtils.showToast("课程信息为空，进入课程失败");
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onCreate", "lessonInfo == null uiExit");
            onExit();
            return;
        }
        if (lesson.getTeacherbrief() == null || TextUtils.isEmpty(lesson.getTeacherbrief().getUser_id())) {
            MessageUtils.showToast(R.string.join_live_error);
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onCreate", "lessonInfo.getTeacherbrief() == null || TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id()) uiExit");
            onExit();
            return;
        }

        if (TextUtils.isEmpty(lesson.getLessonvedio_url())) {
            MessageUtils.showToast(R.string.play_error);
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onCreate", "TextUtils.isEmpty(lessonInfo.getLessonvedio_url()) uiExit");
            onExit();
            return;
        }


        //网络改变监听广播
        IntentFilter intentFilter = new IntentFilter();
        //广播的类型  网络更改的时候发送的广播
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播接收者
        registerReceiver(networkReceiver, intentFilter);

        //注册监听消息
        toggleObservers(true);
        // The manager is created last, after the observers are live. Passing this as the
        // ExitListener lets the manager call onExit.
        liveManager = new LivePlayerManager(rootView, this, lesson, this);
        liveManager.joinIMTeam();
    }

    /**
     * The same observer instances are passed with the on flag, so one method both adds and removes
     * them. The subscription request is built once and reused, so unsubscribing targets the same
     * publishers and event type as the earlier subscribe.
     */
    private void toggleObservers(boolean on) {
        //进入自动登陆后状态监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, on);
        //注册消息接收监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, on);
        //接听电话自动挂断网络电话
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(callObserver,on);

        //讲师端离开错误监听
        NIMClient.getService(EventSubscribeServiceObserver.class).observeEventChanged(eventObserver, on);

        if (subscribeRequest == null) {
            subscribeRequest = new EventSubscribeRequest();
            // 24 * 60 * 60 = 86400, the number of seconds in a day.
            subscribeRequest.setExpiry(24 * 60 * 60);
            // The event type matches the type that eventObserver checks for.
            subscribeRequest.setEventType(1);
            subscribeRequest.setSyncCurrentValue(true);    // 设置为true，表示订阅请求服务端在返回成功时同步当前的事件值
            List<String> publishers = new ArrayList<>();
            // The guard lets the publisher list stay empty when there is no teacher id, which only
            // happens when onDestroy follows an early exit from onCreate.
            if (lesson != null && lesson.getTeacherbrief() != null && !TextUtils.isEmpty(lesson.getTeacherbrief().getUser_id())) {
                publishers.add(lesson.getTeacherbrief().getUser_id());
            }
            subscribeRequest.setPublishers(publishers);    // 订阅事件发布者的account列表

            LogUtils.d("eventSubscribeRequest success:" + GsonUtils.toJson(subscribeRequest));
        }
        if (on) {
            // 发送订阅
            NIMClient.getService(EventSubscribeService.class).subscribeEvent(subscribeRequest).setCallback(new RequestCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {
                    LogUtils.d("eventSubscribeRequest success:" + GsonUtils.toJson(result));
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.d("eventSubscribeRequest failed:" + code);
                }

                @Override
                public void onException(Throwable exception) {
                    exception.printStackTrace();
                }
            });

        } else {
            //取消订阅
            NIMClient.getService(EventSubscribeService.class).unSubscribeEvent(subscribeRequest);
        }
    }


    @Override
    protected void onDestroy() {
        // Cleanup order is audio, then observers and the subscription, then the manager, then the
        // receiver, and finally any open dialog.
        if (audioHelper != null) {
            audioHelper.release();
            audioHelper = null;
        }
        toggleObservers(false);
        if (liveManager != null) {
            liveManager.release();

        }

        try {
            //取消网络改变监听
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                // Nulling the receiver means a later pass skips unregistering it again.
                networkReceiver = null;
            }
        } catch (Exception e) {

        }

        MessageUtils.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onExit() {
        // Finishes after scheduling the services and resets the requested orientation to portrait.
        KeepLiveService.delayStartKeepLive(context); //播放结束后开启保活进程服务
        HeartBeatService.delayStartKeepLive(context);
        finish();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // While a manager exists, back is sent to its hang-up instead of finishing the activity
        // directly; the default back behaviour only applies when onCreate exited early.
        if (liveManager != null) {
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onBackPressed", "manager.hangupLive");
            liveManager.onHangup();
        } else {
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onBackPressed", "super.onBackPressed");
            super.onBackPressed();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Audio pauses with the activity and resumes in onResume.
        if (audioHelper != null) {
            audioHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioHelper != null) {
            audioHelper.resume();
        }
        if (liveManager != null) {
            // Runs after onStop has made the manager pause and leave the live, so returning to the
            // screen hands control back to the manager.
            liveManager.onResume();
        }
    }


    /**
     * 当这个Activity看不到时
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("onStop");
        // Leaving the screen, for example by going to the background, pauses the manager and
        // leaves the live, not just the video.
        if (liveManager != null) {
            liveManager.onPause();
            LogUtils.writeLog("LiveVideoPlayer2Activity", "onStop", "manager.leaveLive");
            liveManager.leaveLive();
        }
    }
}
