/*
 * Starts FileDownloader tasks and turns every listener event into a status update. report writes
 * the task row and the lesson state to the course cache database, then posts the updated
 * LessonInfo on EventBus. A lesson split into several video segments shares one directory. Each
 * segment's events are mapped onto the lesson record that lists its URL, and the lesson counts as
 * finished only when every segment file exists. The optional notice and callback objects get
 * progress, completion and errors after report has run.
 */
package cn.edu.pellazo.aicfe.goots.network;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * 文件下载（FileDownloader），下载状态写入缓存数据库并通过 EventBus 发出 LessonInfo
 * 状态: 0 下载中 1 失败 2 完成 3 暂停 4 进度（仅事件）
 */
public class DownloadHelper {

    public interface DownloadCallback {
        void onProgress(BaseDownloadTask task);

        void onComplete(BaseDownloadTask task);

        void onError(BaseDownloadTask task, Throwable e);
    }

    /**
     * For example, 512 gives "512B" and 1536 gives "2KB", because %.0f rounds half up. 5242880
     * gives "5.0MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.0fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.CHINA, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    public static void startDownload(String url, String path) {
        if (new File(path).isDirectory()) { // 分段课程的目录：片段以自己的名字存入
            path = new File(path, FileUtils.getFileNameFromUrl(url)).getPath();
        }
        // No notice and no callback, so report alone handles this download's events.
        FileDownloader.getImpl().create(url).setPath(path).setListener(new Listener(null, null)).start();
    }

    public static void startDownloadWithCallback(String url, String dir, String name, LessonDownloader notice, DownloadCallback callback) {
        String path = new File(dir, name).getPath();
        if (notice != null) {
            // The URL of each download with a notice is added to the notification_download
            // preference set.
            AppPreferences.getInstance().addToStringSet("notification_download", url);
        }
        FileDownloader.getImpl().create(url).setPath(path).setListener(new Listener(notice, callback)).start();
    }

    private static class Listener extends FileDownloadListener {
        /**
         * notice is called before callback for each event. Either one may be null.
         */
        private final DownloadCallback notice;
        private final DownloadCallback callback;

        Listener(DownloadCallback notice, DownloadCallback callback) {
            this.notice = notice;
            this.callback = callback;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A pending task is reported as status 0, downloading.
            report(task, 0);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Progress uses status 4. report stores it as 0 in the lesson state and keeps 4 only
            // in the event.
            report(task, 4);
            if (notice != null) notice.onProgress(task);
            if (callback != null) callback.onProgress(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            report(task, 2);
            if (notice != null) notice.onComplete(task);
            if (callback != null) callback.onComplete(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Pausing only goes through report; notice and callback are not told.
            report(task, 3);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            report(task, 1);
            if (notice != null) notice.onError(task, e);
            if (callback != null) callback.onError(task, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    private static void report(BaseDownloadTask task, int status) {
        CourseCacheDBManager manager = CourseCacheDBManager.getManager();
        // Task row built from the FileDownloader task with the given status.
        CacheTask cacheTask = CacheTask.getTask(task, status);
        LessonInfo info = manager.getCacheLesson(task.getUrl());
        if (info.getSavePath() == null) { // 分段课程的其余片段记在课程（第一个片段）的记录上
            // Searches the lessons from getCacheLesson(0) for one whose comma-separated video URL
            // list contains this URL. When found, the task is keyed by that lesson's audio URL so
            // the update lands on the lesson's row. If several lessons match, the last one wins.
            for (LessonInfo lesson : manager.getCacheLesson(0)) {
                if (lesson.getLessonvedio_url() != null && Arrays.asList(lesson.getLessonvedio_url().split(",")).contains(task.getUrl())) {
                    info = lesson;
                    cacheTask.setUrl(lesson.getLessonaudio_url());
                }
            }
        }
        // A negative result from updateTask ends the report, with no lesson-state update and no
        // event.
        if (manager.updateTask(cacheTask) < 0) {
            return;
        }
        // 分段的课程（保存目录下每段一个文件）全部片段下载完成才算完成
        if (status == 2 && new File(info.getSavePath()).isDirectory() && info.getLessonvedio_url() != null) {
            // For example, with three segment URLs and only two files present, status goes back to
            // 0 and the lesson stays in the downloading state.
            for (String url : info.getLessonvedio_url().split(",")) {
                if (!new File(info.getSavePath(), FileUtils.getFileNameFromUrl(url)).exists()) status = 0;
            }
        }
        // Status 4 is stored as 0, so the lesson state only holds 0 to 3.
        manager.updateLessonState(cacheTask.getUrl(), status == 4 ? 0 : status);
        info.setTask(cacheTask);
        info.setStatus(status);
        // Subscribers receive the lesson with its new task and status attached.
        EventBus.getDefault().post(info);
    }
}
