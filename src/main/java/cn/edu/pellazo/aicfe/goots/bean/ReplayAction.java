/*
 * One recorded canvas action in a replay. The action string names the kind of step, and the other
 * fields carry that step's data, such as stroke, image, text, position and transform values. Any
 * field the data did not include keeps its default of null or 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 辅导回放中的一个画板动作
 */
public class ReplayAction {
    /**
     * new_paint / revert_paint / change_page / new_image / clean_page / new_text / relocate_image
     */
    private String action;
    private int time;
    private String drawing_id;
    private int page_id;
    private String paint;
    private int paint_id;
    private String imgurl;
    private String text;
    private float x;
    private float y;
    private double size;
    private int degree;
    private double scale;
    /**
     * Accepts either translate_x or translateX as the key, so data using either spelling fills
     * this field; translateY below does the same.
     */
    @SerializedName(value = "translate_x", alternate = "translateX")
    private double translateX;
    @SerializedName(value = "translate_y", alternate = "translateY")
    private double translateY;

    public String getAction() {
        return action;
    }

    public int getDegree() {
        return degree;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getPage_id() {
        return page_id;
    }

    public String getPaint() {
        return paint;
    }

    public int getPaint_id() {
        return paint_id;
    }

    public double getScale() {
        return scale;
    }

    public double getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public int getTime() {
        return time;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
