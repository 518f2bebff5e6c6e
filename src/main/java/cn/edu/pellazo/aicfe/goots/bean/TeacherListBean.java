/*
 * Pairs a list of GuideTeacherInfo with an int total. The two are set independently, so total is
 * not derived from items.size() and can differ from it.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 老师列表
 */
public class TeacherListBean {

    private List<GuideTeacherInfo> items;

    private int total;

    public List<GuideTeacherInfo> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<GuideTeacherInfo> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
