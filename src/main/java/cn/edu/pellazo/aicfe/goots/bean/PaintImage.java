/*
 * Background image of a canvas page: image id, full and small URLs, plus the rotation degree,
 * scale and x/y offsets as read in. The class is read-only and has no setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 画板当前页的背景图片及其位置
 */
public class PaintImage {
    private String image_id;
    private String imgurl;
    private String imgsmallurl;
    private int degree;
    private double scale;
    private double translate_x;
    private double translate_y;

    public int getDegree() {
        return degree;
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

    public double getScale() {
        return scale;
    }

    public double getTranslate_x() {
        return translate_x;
    }

    public double getTranslate_y() {
        return translate_y;
    }
}
