/*
 * Runs a heartbeat loop that, every 90 seconds, posts the stored user id to the server. A single
 * static Handler drives everything. Message 1111 sends one heartbeat and queues itself again.
 * Message 2222 starts the service after a short random delay. The static helpers start, pause or
 * stop the service through intents: onStartCommand empties the queue and then posts 1111 unless
 * the intent carries pause=true. A partial wake lock is held from onCreate to onDestroy. onDestroy
 * clears and nulls the handler, and the next delayStartKeepLive or onStartCommand builds a new
 * one.
 */
package cn.edu.pellazo.aicfe.goots.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * des:    重写服务，用于发送心跳
 */
public class HeartBeatService extends Service {

    private static final String tag = HeartBeatService.class.getSimpleName();

    /**
     * Grows for the life of the process. Each logged tick rewrites the whole text to
     * heart_time.txt, so the file holds every tick since the process started.
     */
    private static StringBuilder logBuilder = new StringBuilder("dingding log");
    /**
     * Null before onCreate, if acquiring the lock threw, and after onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared by the static helpers and the running service. Only one pending 1111 is needed to
     * keep the loop alive.
     */
    private static Handler keepLiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                sendHeartBeat();
                // The message queues itself again 90 * 1000 = 90000 ms later. The loop ends only
                // when onStartCommand or onDestroy removes the message.
                sendEmptyMessageDelayed(1111, 90 * 1000);
            } else if (msg.what == 2222) {
                try {
                    // Uses the application instance because the static handler holds no caller
                    // context.
                    startKeepLive(MyApplication.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Works as a debounce. Any pending 2222 is dropped first, so a burst of calls leads to one
     * start, timed by the last call.
     */
    public static void delayStartKeepLive(Context context) {
        // onDestroy nulls the handler, so it must be rebuilt here before use.
        if (keepLiveHandler == null) {
            initHandler();
        }
        try {
            // Math.random() is in [0, 1), so the delay is 0 to 4999 ms. For example, 0.37 gives
            // 1850.
            int delayTime = (int) (5 * 1000 * Math.random());
            if (keepLiveHandler.hasMessages(2222)) {
                keepLiveHandler.removeMessages(2222);
            }
            keepLiveHandler.sendEmptyMessageDelayed(2222, delayTime);
            LogUtils.errorToFile("HeartBeatService delayStartKeepLive delayTime=" + delayTime);
            LogUtils.errorToFile("HeartBeatService delayStartKeepLive currentTime=" + System.currentTimeMillis());
        } catch (Exception e) {
            // If scheduling throws, the service is started at once instead.
            startKeepLive(context);
        }
    }

    /**
     * 初始化Handler
     */
    private static void initHandler() {
        keepLiveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1111) {
                    sendHeartBeat();
                    sendEmptyMessageDelayed(1111, 90 * 1000);
                } else if (msg.what == 2222) {
                    try {
                        startKeepLive(MyApplication.getInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Fires the request and does not wait for it. Both callbacks are empty, so a failed heartbeat
     * is simply followed by the next 90-second tick.
     */
    private static void sendHeartBeat() {
        if (LogUtils.enabled) {
            String line = "KeepTimer run " + DateTimeUtils.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm:ss");
            logBuilder.append("\n").append(line);
            try {
                FileUtils.writeToFile(logBuilder.toString(), FileUtils.getDirPath("") + "heart_time.txt");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // The debug line above is written even when no user is stored. Only the network call is
        // skipped.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getUserId())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user id", AppPreferences.getInstance().getUserId());
        params.put("client agent","app");
        // enqueue runs the request asynchronously, so the handler thread never blocks on the
        // network.
        Call<ResponseBody> call = ServiceCreator.createAnonymousService(GootsApi.class).sendHeartbeat(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * 暂停心跳轮询
     */
    public static void pauseKeepLive(Context context) {
        // Pausing keeps the service and its wake lock alive. onStartCommand sees the pause extra,
        // empties the queue and does not queue 1111 again, so heartbeats stop.
        try {
            LogUtils.errorTagged(tag, "pauseKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            // Every intent used to control this service carries the same action.
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            intent.putExtra("pause", true);
            context.startService(intent);
        } catch (Throwable e) {
            LogUtils.errorTagged(tag, "pauseKeepLive error");
            e.printStackTrace();
        }
        // Cancels any pending delayed start so that it cannot undo the pause.
        if (keepLiveHandler != null) {
            if (keepLiveHandler.hasMessages(2222)) {
                keepLiveHandler.removeMessages(2222);
            }
        }
    }

    /**
     * If the service is already running, onStartCommand resets the loop and sends a heartbeat
     * immediately.
     */
    public static void startKeepLive(Context context) {
        LogUtils.errorToFile("HeartBeatService startKeepLive currentTime=" + System.currentTimeMillis());
        try {
            LogUtils.errorTagged(tag, "startKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            context.startService(intent);
        } catch (Throwable e) {
            LogUtils.errorTagged(tag, "startKeepLive error");
            e.printStackTrace();
        }
    }

    /**
     * stopService leads to onDestroy, which releases the wake lock and clears the handler. A
     * pending delayed start is cancelled as well.
     */
    public static void stopKeepLive(Context context) {
        try {
            LogUtils.errorTagged(tag, "stopKeepLive");
            Intent intent = new Intent(context, HeartBeatService.class);
            intent.setAction(context.getApplicationInfo().packageName + ".heartbeat");
            context.stopService(intent);
        } catch (Throwable e) {
            LogUtils.errorTagged(tag, "stopKeepLive error");
            e.printStackTrace();
        }
        if (keepLiveHandler != null) {
            if (keepLiveHandler.hasMessages(2222)) {
                keepLiveHandler.removeMessages(2222);
            }
        }
    }


    public void onCreate() {
        super.onCreate();
        LogUtils.errorTagged("result", "轮询服务被创建onCreate");
        try {
            // A partial wake lock keeps the CPU running while the screen is off, so the delayed
            // messages still fire. Any failure is swallowed and leaves wakeLock null.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeartBeatService.class.getName());
            wakeLock.acquire();
        } catch (Throwable e) {

        }
    }

    public void onDestroy() {
        LogUtils.errorTagged(tag, "onDestroy KeepLiveService");
        super.onDestroy();
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (keepLiveHandler != null) {
                if (keepLiveHandler.hasMessages(1111)) {
                    keepLiveHandler.removeMessages(1111);
                }
                if (keepLiveHandler.hasMessages(2222)) {
                    keepLiveHandler.removeMessages(2222);
                }
                // Clears everything still queued, including posted runnables, not just the two
                // known message codes.
                keepLiveHandler.removeCallbacksAndMessages(null);
                // Setting the field to null makes the next delayStartKeepLive or onStartCommand
                // build a fresh handler.
                keepLiveHandler = null;
            }
        } catch (Throwable e) {

        }
    }


    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.errorTagged(tag, "onStartCommand");
        if (keepLiveHandler == null) {
            initHandler();
        }
        // Emptying the queue first stops repeated starts from stacking parallel loops. Each start
        // also restarts the 90-second timing from now.
        keepLiveHandler.removeCallbacksAndMessages(null);
        // Android passes a null intent when it recreates a sticky service, and that case resumes
        // the loop.
        if (intent == null) {
            keepLiveHandler.sendEmptyMessage(1111);
        } else {
            if (intent.getBooleanExtra("pause", false)) {
            } else {
                keepLiveHandler.sendEmptyMessage(1111);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
