/*
 * Extends BaseResult with a single int page_id, which reads 0 until a setter or parser fills it.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 页面表示实体类
 *
 */
public class PageBean extends BaseResult {
    /**
     * 页面标识
     */
    private int page_id;

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }
}
