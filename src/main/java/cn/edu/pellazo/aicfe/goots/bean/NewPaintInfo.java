/*
 * Extends BaseResult with a paint record: its paint_id, user_id, drawing_id, page_id, the paint
 * data as one string, and createtime.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 新的画笔对象类
 *
 */

public class NewPaintInfo extends BaseResult {
    /**
     * 画笔ID
     */
    private int paint_id;
    /**
     * 用户ID
     */
    private int user_id;
    /**
     * 教室号
     */
    private String drawing_id;
    /**
     * 当前页面号
     */
    private int page_id;
    /**
     * 画笔数据
     */
    private String paint;
    /**
     * 创建时间
     */
    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    /**
     * page_id and the other int ids read 0 until set. drawing_id is a String while page_id is an
     * int, so compare each by its own type.
     */
    public int getPage_id() {
        return page_id;
    }

    /**
     * Returns the paint data as the raw string; this class does not parse it into points or
     * strokes.
     */
    public String getPaint() {
        return paint;
    }

    public int getPaint_id() {
        return paint_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public void setPaint(String paint) {
        this.paint = paint;
    }

    public void setPaint_id(int paint_id) {
        this.paint_id = paint_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
