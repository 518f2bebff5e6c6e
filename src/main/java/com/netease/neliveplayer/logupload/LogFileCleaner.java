/*
 * Deletes surplus files in the configured log directory. Every path ending in .zip is removed
 * first. If more files remain than the configured maximum, the oldest ones by modification time
 * are deleted, and the file whose path contains the current log file name is never picked. init
 * must supply the config first; scheduleCleanup runs the same work on the "NELogFileUtil" handler
 * and only prints any exception.
 */
package com.netease.neliveplayer.logupload;

import android.content.Context;

import com.netease.neliveplayer.common.thread.HandlerManager;
import com.netease.neliveplayer.core.logupload.logging.file.LogFile;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 日志清理组件
 * 用于清理多余的日志文件
 * 单例模式
 */
public class LogFileCleaner {
    /**
     * Set by init; while it is null, cleanOldFiles returns without touching the disk.
     */
    public LogConfig config;

    public LogFileCleaner() {
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class LogFileCleanerHolder {
        public static final LogFileCleaner INSTANCE = new LogFileCleaner();
    }

    public static LogFileCleaner getInstance() {
        return LogFileCleanerHolder.INSTANCE;
    }

    public void init(Context context, LogConfig config) {
        this.config = config;
    }

    /**
     * 删除所有zip文件和多余的日志文件，只保留指定个数的文件
     */
    public final void cleanOldFiles() {
        if (config == null) {
            return;
        }

        if (config.logDir == null) {
            return;
        }

        File[] files = new File(config.logDir).listFiles();
        for (int index = 0; index < files.length; index++) {
            if (files[index].getAbsolutePath().endsWith(".zip")) {
                new File(files[index].getAbsolutePath()).delete();
            }
        }

        // The directory is listed again so the zips just deleted are not counted against
        // maxFileCount.
        files = new File(config.logDir).listFiles();

        if (files.length <= config.maxFileCount) {
            return;
        }

        // Keyed by lastModified, so pollFirstEntry returns the oldest remaining file.
        TreeMap<Long, String> fileMap = new TreeMap<>();
        for (int index = 0; index < files.length; index++) {
            if (!files[index].getAbsolutePath().contains(LogFile.getCurrentFileName())) {
                fileMap.put(files[index].lastModified(), files[index].getAbsolutePath());
            }
        }

        // For example, 7 entries with maxFileCount 5 give delCount 2, so the two oldest are
        // deleted.
        long delCount = fileMap.entrySet().size() - config.maxFileCount;
        for (int index = 0; index < delCount; index++) {
            Map.Entry<Long, String> entry = fileMap.pollFirstEntry();
            new File(entry.getValue()).delete();
        }
    }

    public void scheduleCleanup() {
        // 加入日志文件处理队列
        HandlerManager.getInstance().getHandler("NELogFileUtil").post(new Runnable() {
            @Override
            public void run() {
                try {
                    cleanOldFiles();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }
}
