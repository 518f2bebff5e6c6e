/*
 * Shows one download's progress as a system notification, driven by DownloadHelper's callbacks.
 * onProgress, onComplete and onError each turn the task state into text, a percentage and an
 * ongoing flag. All three pass these to show, which posts under the task's id, so each download
 * keeps updating its own notification. Completion also drops the task URL from the
 * "notification_download" preference set.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 在通知栏显示下载进度
 */
public class LessonDownloader implements DownloadHelper.DownloadCallback {
    private static final String CHANNEL_ID = "download";
    /**
     * Used as the notification title for every update of this download.
     */
    private final String description;

    public LessonDownloader(String description) {
        this.description = description;
    }

    @Override
    public void onProgress(BaseDownloadTask task) {
        int total = task.getTotalBytes();
        // Multiplies as a long so large byte counts do not overflow before dividing: 512 of 2048
        // bytes gives 25. An unknown or zero total shows 0.
        int progress = total > 0 ? (int) (task.getSoFarBytes() * 100L / total) : 0;
        show(task, progress + "%", progress, true);
    }

    @Override
    public void onComplete(BaseDownloadTask task) {
        AppPreferences.getInstance().removeFromStringSet("notification_download", task.getUrl());
        show(task, "下载完成", 100, false);
    }

    @Override
    public void onError(BaseDownloadTask task, Throwable e) {
        show(task, "下载失败", 0, false);
    }

    private void show(BaseDownloadTask task, String text, int progress, boolean ongoing) {
        Context context = MyApplication.appContext;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service nothing is shown.
        if (nm == null) return;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a channel is required; repeating this call with the same id
            // on every update does not add a second channel.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(description)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        // The progress bar is drawn only while downloading; completion and failure show just their
        // text.
        if (ongoing) {
            builder.setProgress(100, progress, false);
        }
        // Reusing the task id replaces the earlier notification for this download instead of
        // stacking new ones.
        nm.notify(task.getId(), builder.build());
    }
}
