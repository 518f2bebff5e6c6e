/*
 * Represents the top level of a teaching material's unit catalogue: the module text, its
 * classification ids, the teaching material id, and a children list of MaterialUnitChildrenBean
 * that holds the nested units. Gson fills each field from the JSON key of the same name.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：教材单元目录Bean
 */
public class MaterialUnitBean implements Serializable{

    @SerializedName("createDate")
    private String createDate;
    @SerializedName("gradeId")
    private int gradeId;
    @SerializedName("id")
    private int id;
    /**
     * module holds this level's text, while nested entries keep theirs in the unit field of
     * MaterialUnitChildrenBean.
     */
    @SerializedName("module")
    private String module;
    @SerializedName("publisherId")
    private int publisherId;
    @SerializedName("semesterId")
    private int semesterId;
    @SerializedName("subjectId")
    private int subjectId;
    /**
     * teachingMaterialId reads 0 when its key is absent, as do the other int ids.
     */
    @SerializedName("teachingMaterialId")
    private int teachingMaterialId;
    @SerializedName("updateDate")
    private String updateDate;
    /**
     * children has no initializer, so it is null, not empty, when the JSON omits the key; check it
     * before iterating. setChildren stores the given list itself, so later changes to that list
     * show through getChildren.
     */
    @SerializedName("children")
    private List<MaterialUnitChildrenBean> children;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(int semesterId) {
        this.semesterId = semesterId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTeachingMaterialId() {
        return teachingMaterialId;
    }

    public void setTeachingMaterialId(int teachingMaterialId) {
        this.teachingMaterialId = teachingMaterialId;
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
