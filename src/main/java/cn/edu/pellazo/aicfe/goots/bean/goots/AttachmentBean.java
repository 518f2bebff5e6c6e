/*
 * Holds one attachment's id, size as a plain int, original file name and URL. The no-argument
 * constructor leaves every field empty, and the URL-only constructor sets just the link.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

/**
 * 文件描述注释 attachment object
 */
public class AttachmentBean implements Serializable {

    private String id;
    private int size;
    private String source_file_name;
    private String url;

    public AttachmentBean() {
    }

    /**
     * Sets only url: id and source_file_name stay null and size stays 0.
     */
    public AttachmentBean(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public String getUrl() {
        return url;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
