/*
 * Holds the payload for publishing a question: course, title, content, question type, visibility
 * range, terminal, tags, assigned teacher and student, attachments and an operation log id. The
 * three camelCase fields are annotated for both Jackson and Gson so they map to snake_case keys,
 * while the remaining fields are already spelled in snake_case. No field is checked or defaulted
 * beyond Java's own defaults, and every accessor reads or writes its field directly.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 发布问题的实体
 * 发布公开问题/私有问题
 */
public class QuestionPostInfo implements Serializable {
    private String course;//课程id
    private String title;
    private String content;
    /**
     * The annotations fix the key as question_type for both Jackson and Gson, matching the edit
     * payload's key.
     */
    @JsonProperty("question_type")
    @SerializedName("question_type")
    private String questionType;//REPLY PRIVATE_LETTER
    /**
     * A primitive long, so it can never be null and defaults to 0; a mapper that writes every
     * field sends 0 when it was never set.
     */
    @JsonProperty("operation_log_id")
    @SerializedName("operation_log_id")
    private long operationLogId;//操作记录ID 非必填
    /**
     * A free string with no check against the listed terminals, so any value, including null, is
     * passed on as given.
     */
    private String terminal;//发布问题设备包括：WeChat(微信)  ios(ios端)   web(网页端)     android(andriod端)
    /**
     * Also an unchecked string; nothing here enforces PUBLIC or PRIVATE.
     */
    private String target_range;//PUBLIC：公开问题  PRIVATE：私有问题

    /**
     * Null until set; the setter stores the caller's list reference, not a copy.
     */
    private List<String> question_tags;//七牛的标签,是数组

    /**
     * Left unannotated because its field name already matches its snake_case key, while the
     * student id below needs annotations to reach the same key style.
     */
    private String assign_teacher_id;

    /**
     * The annotations map the camelCase field to assign_student_id for both Jackson and Gson.
     */
    @JsonProperty("assign_student_id")
    @SerializedName("assign_student_id")
    private String assignStudentId;

    /**
     * Holds the caller's list reference directly, like question_tags, and stays null until
     * setAttachments is called.
     */
    private List<AttachUploadInfo> attachments;//七牛附件

    public String getAssignStudentId() {
        return assignStudentId;
    }

    public String getAssign_teacher_id() {
        return assign_teacher_id;
    }

    public List<AttachUploadInfo> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public long getOperationLogId() {
        return operationLogId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public List<String> getQuestion_tags() {
        return question_tags;
    }

    public String getTarget_range() {
        return target_range;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getTitle() {
        return title;
    }

    public void setAssignStudentId(String assignStudentId) {
        this.assignStudentId = assignStudentId;
    }

    public void setAssign_teacher_id(String assign_teacher_id) {
        this.assign_teacher_id = assign_teacher_id;
    }

    public void setAttachments(List<AttachUploadInfo> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setOperationLogId(long operationLogId) {
        this.operationLogId = operationLogId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestion_tags(List<String> question_tags) {
        this.question_tags = question_tags;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
