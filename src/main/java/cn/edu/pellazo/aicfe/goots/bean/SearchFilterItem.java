/*
 * One filter entry: its label and a checked flag, both changed through setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 筛选条目
 */
public class SearchFilterItem {
    private String item;
    private boolean checked;

    public String getItem() {
        return item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
