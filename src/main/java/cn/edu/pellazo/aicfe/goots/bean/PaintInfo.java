/*
 * One stroke: its data string and id, both fixed at construction with no setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 一条笔迹
 */
public class PaintInfo {
    /**
     * 笔迹数据
     */
    private String paint;
    private int paint_id;

    public PaintInfo(String paint, int paint_id) {
        this.paint = paint;
        this.paint_id = paint_id;
    }

    public String getPaint() {
        return paint;
    }

    public int getPaint_id() {
        return paint_id;
    }
}
