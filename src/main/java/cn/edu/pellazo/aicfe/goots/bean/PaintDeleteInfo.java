/*
 * Names one stroke to remove by its int paint_id and a createtime string; they read 0 and null
 * until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 画笔要删除的对象类
 *
 */

public class PaintDeleteInfo {
    private int paint_id;
    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public int getPaint_id() {
        return paint_id;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPaint_id(int paint_id) {
        this.paint_id = paint_id;
    }
}
