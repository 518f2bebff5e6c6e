/*
 * Carries one answer's data as a mutable serializable bean: author identity and profile, content,
 * creation date, vote counters and flags, attached and recommended resources, and the viewer's
 * favorite state. Every field is read and written through plain accessors except the author name,
 * which goes through NameFormatter on read. Nothing is validated or derived when a value is set,
 * so every value stays exactly as supplied.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

public class AnswerBean implements Serializable {

  /**
   * Ids and the date are kept as strings, and create_date is never parsed here, so its format is
   * whatever the setter received.
   */
  private String answer_id;
  private String answer_user;
  private String answer_user_name;
  private String content;

  private String create_date;
  /**
   * Acceptance, support and opposition states are ints, not booleans. No code here limits them to
   * 0 or 1, and an unset flag reads as 0.
   */
  private int    is_accepted;
  /**
   * The counters default to 0 and are neither bounded nor checked against is_supported or
   * is_opposed.
   */
  private int    support_count;
  private int    oppose_count;
  private int    is_supported;
  private int    is_opposed;

  /**
   * Profile fields of the answering user; teach_years reads as 0 when it was never set.
   */
  private String grade;
  private String role;
  private String school_name;
  private String professional_title;
  private int teach_years;

  // 附件
  private List<AttachmentBean> attachments;
  // 答案想法
  private String answerIdea;

  // 推荐资源
  private List<ResourcePackageBaseInfo> recomendResources;

  // 拓展资源
  private List<AnswerExpandResouceResp> expandResources;

  //  评论数
  private int     comment_count;
  // 是否已收藏
  private boolean is_collection;
  // 收藏id
  private String  favorite_id;
  /**
   * This field is separate from is_collection. getCollection/setCollection touch only this field,
   * and isIs_collection/setIs_collection touch only the other, so the two can disagree unless
   * callers set both.
   */
  private boolean collection;

  public String getAnswerIdea() {
    return answerIdea;
  }

  public String getAnswer_id() {
    return answer_id;
  }

  public String getAnswer_user() {
    return answer_user;
  }

  /**
   * Returns the stored name after NameFormatter.format, so the value read here may differ from
   * what setAnswer_user_name stored.
   */
  public String getAnswer_user_name() {
    return NameFormatter.format(answer_user_name);
  }

  public List<AttachmentBean> getAttachments() {
    return attachments;
  }

  public boolean getCollection() {
    return collection;
  }

  public int getComment_count() {
    return comment_count;
  }

  public String getContent() {
    return content;
  }

  public String getCreate_date() {
    return create_date;
  }

  public List<AnswerExpandResouceResp> getExpandResources() {
    return expandResources;
  }

  public String getFavorite_id() {
    return favorite_id;
  }

  public String getGrade() {
    return grade;
  }

  public int getIs_accepted() {
    return is_accepted;
  }

  public int getIs_opposed() {
    return is_opposed;
  }

  public int getIs_supported() {
    return is_supported;
  }

  public int getOppose_count() {
    return oppose_count;
  }

  public String getProfessional_title() {
    return professional_title;
  }

  public List<ResourcePackageBaseInfo> getRecomendResources() {
    return recomendResources;
  }

  public String getRole() {
    return role;
  }

  public String getSchool_name() {
    return school_name;
  }

  public int getSupport_count() {
    return support_count;
  }

  public int getTeach_years() {
    return teach_years;
  }

  /**
   * Reads is_collection. The doubled prefix comes from applying the boolean is-getter pattern to a
   * field already named is_collection.
   */
  public boolean isIs_collection() {
    return is_collection;
  }

  public void setAnswerIdea(String answerIdea) {
    this.answerIdea = answerIdea;
  }

  public void setAnswer_id(String answer_id) {
    this.answer_id = answer_id;
  }

  public void setAnswer_user(String answer_user) {
    this.answer_user = answer_user;
  }

  /**
   * Stores the name unchanged; formatting happens on each read instead.
   */
  public void setAnswer_user_name(String answer_user_name) {
    this.answer_user_name = answer_user_name;
  }

  public void setAttachments(List<AttachmentBean> attachments) {
    this.attachments = attachments;
  }

  public void setCollection(boolean collection) {
    this.collection = collection;
  }

  public void setComment_count(int comment_count) {
    this.comment_count = comment_count;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setCreate_date(String create_date) {
    this.create_date = create_date;
  }

  public void setExpandResources(List<AnswerExpandResouceResp> expandResources) {
    this.expandResources = expandResources;
  }

  public void setFavorite_id(String favorite_id) {
    this.favorite_id = favorite_id;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public void setIs_accepted(int is_accepted) {
    this.is_accepted = is_accepted;
  }

  public void setIs_collection(boolean is_collection) {
    this.is_collection = is_collection;
  }

  public void setIs_opposed(int is_opposed) {
    this.is_opposed = is_opposed;
  }

  public void setIs_supported(int is_supported) {
    this.is_supported = is_supported;
  }

  public void setOppose_count(int oppose_count) {
    this.oppose_count = oppose_count;
  }

  public void setProfessional_title(String professional_title) {
    this.professional_title = professional_title;
  }

  public void setRecomendResources(List<ResourcePackageBaseInfo> recomendResources) {
    this.recomendResources = recomendResources;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public void setSchool_name(String school_name) {
    this.school_name = school_name;
  }

  public void setSupport_count(int support_count) {
    this.support_count = support_count;
  }

  public void setTeach_years(int teach_years) {
    this.teach_years = teach_years;
  }

  /**
   * Lists the fields in declaration order. It prints the raw answer_user_name, not the formatted
   * value, and it includes is_collection but leaves out the collection field.
   */
  @Override
  public String toString() {
    return "AnswerBean{" +
        "answer_id='" + answer_id + '\'' +
        ", answer_user='" + answer_user + '\'' +
        ", answer_user_name='" + answer_user_name + '\'' +
        ", content='" + content + '\'' +
        ", create_date='" + create_date + '\'' +
        ", is_accepted=" + is_accepted +
        ", support_count=" + support_count +
        ", oppose_count=" + oppose_count +
        ", is_supported=" + is_supported +
        ", is_opposed=" + is_opposed +
        ", grade='" + grade + '\'' +
        ", role='" + role + '\'' +
        ", school_name='" + school_name + '\'' +
        ", professional_title='" + professional_title + '\'' +
        ", teach_years=" + teach_years +
        ", attachments=" + attachments +
        ", answerIdea='" + answerIdea + '\'' +
        ", recomendResources=" + recomendResources +
        ", expandResources=" + expandResources +
        ", comment_count=" + comment_count +
        ", is_collection=" + is_collection +
        ", favorite_id='" + favorite_id + '\'' +
        '}';
  }
}
