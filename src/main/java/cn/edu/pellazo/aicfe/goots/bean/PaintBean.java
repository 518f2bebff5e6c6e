/*
 * Groups the paint changes for one page_id on top of BaseResult: a list of added strokes, a list
 * of deletions, a list of text tags and one image.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 画笔对象类
 */

public class PaintBean extends BaseResult {
    private int page_id;
    /**
     * 新增笔迹
     */
    private List<PaintInfo> paint;
    /**
     * 删除笔迹
     */
    private List<PaintDeleteInfo> delete;
    /**
     * 文字标签
     */
    private List<TextTagInfo> text;
    /**
     * 图片
     */
    private PaintImage image;

    /**
     * Each list getter returns null, not an empty list, when that field was never set. It also
     * returns the stored list itself, so changes made through it show in this bean.
     */
    public List<PaintDeleteInfo> getDelete() {
        return delete;
    }

    public PaintImage getImage() {
        return image;
    }

    public int getPage_id() {
        return page_id;
    }

    public List<PaintInfo> getPaint() {
        return paint;
    }

    public List<TextTagInfo> getText() {
        return text;
    }

    public void setDelete(List<PaintDeleteInfo> delete) {
        this.delete = delete;
    }

    public void setImage(PaintImage image) {
        this.image = image;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public void setPaint(List<PaintInfo> paint) {
        this.paint = paint;
    }

    public void setText(List<TextTagInfo> text) {
        this.text = text;
    }
}
