/*
 * Tag bean read from JSON, with snake_case keys mapped to fields by SerializedName. A new tag can
 * be built from an existing one through copy and then given parent codes, which are kept without
 * duplicates.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AI 搜索返回的易测标签
 */
public class AITagEasyTestBean implements Serializable {
    private String code;
    private String course;
    @SerializedName("knowledge_code")
    private String knowledgeCode;
    @SerializedName("knowledge_id")
    private String knowledgeId;
    @SerializedName("knowledge_level")
    private String knowledgeLevel;
    @SerializedName("match_type")
    private String matchType;
    private String name;
    /**
     * Null until the first addParentCodes call; copy does not carry it over.
     */
    @SerializedName("parent_codes")
    private List<String> parentCodes;

    /**
     * 以 source 为模板生成一个能力标签
     */
    public static AITagEasyTestBean copy(AITagEasyTestBean source, String code, String name) {
        // Takes course, the three knowledge fields and matchType from source, and code and name
        // from the arguments; parentCodes is left null. source must not be null.
        AITagEasyTestBean bean = new AITagEasyTestBean();
        bean.course = source.course;
        bean.knowledgeCode = source.knowledgeCode;
        bean.knowledgeId = source.knowledgeId;
        bean.knowledgeLevel = source.knowledgeLevel;
        bean.matchType = source.matchType;
        bean.code = code;
        bean.name = name;
        return bean;
    }

    public void addParentCodes(String parentCode) {
        // Created even when the argument is then skipped, so after any single-code call
        // getParentCodes is non-null.
        if (parentCodes == null) {
            parentCodes = new ArrayList<>();
        }
        // Null or empty codes and codes already present are dropped, and first-seen order is kept.
        // For example, adding "a", "a", "" leaves ["a"].
        if (!TextUtils.isEmpty(parentCode) && !parentCodes.contains(parentCode)) {
            parentCodes.add(parentCode);
        }
    }

    public void addParentCodes(List<String> codes) {
        // A null list is ignored. Each entry goes through the single-code checks, so duplicates
        // inside codes also collapse.
        if (codes != null) {
            for (String parentCode : codes) {
                addParentCodes(parentCode);
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getCourse() {
        return course;
    }

    public String getKnowledgeCode() {
        return knowledgeCode;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getName() {
        return name;
    }

    public List<String> getParentCodes() {
        return parentCodes;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }
}
