/*
 * Holds five lists of TeachingMaterialCodeBean entries, each bound by @SerializedName to a JSON
 * key of the same name, so a Gson parse fills the fields and callers read them back through the
 * getters. Each getter and setter passes the list reference itself, so a caller editing a returned
 * list edits this bean.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachingMaterialBean implements Serializable {

    /**
     * The annotation value, not the field name, is the JSON key, so renaming a field alone leaves
     * parsing unchanged while changing the value breaks it. A key absent from the input leaves its
     * field null.
     */
    @SerializedName("grade")
    private List<TeachingMaterialCodeBean> grade;

    @SerializedName("publish")
    private List<TeachingMaterialCodeBean> publish;

    @SerializedName("semester")
    private List<TeachingMaterialCodeBean> semester;

    @SerializedName("testType")
    private List<TeachingMaterialCodeBean> testType;

    @SerializedName("visibleRange")
    private List<TeachingMaterialCodeBean> visibleRange;

    public List<TeachingMaterialCodeBean> getGrade() {
        return grade;
    }

    public List<TeachingMaterialCodeBean> getPublish() {
        return publish;
    }

    public List<TeachingMaterialCodeBean> getSemester() {
        return semester;
    }

    public List<TeachingMaterialCodeBean> getTestType() {
        return testType;
    }

    public List<TeachingMaterialCodeBean> getVisibleRange() {
        return visibleRange;
    }

    public void setGrade(List<TeachingMaterialCodeBean> grade) {
        this.grade = grade;
    }

    public void setPublish(List<TeachingMaterialCodeBean> publish) {
        this.publish = publish;
    }

    public void setSemester(List<TeachingMaterialCodeBean> semester) {
        this.semester = semester;
    }

    public void setTestType(List<TeachingMaterialCodeBean> testType) {
        this.testType = testType;
    }

    public void setVisibleRange(List<TeachingMaterialCodeBean> visibleRange) {
        this.visibleRange = visibleRange;
    }
}
