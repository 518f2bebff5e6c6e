/*
 * Holds one video URL, which can be read and replaced through its getter and setter.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * 回放视频文件
 */
public class ReplyVideoFileBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
