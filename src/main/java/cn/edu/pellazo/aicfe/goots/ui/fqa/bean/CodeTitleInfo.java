/*
 * Holds a code and a name, plus an extra type string and a hidden flag; Jackson skips JSON
 * properties with no matching field instead of failing.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeTitleInfo implements Serializable {
    private String code;
    private String name;
    private String otherType;// 其他属性

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private boolean hidden;
    public CodeTitleInfo() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getOtherType() {
        return otherType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    /**
     * Leaves otherType null and sets hidden to false, the same value the no-argument constructor
     * leaves by default.
     */
    public CodeTitleInfo(String code, String name) {
        this.code = code;
        this.name = name;
        this.hidden = false;
    }


}
