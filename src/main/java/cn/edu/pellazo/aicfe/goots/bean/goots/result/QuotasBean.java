/*
 * Holds one quota entry as a mutable JavaBean: string codes and text, a hidden flag read through
 * isHidden, an Object-typed hidden_opinion, an int resource_num and a list of
 * RelatedTeachingMaterialsBean records. Getters return fields unchanged, and setters store them
 * without checks.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;
import java.util.List;

public class QuotasBean implements Serializable {
    private String ability;

    private String biz_code;
    private String code;
    private String description;
    private boolean hidden;
    private Object hidden_opinion;
    private String level;
    /**
     * resource_num is held apart from related_teaching_materials; nothing here keeps it equal to
     * that list's size, and it is 0 until set.
     */
    private int resource_num;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * this bean.
     */
    private List<RelatedTeachingMaterialsBean> related_teaching_materials;

    public String getAbility() {
        return ability;
    }

    public String getBiz_code() {
        return biz_code;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Object getHidden_opinion() {
        return hidden_opinion;
    }

    public String getLevel() {
        return level;
    }

    public List<RelatedTeachingMaterialsBean> getRelated_teaching_materials() {
        return related_teaching_materials;
    }

    public int getResource_num() {
        return resource_num;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setBiz_code(String biz_code) {
        this.biz_code = biz_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setHidden_opinion(Object hidden_opinion) {
        this.hidden_opinion = hidden_opinion;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRelated_teaching_materials(List<RelatedTeachingMaterialsBean> related_teaching_materials) {
        this.related_teaching_materials = related_teaching_materials;
    }

    public void setResource_num(int resource_num) {
        this.resource_num = resource_num;
    }
}
