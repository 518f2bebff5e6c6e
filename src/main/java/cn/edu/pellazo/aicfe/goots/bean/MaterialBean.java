/*
 * Carries one teaching material record as Gson reads it: each field is bound through
 * @SerializedName to the JSON key of the same name, and plain getters and setters expose it. Dates
 * stay as raw strings. The ids for grade, publisher, semester and subject are plain ints, and
 * nothing here looks them up.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述：教材bean
 */
public class MaterialBean implements Serializable {

    /**
     * createDate and updateDate keep the text exactly as the server sent it, and no parsing is
     * done here.
     */
    @SerializedName("createDate")
    private String createDate;
    /**
     * deleted and status are primitive booleans, so a missing key or a JSON null leaves them false
     * rather than unknown.
     */
    @SerializedName("deleted")
    private boolean deleted;
    /**
     * The int ids, gradeId through subjectId and id, default to 0 when their key is missing, so a
     * real 0 cannot be told apart from an absent value.
     */
    @SerializedName("gradeId")
    private int gradeId;
    @SerializedName("id")
    private int id;
    @SerializedName("materialAuthor")
    private String materialAuthor;
    @SerializedName("materialName")
    private String materialName;
    /**
     * period is a String while the other classification fields are ints, so compare it by value
     * with equals, not ==.
     */
    @SerializedName("period")
    private String period;
    @SerializedName("publisherId")
    private int publisherId;
    @SerializedName("semesterId")
    private int semesterId;
    @SerializedName("status")
    private boolean status;
    @SerializedName("subjectId")
    private int subjectId;
    /**
     * teachingMaterialLog is an opaque string that this class neither parses nor validates.
     */
    @SerializedName("teachingMaterialLog")
    private String teachingMaterialLog;
    @SerializedName("updateDate")
    private String updateDate;
    @SerializedName("username")
    private String username;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    public String getMaterialAuthor() {
        return materialAuthor;
    }

    public void setMaterialAuthor(String materialAuthor) {
        this.materialAuthor = materialAuthor;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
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

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getTeachingMaterialLog() {
        return teachingMaterialLog;
    }

    public void setTeachingMaterialLog(String teachingMaterialLog) {
        this.teachingMaterialLog = teachingMaterialLog;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
