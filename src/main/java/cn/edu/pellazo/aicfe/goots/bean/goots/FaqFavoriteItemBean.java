/*
 * Serializable record of one favorited FAQ question: ids, title, content, answer, experience text,
 * two attachment lists, course, validity and pin flags, and favorite types. FaqFavoriteItemModel
 * wraps an instance, reads most fields through it and writes back only the top flag. Its
 * constructor walks getAttachments, so that list must be set before wrapping.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.List;

/**
 * 文件描述注释 faq favorite list item bean
 */
public class FaqFavoriteItemBean implements Serializable {
    private String question_id;
    private String title;
    private String content;
    /**
     * FaqFavoriteItemModel.equals compares this value to decide whether two wrapped favorites are
     * the same entry.
     */
    private String favorite_id;
    private String experience;
    private String answer;
    /**
     * Kept apart from attachments; FaqFavoriteItemModel converts only the attachments list into
     * display models.
     */
    private List<AttachmentBean> experience_pic;
    private List<AttachmentBean> attachments;
    private String course;
    private boolean is_valid;
    private boolean top;
    /**
     * Stored by reference as given, with no copy made in the setter.
     */
    private List<String> favorite_types;

    public String getAnswer() {
        return answer;
    }

    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getExperience() {
        return experience;
    }

    public List<AttachmentBean> getExperience_pic() {
        return experience_pic;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public List<String> getFavorite_types() {
        return favorite_types;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * isIs_valid and is_valid both return the same field; FaqFavoriteItemModel.isValid calls
     * is_valid.
     */
    public boolean isIs_valid() {
        return is_valid;
    }

    public boolean isTop() {
        return top;
    }

    public boolean is_valid() {
        return is_valid;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAttachments(List<AttachmentBean> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setExperience_pic(List<AttachmentBean> experience_pic) {
        this.experience_pic = experience_pic;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setFavorite_types(List<String> favorite_types) {
        this.favorite_types = favorite_types;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * FaqFavoriteItemModel.setTop calls this, so a pin change made on the model lands in this
     * bean.
     */
    public void setTop(boolean top) {
        this.top = top;
    }

}
