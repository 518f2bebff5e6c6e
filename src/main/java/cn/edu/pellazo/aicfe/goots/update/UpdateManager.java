/*
 * Singleton that asks the server for the latest version, prompts the user and downloads the
 * install package. checkUpdate(listener) sends the request and compares versionCode with the
 * installed one. The no-argument checkUpdate records the result in AppPreferences, then either
 * shows the dialog in UpdateChecker's current Activity or parks the update for the next resumed
 * one. Confirming the dialog calls startUpdate, which downloads an apk file through FileDownloader
 * and then opens the system installer from the application context.
 */
package cn.edu.pellazo.aicfe.goots.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 版本检查(hss common/checkversion)、更新提示和安装包下载
 */
public class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();
    /**
     * Set when a download starts and cleared only on completion or error, so a second startUpdate
     * is ignored while a download runs.
     */
    private boolean downloading;

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * 检查新版本，有新版本时在前台界面弹出更新提示
     */
    public void checkUpdate() {
        checkUpdate(new UpdateListener() {
            @Override
            public void onNewVersion(final Update update) {
                AppPreferences.getInstance().setNewVersion(true);
                // Null when no Activity is resumed, or when UpdateChecker has not yet registered
                // its lifecycle callbacks.
                Activity activity = UpdateChecker.getInstance().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    // 界面切换中（如登录后进入主界面），在下一个显示的界面弹出
                    UpdateChecker.getInstance().pendingUpdate = update;
                    return;
                }
                showUpdateDialog(activity, update);
            }

            @Override
            public void onLatestVersion(Update update) {
                AppPreferences.getInstance().setNewVersion(false);
            }
        });
    }

    void showUpdateDialog(Activity activity, final Update update) {
        // Only a click whose view id is tv_ok starts the download.
        DialogUtils.createVersionCheckDialog(activity, true, update.getForced(), update.getUpdateTime(),
                update.getUpdateContent(), v -> {
                    if (v.getId() == R.id.tv_ok) {
                        startUpdate(update);
                    }
                });
    }

    public void checkUpdate(final UpdateListener listener) {
        ServiceCreator.createBaseService(ClassroomApi.class).checkAppVersion().enqueue(new Callback<Update>() {
            @Override
            public void onResponse(Call<Update> call, Response<Update> response) {
                Update update = response.body();
                // A failed or empty response is only logged. The listener is not called, so the
                // stored new-version flag keeps its previous value.
                if (!response.isSuccessful() || update == null) {
                    LogUtils.errorToFile("UpdateManager checkUpdate code=" + response.code());
                    return;
                }
                // Treated as new only when the server's code is greater and a URL exists. For
                // example, server 12 against installed 11 with a URL is new, while 12 with an
                // empty URL goes to onLatestVersion.
                if (update.getVersionCode() > AppInfoUtils.getVersionCode() && !TextUtils.isEmpty(update.getUrl())) {
                    listener.onNewVersion(update);
                } else {
                    listener.onLatestVersion(update);
                }
            }

            @Override
            public void onFailure(Call<Update> call, Throwable t) {
                LogUtils.errorToFile("UpdateManager checkUpdate onFailure " + t.getMessage());
            }
        });
    }

    /**
     * 下载安装包，完成后打开安装界面
     */
    public void startUpdate(Update update) {
        // Returns without doing anything for a null update, a missing URL, or a download already
        // in progress.
        if (update == null || TextUtils.isEmpty(update.getUrl()) || downloading) {
            return;
        }
        downloading = true;
        MessageUtils.showToast("正在下载新版本...");
        // The file name includes the version code, so version 12 is saved as goots_12.apk in the
        // apk directory.
        final String path = FileUtils.getDirPath("apk") + "goots_" + update.getVersionCode() + ".apk";
        FileDownloader.getImpl().create(update.getUrl()).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // Reset before opening the installer, so a later startUpdate can download again.
                downloading = false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set because the installer is started from the application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                MyApplication.appContext.startActivity(intent);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Reset so the user can retry from the dialog.
                downloading = false;
                LogUtils.exception("UpdateManager download", e);
                MessageUtils.showToast("新版本下载失败，请稍后重试");
            }
        }).start();
    }
}
