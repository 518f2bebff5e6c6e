/*
 * Option with a display name, a sort value, a type number and a checked flag. Only checked can
 * change after construction.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 排序/筛选选项：显示名、提交给服务器的值、所属类型
 */
public class SortEntity {
    private String name;
    private String sort;
    private int type;
    private boolean checked;

    public SortEntity(String name, String sort, int type) {
        // New options start unchecked unless the four-argument form is used.
        this(name, sort, type, false);
    }

    public SortEntity(String name, String sort, int type, boolean checked) {
        this.name = name;
        this.sort = sort;
        this.type = type;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
