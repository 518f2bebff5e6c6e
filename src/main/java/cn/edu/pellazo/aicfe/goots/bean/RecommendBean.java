package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 导学老师分页列表
 */
public class RecommendBean implements Serializable {
    private List<GuideTeacherInfo> items;
    private int total;

    public List<GuideTeacherInfo> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
