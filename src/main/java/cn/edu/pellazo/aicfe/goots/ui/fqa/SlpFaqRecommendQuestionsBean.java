/*
 * Holds a recommended list of similar questions, an operation log id and a same-exist flag; paired
 * annotations map each snake_case key for both Jackson and Gson.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 相似问题列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlpFaqRecommendQuestionsBean implements Serializable {


    /**
     * This is a primitive long, so a response without operation_log_id leaves it at 0 instead of
     * null.
     */
    @JsonProperty("operation_log_id")
    @SerializedName("operation_log_id")
    public long operationLogId;

    @JsonProperty("questions")
    @SerializedName("questions")
    public List<QuestionItemBean> questions;

    /**
     * The boxed Boolean stays null when the key is absent, and unboxing getSameExist into a
     * boolean then throws NullPointerException.
     */
    @JsonProperty("same_exist")
    @SerializedName("same_exist")
    public Boolean sameExist;

    public long getOperationLogId() {
        return operationLogId;
    }

    public List<QuestionItemBean> getQuestions() {
        return questions;
    }

    public Boolean getSameExist() {
        return sameExist;
    }

    public void setOperationLogId(long operationLogId) {
        this.operationLogId = operationLogId;
    }

    public void setQuestions(List<QuestionItemBean> questions) {
        this.questions = questions;
    }

    public void setSameExist(Boolean sameExist) {
        this.sameExist = sameExist;
    }
}
