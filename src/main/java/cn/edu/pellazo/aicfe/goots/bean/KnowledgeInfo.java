/*
 * Models one node of a knowledge-point tree: a code, a parent_code that links it to its parent,
 * course fields, a name, a hidden flag and a recursive children list of the same type.
 * buildContentValues turns a node into a six-column ContentValues row and leaves out children.
 * Each node is therefore written as its own row, and the hierarchy survives only through the code
 * and parent_code values. The three nested static classes are standalone records for related
 * textbooks, units and lesson-period entries.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * @/知识点树中每个节点
 */

public class KnowledgeInfo implements Serializable {


    private String code;
    private String course;
    private String course_name;
    /**
     * This is a primitive boolean, so a node whose setHidden was never called reports false.
     */
    private boolean hidden;
    private String name;
    private String parent_code;
    /**
     * Because the class is Serializable, serializing a node also writes this whole subtree.
     */
    private List<KnowledgeInfo> children;//下级节点

    /**
     * @关联教材列表对象
     */
    public static class RelatedTeachingMaterials {
        private String grade;
        private String publishing_company;
        private String term;

        public String getGrade() {
            return grade;
        }

        public String getPublishing_company() {
            return publishing_company;
        }

        public String getTerm() {
            return term;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setPublishing_company(String publishing_company) {
            this.publishing_company = publishing_company;
        }

        public void setTerm(String term) {
            this.term = term;
        }
    }

    /**
     * @单元列表对象
     */
    public static class Standards {

        private String level;//单元名称

        private List<String> quotas;//课时数组

        public List<String> getQuotas() {
            return quotas;
        }

        public void setQuotas(List<String> quotas) {
            this.quotas = quotas;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }

    /**
     * @课时列表对象
     */
    public static class Quotas {

        private String ability;//能力水平
        private String code;//课时代码
        private String description;//课时名称

        public String getAbility() {
            return ability;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }


    /**
     * Each key matches the field it comes from. hidden is stored through put(String, Boolean)
     * after autoboxing, and null String fields go in as null values. A new ContentValues is built
     * on every call, so later changes to the node do not alter a row already returned. For
     * example, code "A1" with parent_code "A" gives a row holding those two values and no trace of
     * the children list.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("name", name);
        values.put("course", course);
        values.put("hidden", hidden);
        values.put("course_name", course_name);
        values.put("parent_code", parent_code);
        return values;
    }

    public List<KnowledgeInfo> getChildren() {
        return children;
    }

    public void setChildren(List<KnowledgeInfo> children) {
        this.children = children;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public String getParent_code() {
        return parent_code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
