/*
 * Preview file with its URL and name as read in. progress starts at 0 and is the only field with a
 * setter.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * 课前预习文件
 */
public class PreviewFileEntity implements Serializable {
    private String access_url;
    private String file_name;
    /**
     * 下载进度
     */
    private int progress;

    public String getAccess_url() {
        return access_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
