/*
 * Holds a serializable record for one course file or page entry, with ids, image URLs, size,
 * progress and status. Three fields carry @SerializedName with an alternate key, so the same class
 * can be filled from responses that use either spelling. Every other field maps only by its exact
 * field name.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * When Gson parses this class, imgurl accepts "imgurl" or "access_url", name accepts "name" or
 * "file_name", and status accepts "status" or "file_status". On output each is written only under
 * its value key, so a re-serialized object uses the first spelling.
 */
public class CourseFiles implements Serializable {
    private String createtime;
    private String file_id;
    private String image_id;
    private String imgsmallurl;
    private String page_id;
    /**
     * progress, serial_number and size are ints that read 0 when their keys are missing, so a real
     * 0 cannot be told apart from an absent value.
     */
    private int progress;
    private int serial_number;
    private int size;

    /**
     * 获取文件下载提权地址
     */
    @SerializedName(alternate = "access_url", value = "imgurl")
    private String imgurl;

    /**
     * 获取文件名
     */
    @SerializedName(alternate = "file_name", value = "name")
    private String name;

    /**
     * 文件state
     */
    @SerializedName(alternate = "file_status", value = "status")
    private int status;


    public String getCreatetime() {
        return createtime;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getImgsmallurl() {
        return imgsmallurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getName() {
        return name;
    }

    public String getPage_id() {
        return page_id;
    }

    public int getProgress() {
        return progress;
    }

    public int getSerial_number() {
        return serial_number;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setImgsmallurl(String imgsmallurl) {
        this.imgsmallurl = imgsmallurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSerial_number(int serial_number) {
        this.serial_number = serial_number;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
