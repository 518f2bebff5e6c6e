/*
 * Pairs a list of SpecialBean items with a separate int total. Like GootsNotStartLessonResult, it
 * does not implement Serializable, and its setters store values unchecked.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;

import java.util.List;

public class SpecialResult {
    private List<SpecialBean> items;
    private int total;
    public List<SpecialBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<SpecialBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
