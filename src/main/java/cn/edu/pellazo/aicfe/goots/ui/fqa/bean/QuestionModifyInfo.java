/*
 * Describes an edit to an existing question: a replacement title and content, its question type,
 * identifiers of already uploaded attachments to remove, and new AttachUploadInfo attachments to
 * add. Only questionType carries mapping annotations; the other fields already use their
 * snake_case key spelling.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 修改问题实体 之类
 * 只包含问题修改类 不含答案修改类
 */
public class QuestionModifyInfo implements Serializable {
    @JsonProperty("question_type")
    @SerializedName("question_type")
    private String questionType;//问题类型 REPLY PRIVATE_LETTER
    private String title;//问题标题
    private String content;//问题内容
    /**
     * Removals are listed by string identifier, while additions are full AttachUploadInfo objects;
     * both lists stay null until set.
     */
    private List<String> delete_attachments;//删除已上传的附件
    private List<AttachUploadInfo> new_attachments;//附件

    public String getContent() {
        return content;
    }

    public List<String> getDelete_attachments() {
        return delete_attachments;
    }

    public List<AttachUploadInfo> getNew_attachments() {
        return new_attachments;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelete_attachments(List<String> delete_attachments) {
        this.delete_attachments = delete_attachments;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list alter
     * what this object holds.
     */
    public void setNew_attachments(List<AttachUploadInfo> new_attachments) {
        this.new_attachments = new_attachments;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
