/*
 * Page-level state for the FAQ favorites screen: chosen course and tag, the edit-mode, select-all
 * and filter-panel switches, selected and total counts, and a course code for filtering. It only
 * stores values; nothing here keeps selectedCount, total and isSelectedAll consistent, so callers
 * must update them together.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

/**
 * 文件描述注释 faq favorite page model
 */
public class FaqFavoriteModel implements Serializable {
    /**
     * 当前选择的course
     */
    private String course;
    private boolean isEditMode;
    /**
     * 是否全选
     */
    private boolean isSelectedAll;
    /**
     * 是否展示筛选的窗口
     */
    private boolean isShowFilter;
    private int selectedCount;
    /**
     * 当前选择的tag
     */
    private String tag;
    private int total;

    /**
     * course的code值
     */
    private String filterCourseCode;

    public String getCourse() {
        return course;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public String getTag() {
        return tag;
    }

    public int getTotal() {
        return total;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public boolean isSelectedAll() {
        return isSelectedAll;
    }

    public boolean isShowFilter() {
        return isShowFilter;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * The setter names drop the is prefix while the fields keep it, so setEditMode writes
     * isEditMode.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public void setSelectedAll(boolean selectedAll) {
        isSelectedAll = selectedAll;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setShowFilter(boolean showFilter) {
        isShowFilter = showFilter;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
