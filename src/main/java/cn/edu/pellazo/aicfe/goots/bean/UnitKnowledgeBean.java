/*
 * Links an indicator code and name to a knowledge code and name, along with a module and an
 * objectId. Each field's @SerializedName repeats its own name. This pins the JSON keys, so
 * renaming a Java field does not change what Gson reads or writes.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnitKnowledgeBean implements Serializable {

    @SerializedName("indicatorCode")
    private String indicatorCode;

    @SerializedName("indicatorName")
    private String indicatorName;

    @SerializedName("knowledgeCode")
    private String knowledgeCode;

    @SerializedName("knowledgeName")
    private String knowledgeName;

    @SerializedName("module")
    private String module;

    /**
     * Held as an int, so the JSON value must fit in 32 bits. When the key is absent, Gson leaves
     * the field at its default of 0.
     */
    @SerializedName("objectId")
    private int objectId;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public String getKnowledgeCode() {
        return knowledgeCode;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getModule() {
        return module;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setIndicatorCode(String indicatorCode) {
        this.indicatorCode = indicatorCode;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void setKnowledgeCode(String knowledgeCode) {
        this.knowledgeCode = knowledgeCode;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }
}
