/*
 * Full-size and thumbnail image URLs, read-only with no setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * 图片地址（原图、缩略图）
 */
public class SimpleImageInfo implements Serializable {
    private String imgurl;
    private String imgsmallurl;

    public String getImgsmallurl() {
        return imgsmallurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
