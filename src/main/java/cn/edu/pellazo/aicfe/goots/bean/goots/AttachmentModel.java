/*
 * Display-side copy of an attachment, built from an AttachmentBean; the favorite and question
 * models create one per bean in their attachment lists.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class AttachmentModel implements Serializable{
    private String fileName;
    private String id;
    private int size;
    private String source_file_name;
    private String url;

    /**
     * Copies only the bean's source file name, into fileName, and its URL. Here id, size and
     * source_file_name stay null or 0 until set, and a null bean throws.
     */
    public AttachmentModel(AttachmentBean bean) {
        this.fileName = bean.getSource_file_name();
        this.url = bean.getUrl();
    }

    public String getFileName() {
        return fileName;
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

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
