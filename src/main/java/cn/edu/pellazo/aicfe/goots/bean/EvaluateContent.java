/*
 * One evaluation option: its text and whether it is checked, both changed freely through setters.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 评价选项
 */
public class EvaluateContent {
    private String content;
    private boolean checked;

    public String getContent() {
        return content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
