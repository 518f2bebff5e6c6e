/*
 * Carries a list of GootsResourcesBean items plus an int total. setItems stores the caller's list
 * reference without copying it, and total stays 0 until setTotal is called.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;

import java.io.Serializable;
import java.util.List;

public class GootsResourcesResult implements Serializable {
    private List<GootsResourcesBean> items;
    private int total;

    public List<GootsResourcesBean> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<GootsResourcesBean> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
