/*
 * Gathers device details into a shared JSON object and keeps an upload-request flag and the last
 * play URL in SharedPreferences. It also uploads finished log files. start runs once: it stores
 * config and context, builds the device header and performs an upload if an earlier session saved
 * the flag. It then hands the config to LogFileCleaner and initialises PlayerLogger. When config
 * does not enable uploads, onPlayStart only saves the flag and URL, so the upload happens on a
 * later start. Uploads are posted with a delay to the "NELogManager" handler. They go either
 * through a registered listener or as one zip sent by PostDataUploader.
 */
package com.netease.neliveplayer.logupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.netease.neliveplayer.common.storage.StorageUtil;
import com.netease.neliveplayer.common.thread.HandlerManager;
import com.netease.neliveplayer.common.zip.ZipUtil;
import com.netease.neliveplayer.core.device.DeviceInfo;
import com.netease.neliveplayer.core.logupload.logging.file.LogFile;
import com.netease.neliveplayer.core.logupload.logging.printer.Logger2;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.storage.StorageType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志管理类，使用单例方式
 */
public class PlayerLogManager {
    /**
     *当前是否开启日志上传
     */
    public boolean enabled;

    /**
     * 是否初始化完成
     */
    public boolean initialized;

    /**
     * 时间格式
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
    /**
     * Uses dashes instead of colons so the time can form part of the zip file name built in
     * zipLogs.
     */
    public DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);

    /**
     * 日志上传配置
     */
    public LogConfig config;

    /**
     * 第三方日志上传监听
     */
    public NELivePlayer.OnDataUploadListener uploadListener;

    /**
     * Set by start; every preference accessor dereferences it, so none of them may run before
     * start.
     */
    public Context context;


    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call.
     */
    public static class PlayerLogManagerHolder {
        public static final PlayerLogManager INSTANCE = new PlayerLogManager();
    }

    public static PlayerLogManager getInstance() {
        return PlayerLogManagerHolder.INSTANCE;
    }

    /**
     * 开启播放器日志收集
     *
     * @param context 上下文
     * @param config  日志配置
     */
    public void start(Context context, LogConfig config) {
        // Only the first call takes effect; later calls are ignored, even with a different config.
        if (initialized) {
            return;
        }

        initialized = true;
        this.config = config;
        this.context = context;
        // Copied from config; onPlayStart saves the upload flag only while this is false.
        enabled = config.enabled;

        //生成设备信息
        String log = buildDeviceInfo();

        // 开启了日志上传时，执行上传日志操作。
        uploadIfEnabled();

        // 初始化文件清理
        LogFileCleaner.getInstance().init(context, config);

        PlayerLogger.init(config.logDir, config.productId, config.channel, config.bizType, false);
        // Writes the device header built above to the log, after logInitError resets "url" in
        // logJson to "no_pull_url".
        logInitError(log);
    }


    /**
     * 开始播放的时候需要调用，根据参数，决定是否开启日志上传
     */
    public void onPlayStart(String url, boolean doLogUpload) {
        // 记录上传标志和播放地址
        if (!enabled && doLogUpload) {
            // Persisted instead of acted on now; uploadIfEnabled reads both values on the next
            // start.
            saveUploadLogFlag(doLogUpload);
            saveLastPlayUrl(url);
        }
    }

    public void setUploadListener(NELivePlayer.OnDataUploadListener listener) {
        uploadListener = listener;
    }

    /**
     * 注册日志监听
     *
     * @param listener 日志监听
     */
    public void setLogListener(NELivePlayer.OnLogListener listener) {
        PlayerLogger.setLogListener(listener);
    }

    /**
     * 返回是否开启日志上传
     *
     * @return 开启日志上传是否
     */
    public final boolean isUploadLogEnabled() {
        // Returns false when no flag has ever been saved.
        return getBoolPref("key_upload_log", false);
    }

    /**
     * 返回最后一次播放的地址
     *
     * @return 播放地址
     */
    public final String getLastPlayUrl() {
        return getPref("key_last_play_url");
    }

    /**
     * 日志上传附带的业务字段
     */
    public JSONObject logJson = new JSONObject();

    /**
     * 在log头部打印机型、系统信息
     */
    public final String buildDeviceInfo() {
        // Fills two outputs at once: the text header returned to the caller and the fields in
        // logJson. If an exception is thrown, both keep only what was added before it.
        StringBuilder sb = new StringBuilder();
        try {
            logJson.put("url", "no_pull_url");
            logJson.put("type", 1);
            logJson.put("platform", 0);
            sb.append("create_time = " + dateFormat.format(new Date()) + "\n");
            logJson.put("create_time", System.currentTimeMillis());
            sb.append("vendor = " + Build.MANUFACTURER + "\n");

            logJson.put("manufacturer", Build.MODEL);
            sb.append("model = " + Build.MODEL + "\n");
            sb.append("cpuABI = " + Build.CPU_ABI + "\n");
            sb.append("osVersion = " + Build.VERSION.RELEASE + "\n");

            String deviceId = DeviceInfo.getInstance().getDeviceId();
            sb.append("device_id = " + deviceId + "\n");
            logJson.put("device_id", deviceId);

            String networkInfo = DeviceInfo.getInstance().getNetworkType();
            sb.append("network = " + networkInfo + "\n");
            logJson.put("network", networkInfo);

            sb.append("sdk_version = v3.2.6-and\n");
            logJson.put("sdk_version", "v3.2.6-and");
            // Falls back to "unknown" when config or its thirdUserId is null.
            logJson.put("third_user_id", config != null && config.thirdUserId != null ? config.thirdUserId : "unknown");
            sb.append("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 填充上传字段
     */
    public final void fillUploadFields() {
        try {
            // Falls back to "no_pull_url" when no play URL has been stored.
            logJson.put("url", getLastPlayUrl() == null ? "no_pull_url" : getLastPlayUrl());
            logJson.put("third_user_id", config != null && config.thirdUserId != null ? config.thirdUserId : "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 执行日志上传操作
     */
    public final void uploadLogFiles() {
        if (config == null) {
            return;
        }

        // Fields are turned into strings now, so changes to logJson after this call do not reach
        // this upload.
        final Map<String, String> logFields = getLogFields();
        final List<String> logFiles = new ArrayList<>();

        File[] files = new File(config.logDir).listFiles();
        for (int index = 0; index < files.length; index++) {
            // Leaves out the file currently being written, matching the rule in LogFileCleaner.
            if (!files[index].getAbsolutePath().contains(LogFile.getCurrentFileName())) {
                logFiles.add(files[index].getAbsolutePath());
            }
        }

        if (logFiles.size() == 0) {
            return;
        }

        // 加入发送队列
        HandlerManager.getInstance().getHandler("NELogManager").postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // Without a listener, all files are zipped into one archive sent as the "sdkLog"
                // part. The archive is deleted afterwards whatever the result.
                if (uploadListener == null) {
                    // 打包
                    String filePath = zipLogs(logFiles);
                    Map<String, String> files = new HashMap<>();
                    files.put("sdkLog", filePath);
                    // 上传日志
                    result = new PostDataUploader(config.url, logFields, files, null).upload();
                    Log.i("NELogManager", "delete zip log file: " + (new File(filePath)).delete() + "  " + filePath);
                } else {
                    // With a listener, the files are passed unzipped under the keys sdkLog0,
                    // sdkLog1 and so on, and the listener's return value decides whether they are
                    // deleted.
                    Map<String, String> files = new HashMap();
                    for (int i = 0; i < logFiles.size(); i++) {
                        files.put("sdkLog" + i, logFiles.get(i));
                    }
                    result = uploadListener.onDocumentUpload(config.url, logFields, files);
                }

                // The originals are deleted only when the upload reports success; otherwise they
                // stay in the log directory.
                if (result) {
                    for (String filePath : logFiles) {
                        File logFile = new File(filePath);
                        if (logFile.exists()) {
                            Log.i("NELogManager", "delete log file: " + (logFile.delete()) + "  " + filePath);
                        }
                    }
                }
            }
        }, config.uploadDelaySeconds * 1000);

    }

    /**
     * 如果上次保存了日志上传标志，清除标志并执行日志上传操作
     */
    public final void uploadIfEnabled() {
        // 开启了日志上传时，执行上传日志操作。
        if (!config.enabled && isUploadLogEnabled()) {
            // The flag is cleared before uploading, so a failed upload is not repeated on the next
            // start. config must be non-null here because config.enabled is read directly.
            try {
                saveUploadLogFlag(false);
                // Must run before uploadLogFiles, because that method takes a snapshot of logJson
                // through getLogFields.
                fillUploadFields();
                uploadLogFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts each top-level value of logJson with toString; for example, the "type" value 1
     * becomes "1".
     */
    public final Map<String, String> getLogFields() {
        Map<String, String> maps = new HashMap<>();
        Iterator<String> keys = logJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = logJson.opt(key);
            maps.put(key, value.toString());
        }

        return maps;
    }

    public final String zipLogs(List<String> logFiles) {
        // Builds the log-storage path from "player-" plus the current time, then appends ".zip".
        String filePath = StorageUtil.getFilePath("player-" + fileNameFormat.format(new Date()), StorageType.TYPE_LOG);

        filePath += ".zip";
        try {
            // A failure is only logged; the path is still returned, so the caller uploads whatever
            // exists at that path.
            ZipUtil.zip(logFiles, filePath);
        } catch (Exception e) {
            Logger2.log("NELogManager", "zip or upload error");
        }
        return filePath;
    }


    /**
     * 保存日志上传标志
     */
    public final void saveUploadLogFlag(boolean enabled) {
        saveBoolPref("key_upload_log", enabled);
    }

    /**
     * 保存最后一次播放地址
     */
    public final void saveLastPlayUrl(String url) {
        savePref("key_last_play_url", url);
    }

    public final void logInitError(String log) {
        try {
            logJson.put("url", "no_pull_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.log("NELogManager", log);
    }

    public final SharedPreferences getPrefs() {
        // All preferences of this class live in one private file named "NEPlayer_Config".
        return context.getSharedPreferences("NEPlayer_Config", Context.MODE_PRIVATE);
    }

    public final void savePref(String key, String val) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(key, val);
        // apply writes to disk asynchronously, but later getPrefs reads see the new value at once.
        edit.apply();
    }

    public final String getPref(String key) {
        // Returns null when the key has never been saved.
        return getPrefs().getString(key, null);
    }

    public final boolean getBoolPref(String key, boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }

    public final void saveBoolPref(String key, boolean val) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putBoolean(key, val);
        edit.apply();
    }
}
