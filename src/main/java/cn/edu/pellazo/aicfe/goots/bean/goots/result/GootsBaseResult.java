/*
 * Generic page of items plus a total. total is stored separately from items, so it need not equal
 * items.size().
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表结果
 */
public class GootsBaseResult<T> implements Serializable {
    private List<T> items;
    private int total;

    public List<T> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
