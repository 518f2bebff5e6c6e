/*
 * Snapshot of one FileDownloader task's progress. The static getTask copies the byte counts,
 * speed, URL and id into a plain Serializable object, so the download task itself need not be
 * kept.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.Serializable;

/**
 * 缓存任务实体对象类
 */

public class CacheTask implements Serializable {

    /**
     * Byte counts are longs, but speed is an int taken as the task reports it.
     */
    private long sofarBytes;    //已下载文件大小
    private long totalBytes;    //文件总大小
    private int speed;          //下载速度
    private String url;         //下载对应url
    private int taskId;         //任务Id

    /**
     * A null task gives an object with zero bytes, speed 0, id 0 and a null URL. For a task
     * reporting speed 150, status 5 keeps 150, while status 1, 2 or 3 stores 0.
     */
    public static CacheTask getTask(BaseDownloadTask task, int status) {
        CacheTask cacheTask = new CacheTask();
        if (task != null) {
            cacheTask.setSofarBytes(task.getSoFarBytes());
            cacheTask.setTotalBytes(task.getTotalBytes());
            // 状态为 1、2、3 时速度记为 0
            if (status != 2 && status != 3 && status != 1) {
                cacheTask.setSpeed(task.getSpeed());
            } else {
                cacheTask.setSpeed(0);
            }
            cacheTask.setUrl(task.getUrl());
            cacheTask.setTaskId(task.getId());
        }
        return cacheTask;
    }

    public long getSofarBytes() {
        return sofarBytes;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTaskId() {
        return taskId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setSofarBytes(long sofarBytes) {
        this.sofarBytes = sofarBytes;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
