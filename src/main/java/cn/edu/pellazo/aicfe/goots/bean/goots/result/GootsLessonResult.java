/*
 * Wraps a list of GootsLessonInfo records with an int total that is stored separately; nothing
 * here ties total to items.size(), so the two can differ.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

public class GootsLessonResult implements Serializable {
    private List<GootsLessonInfo> items;
    private int total;
    public List<GootsLessonInfo> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<GootsLessonInfo> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
