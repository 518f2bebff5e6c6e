/*
 * Holds one district record in six string fields. Each field has a matching getter and setter that
 * reads or stores it as is, with no checks and no derived values.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 区域实体对象
 */

public class AreaInfo {
    private String anchor;
    /**
     * The underscore field names are repeated in the accessor names, such as getDistrict_code, so
     * renaming a field means renaming its getter and setter too.
     */
    private String district_code;
    private String district_name;
    private String district_name_spelling;
    private String district_type;
    private String parent_code;

    /**
     * Leaves every field null, so an object built here and never filled returns null from each
     * getter.
     */
    public AreaInfo() {
    }

    public String getAnchor() {
        return anchor;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getDistrict_name_spelling() {
        return district_name_spelling;
    }

    public String getDistrict_type() {
        return district_type;
    }

    public String getParent_code() {
        return parent_code;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setDistrict_name_spelling(String district_name_spelling) {
        this.district_name_spelling = district_name_spelling;
    }

    public void setDistrict_type(String district_type) {
        this.district_type = district_type;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }
}
