/*
 * Holds one knowledge-point tree as a plain mutable record: String metadata for course, curriculum
 * standard, creator, dates, tag type, store and source file, plus a children list of KnowledgeInfo
 * nodes that nest further through their own children lists. Every accessor reads or writes one
 * field directly with no checks. Unlike KnowledgeInfo, this class does not implement Serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * @/知识点树
 */

public class KnowledgeBean {


    /**
     * The list is held by reference. getChildren and setChildren hand out and take the same list
     * object, so edits a caller makes to it show up here.
     */
    private List<KnowledgeInfo> children;//孩子节点数组
    private String course;//学科（年级）
    private String create_by;//创建信息
    /**
     * Dates are kept as raw strings and never parsed here, so their format is whatever the setter
     * was given.
     */
    private String create_date;//创建时间
    private String curriculum_criteria;//课程标准：版本（类型）/学期
    /**
     * The key is a String, unlike the int id in KnowledgeTreeBean.
     */
    private String id;//主键
    private String name;//知识点名称
    private String source_file_name;
    private String store_id;
    private String tag_type;//标签类型
    private String update_by;
    private String update_date;

    public List<KnowledgeInfo> getChildren() {
        return children;
    }

    public String getCourse() {
        return course;
    }

    public String getCreate_by() {
        return create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setChildren(List<KnowledgeInfo> children) {
        this.children = children;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCurriculum_criteria(String curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
