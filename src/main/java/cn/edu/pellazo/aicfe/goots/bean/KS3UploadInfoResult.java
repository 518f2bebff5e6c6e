/*
 * Adds the uploaded file's id, name, size (as a long) and URL to the base result fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 金山云文件上传结果
 */
public class KS3UploadInfoResult extends BaseResult {
    private String id;
    private String name;
    private long size;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
