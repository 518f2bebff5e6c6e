/*
 * Dictionary code entry that can turn itself into a ContentValues row.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 字典编码
 */
public class BaseCode implements Serializable {
    private String code;
    private String code_type;
    private String name;
    private boolean hidden;

    public ContentValues buildContentValues() {
        // These keys must match the column names of the table the row goes into. hidden is stored
        // as a Boolean, and null strings are stored as null values.
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("code_type", code_type);
        values.put("name", name);
        values.put("hidden", hidden);
        return values;
    }

    public String getCode() {
        return code;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }
}
