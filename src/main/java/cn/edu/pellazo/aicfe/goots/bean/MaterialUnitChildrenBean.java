/*
 * Represents one node below the top level of a unit catalogue, with its own unit text, a parentId
 * and a children list of the same type, so the nodes form a tree of any depth.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：教材单元目录Bean
 */
public class MaterialUnitChildrenBean implements Serializable{

    @SerializedName("createDate")
    private String createDate;
    @SerializedName("id")
    private int id;
    /**
     * parentId is a plain int and is not checked against any loaded node.
     */
    @SerializedName("parentId")
    private int parentId;
    @SerializedName("unit")
    private String unit;
    @SerializedName("updateDate")
    private String updateDate;
    /**
     * children is null whenever the JSON leaves it out or sends null, so a recursive walk must
     * check for null at every level before descending.
     */
    @SerializedName("children")
    private List<MaterialUnitChildrenBean> children;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public List<MaterialUnitChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<MaterialUnitChildrenBean> children) {
        this.children = children;
    }
}
