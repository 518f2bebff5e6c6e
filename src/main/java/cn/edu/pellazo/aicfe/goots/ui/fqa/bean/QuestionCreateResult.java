/*
 * Result of publishing a question, carrying the new question's id.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发布问题的结果
 */
public class QuestionCreateResult implements Serializable {
    /**
     * Both the Jackson and the Gson annotation map the JSON key question_id to this field, so
     * either library can fill it.
     */
    @JsonProperty("question_id")
    @SerializedName("question_id")
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
