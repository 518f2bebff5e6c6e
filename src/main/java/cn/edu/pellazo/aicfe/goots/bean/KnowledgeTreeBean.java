/*
 * Describes one knowledge-tree node as Gson reads it. Each @SerializedName fixes the JSON key, so
 * renaming a Java field keeps the wire format, while editing an annotation value changes it. Nodes
 * nest through a children list of the same type, with level, parentId, isLeaf and period stored
 * beside it. Nothing here derives isLeaf or level from children.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @/知识树
 */

public class KnowledgeTreeBean implements Serializable {

    /**
     * Because the field is typed as Object, Gson's default handling fills it with whatever shape
     * the JSON holds: a map, a list, a string, a Double for numbers, or null. The same applies to
     * curriculumCriteria and parent.
     */
    @SerializedName("childrens")
    private Object childrens;//子节点名称
    @SerializedName("code")
    private String code;
    @SerializedName("curriculumCriteria")
    private Object curriculumCriteria;
    /**
     * Primitive ints and booleans keep 0 and false when their key is absent from the JSON.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("isLeaf")
    private boolean isLeaf;//是否叶子节点
    @SerializedName("level")
    private int level;
    @SerializedName("name")
    private String name;
    @SerializedName("parent")
    private Object parent;
    @SerializedName("parentId")
    private int parentId;
    @SerializedName("period")
    private String period;
    @SerializedName("status")
    private boolean status;
    /**
     * Gson reads this field only from a key spelled exactly as in the annotation.
     */
    @SerializedName("subiectId")
    private int subiectId;
    @SerializedName("children")
    private List<KnowledgeTreeBean> children;//子节点数组

    public Object getChildrens() {
        return childrens;
    }

    public void setChildrens(Object childrens) {
        this.childrens = childrens;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getCurriculumCriteria() {
        return curriculumCriteria;
    }

    public void setCurriculumCriteria(Object curriculumCriteria) {
        this.curriculumCriteria = curriculumCriteria;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getter is named isIsLeaf because the boolean field itself is named isLeaf. Gson uses the
     * field, not this method.
     */
    public boolean isIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getSubiectId() {
        return subiectId;
    }

    public void setSubiectId(int subiectId) {
        this.subiectId = subiectId;
    }

    public List<KnowledgeTreeBean> getChildren() {
        return children;
    }

    public void setChildren(List<KnowledgeTreeBean> children) {
        this.children = children;
    }

}
