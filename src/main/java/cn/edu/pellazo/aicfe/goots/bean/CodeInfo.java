/*
 * Dictionary group holding a code_type string and its BaseCode items. The getter returns the
 * stored list itself, not a copy.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 字典码表
 */

public class CodeInfo {

    private String code_type;
    private List<BaseCode> items;

    public String getCode_type() {
        return code_type;
    }

    public List<BaseCode> getItems() {
        return items;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public void setItems(List<BaseCode> items) {
        this.items = items;
    }
}
