/*
 * Pairs a list of GootsNotStartLessonBean items with an int total that nothing here keeps equal to
 * the list size. Unlike the other result wrappers, it does not implement Serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;

import java.util.List;

public class GootsNotStartLessonResult{
    private List<GootsNotStartLessonBean> items;
    private int total;

    public List<GootsNotStartLessonBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<GootsNotStartLessonBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
