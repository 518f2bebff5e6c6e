/*
 * Holds the file fields of an upload as plain properties; AttachUploadInfo.getAttachUploadInfo
 * fills id, name and size and leaves md5 and mime null.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 上传文件信息
 */
public class AttachDentryInfo implements Serializable {
    private String dentry_id;
    private String md5;
    private String mime;
    private String name;
    /**
     * size is an int, so it holds at most 2147483647; the factory in AttachUploadInfo casts into
     * it.
     */
    private int size;

    public String getDentry_id() {
        return dentry_id;
    }

    public String getMd5() {
        return md5;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setDentry_id(String dentry_id) {
        this.dentry_id = dentry_id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
