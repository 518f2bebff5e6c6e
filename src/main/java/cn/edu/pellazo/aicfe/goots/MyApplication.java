/*
 * Sets up process-wide state at app start and holds global settings that other classes read
 * through static fields. onCreate starts the instant-messaging client and the file downloader in
 * every process of the app. It then checks with isMainProcess whether this is the package's main
 * process, and only there registers the message observer, starts the update check, configures
 * image sharing, crash reporting, speech input and swipe-back, clears notifications and download
 * caches on a background thread, and registers with EventBus. parseQuestionnaireUrl fills
 * serverUrl, questionnaireVersion and questionnaireRequired from one URL string. onTokenInvalid
 * receives TokenInvalidEvent on the main thread and ends the session.
 */
package cn.edu.pellazo.aicfe.goots;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.aicfe.swipeback.SwipeBackHelper;
import cn.edu.pellazo.aicfe.goots.base.TokenInvalidEvent;
import cn.edu.pellazo.aicfe.goots.network.NetworkClient;
import cn.edu.pellazo.aicfe.goots.observer.IMMessageReceiver;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.update.UpdateChecker;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.iflytek.cloud.SpeechUtility;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.tencent.bugly.crashreport.CrashReport;
import com.wutong.imagesharelib.ImageShareConfig;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Objects;

/**
 *对Application管理进行初始化操作
 */
public class MyApplication extends Application {

    /**
     * Set to the application in onCreate; it is null until that runs.
     */
    public static Context appContext;

    /**
     * Assigned in onCreate, so getInstance returns null if it is called earlier.
     */
    private static MyApplication instance;

    public static String baseUrl = "";

    public static String hostUrl = "";

    //问卷服务器的地址 动态改变
    public static String serverUrl = "";

    public static int refreshIntervalMs = 1000;

    public static int maxRetryDelayMs = 1 * 1000;

    public static String appVersionTag = "";

    public static boolean inited = false;

    public static boolean questionnaireRequired = false;

    public static String questionnaireVersion = "";

    public static MyApplication getInstance() {
        return instance;
    }

    public static void parseQuestionnaireUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            MyApplication.serverUrl = "";
            questionnaireRequired = false;
        } else if (url.contains("hssVersion")) {
            String serviceUrl = url.substring(0, url.indexOf("hssVersion"));
            if (serviceUrl.endsWith("&")) {
                serviceUrl = serviceUrl.substring(0, serviceUrl.lastIndexOf("&"));
            }
            if (!TextUtils.isEmpty(serviceUrl)) {
                MyApplication.serverUrl = serviceUrl;
            } else {
                MyApplication.serverUrl = "";
                questionnaireRequired = false;
            }
            // The marker keeps its "hssVersion" prefix, so it equals the stored preference only
            // when that value was saved in the same form.
            String hssVersion = url.substring(url.indexOf("hssVersion"));
            if (!TextUtils.isEmpty(hssVersion)) {
                questionnaireVersion = hssVersion;
                String hssVersionKey = (String) AppPreferences.getInstance().getValueWithContext(MyApplication.getInstance(), "stu_questionnaire_version", "");
                if (TextUtils.isEmpty(hssVersionKey)) {
                    questionnaireRequired = true;
                } else {
                    questionnaireRequired = !TextUtils.isEmpty(hssVersionKey) && !TextUtils.equals(hssVersion, hssVersionKey);
                }
            } else {
                questionnaireRequired = false;
            }
        } else if (url.startsWith("http")) {
            MyApplication.serverUrl = url;
            questionnaireRequired = false;
        } else {
            MyApplication.serverUrl = "";
            questionnaireRequired = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded while the application starts up.
        MultiDex.install(this);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param context
     * @return 进程名
     */
    public String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        // Rescans the running-process list every 100 ms until it finds this pid, so the calling
        // thread is blocked until the system reports the process.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    processName = process.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * 判断当前APP是否是主进程
     */
    public boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name; this call blocks for as
        // long as getProcessName does.
        return context.getPackageName().equals(getProcessName(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;

        // 初始化网易云信
        SDKOptions options = new SDKOptions();
        options.sdkStorageRootPath = FileUtils.getStorageRootPath();
        NIMClient.init(this, null, options);

        //初始化fileDownloader
        DownloadMgrInitialParams.InitCustomMaker downloader = FileDownloader.setupOnApplicationOnCreate(this);
        FileDownloadUrlConnection.Configuration okHttpClientCustomImpl = new FileDownloadUrlConnection.Configuration();
        okHttpClientCustomImpl.connectTimeout(15000);
        okHttpClientCustomImpl.readTimeout(15000);
        // Connect and read both time out after 15000 ms; commit applies the settings to
        // FileDownloader.
        downloader.connectionCreator(new FileDownloadUrlConnection.Creator(okHttpClientCustomImpl));
        downloader.commit();

        //以下仅在主进程中初始化
        if (isMainProcess(this)) {

            // ImageShareConfig.debug copies this flag further down, so it has to be set first.
            LogUtils.enabled = false;

            NIMClient.getService(MsgServiceObserve.class)
                    .observeReceiveMessage(IMMessageReceiver.getInstance(), true);//注册消息接收服务

            //升级检查
            UpdateChecker.getInstance().checkUpdate(this);

            //初始化全局统一的图库app
            ImageShareConfig.imageDir = "image";

            ImageShareConfig.appName = "goots";

            //配置init debugmode
            ImageShareConfig.debug = LogUtils.enabled;

            //初始化 Bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

            // Marks the student as not logged in at every main-process start.
            AppPreferences.getInstance().setStudentLogin(false);

            //清掉通知栏
            ((NotificationManager) Objects.requireNonNull(getSystemService(NOTIFICATION_SERVICE))).cancelAll();


            //清理下载缓存
            try {
                // Deleting the download cache and the "notification_download" record runs on a new
                // thread so that file work does not hold up onCreate.
                Runnable mEffectiveShow = new Runnable() {
                    @Override
                    public void run() {
                        //删除下载缓存文件
                        NetworkClient.getInstance().clearDownloadCache();

                        //删除下载记录文件
                        AppPreferences.getInstance().clearStringSet("notification_download");
                    }
                };

                // 在子线程中执行耗时操作
                new Thread(mEffectiveShow).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 滑动返回功能初始化
            registerActivityLifecycleCallbacks(SwipeBackHelper.getLifecycleCallbacks());

            SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APP_ID");

            // Registration happens only in the main process, so onTokenInvalid is delivered only
            // there.
            EventBus.getDefault().register(this);

        }
    }

    /**
     * token失效且刷新失败(ServiceCreator发出):退出登录并回到登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenInvalidEvent event) {
        // Logs out, stops both keep-alive services and clears the login flag, then restarts
        // SplashActivity with re_login true. That extra lets it pass its task-root check, and the
        // new task it starts in is cleared of other activities.
        LogUtils.errorToFile("token失效，重新登录");
        MessageUtils.showToast("登录已过期，请重新登录");
        LogoutUtil.logout();
        KeepLiveService.stopKeepLive(this);
        HeartBeatService.stopKeepLive(this);
        AppPreferences.getInstance().setStudentLogin(false);
        SplashActivity.startForKickOut(this, false, true);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        // Undoes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
