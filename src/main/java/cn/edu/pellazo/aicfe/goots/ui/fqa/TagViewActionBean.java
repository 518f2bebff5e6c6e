/*
 * Serializable holder for a single code string, which is readable through its getter only.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import java.io.Serializable;

/**
 * 标签视图（标准库中的一棵标签树），code 为其标签路径
 */
public class TagViewActionBean implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
