/*
 * A serializable record for one answer: its author, content, dates, counts, status flags,
 * attachments, related resources and an optional voice file. Most members simply store and return
 * a value. Two parts add logic: the author-name getter passes the stored name through
 * NameFormatter, and the int support flag's setter also adjusts support_count. Status is held
 * twice, as int fields (is_accepted, is_supported, is_opposed) and as booleans (answerAccepted,
 * isSupported, isOpposed); no code here links the two sets, so updating one leaves the other
 * unchanged.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AcceptedAnswer implements Serializable {

  private String             answer_id;
  private String             answer_idea;
  private String             answer_user;
  private String             answer_user_name;
  /**
   * answerAccepted 代表是否为被接受答案。
   */
  private boolean            answerAccepted;
  private int                comment_count;
  private String             content;
  private String             create_date;
  private String             favorite_id;
  private String             grade;
  /**
   * Int status flags start at 0. setIs_supported counts only the value 1 as supported; any other
   * value counts as not supported.
   */
  private int                is_accepted;
  private boolean            is_collection;
  private int                is_opposed;

  /**
   * isOpposed 代表是否点了反对。
   */
  private boolean            isOpposed;

  private int                is_supported;

  /**
   * isSupported 代表是否点了支持。
   */
  private boolean            isSupported;
  private int                oppose_count;
  private String             professional_title;
  private String             role;
  private String             school_name;
  private int                support_count;
  private int                teach_years;
  /**
   * attachments starts as an empty list, so it is non-null until setAttachments is given null.
   * expand_resources and recomend_resources start as null, so callers must check them for null
   * before use.
   */
  private List<AttachmentBean> attachments              = new ArrayList<>(5);
  private List<AnswerExpandResouceResp>        expand_resources = null;
  private List<ResourcePackageBaseInfo> recomend_resources = null;

  /**
   * collection and is_collection are separate booleans with separate accessors; setting one does
   * not change the other.
   */
  private boolean collection;

  /**
   * The only constructor, so every instance needs all three flags. It sets only the boolean
   * fields; the int flags and counts keep their default of 0.
   */
  public AcceptedAnswer(boolean isAccepted, boolean isSupported, boolean isOpposed) {
    this.answerAccepted = isAccepted;
    this.isSupported = isSupported;
    this.isOpposed = isOpposed;
  }

  public String getAnswer_id() {
    return answer_id;
  }

  public String getAnswer_idea() {
    return answer_idea;
  }

  public String getAnswer_user() {
    return answer_user;
  }

  public String getAnswer_user_name() {
    // Returns the name after NameFormatter.format, not the raw value. setAnswer_user_name stores
    // the raw value, so a set followed by a get may not give back the same string.
    return NameFormatter.format(answer_user_name);
  }

  public List<AttachmentBean> getAttachments() {
    return attachments;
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
    return expand_resources;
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
    return recomend_resources;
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

  public Voicebean getVoice_file() {
    return voice_file;
  }

  public boolean isAnswerAccepted() {
    return answerAccepted;
  }

  public boolean isCollection() {
    return collection;
  }

  public boolean isIs_collection() {
    return is_collection;
  }

  public boolean isOpposed() {
    return isOpposed;
  }

  public boolean isSupported() {
    return isSupported;
  }

  public void setAnswerAccepted(boolean answerAccepted) {
    this.answerAccepted = answerAccepted;
  }

  public void setAnswer_id(String answer_id) {
    this.answer_id = answer_id;
  }

  public void setAnswer_idea(String answer_idea) {
    this.answer_idea = answer_idea;
  }

  public void setAnswer_user(String answer_user) {
    this.answer_user = answer_user;
  }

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

  public void setExpandResources(List<AnswerExpandResouceResp> expand_resources) {
    this.expand_resources = expand_resources;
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

  /**
   * 支持状态改变时同步调整 support_count。
   * @param is_supported
   */
  public void setIs_supported(int is_supported) {
    // Nothing happens unless the value actually changes, so repeated calls with the same value
    // never count twice. Example: with is_supported 0 and support_count 10, passing 1 gives count
    // 11, passing 1 again leaves 11, and passing 0 brings it back to 10. Going from 1 to 2 also
    // decrements, because 2 is not 1.
    if (this.is_supported != is_supported){
      this.is_supported = is_supported;

      if (is_supported == 1){
        support_count++;
      } else {
        support_count--;
      }
    }
  }

  public void setOppose_count(int oppose_count) {
    this.oppose_count = oppose_count;
  }

  public void setOpposed(boolean opposed) {
    isOpposed = opposed;
  }

  public void setProfessional_title(String professional_title) {
    this.professional_title = professional_title;
  }

  public void setRecomendResources(List<ResourcePackageBaseInfo> recomend_resources) {
    this.recomend_resources = recomend_resources;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public void setSchool_name(String school_name) {
    this.school_name = school_name;
  }

  /**
   * Overwrites the count with no check. Calling it after setIs_supported discards that method's
   * adjustment, so set the loaded count first and apply support changes afterwards.
   */
  public void setSupport_count(int support_count) {
    this.support_count = support_count;
  }

  /**
   * Changes only the boolean; support_count and is_supported stay as they are.
   */
  public void setSupported(boolean supported) {
    isSupported = supported;
  }

  public void setTeach_years(int teach_years) {
    this.teach_years = teach_years;
  }

  public void setVoice_file(Voicebean voice_file) {
    this.voice_file = voice_file;
  }

  /**
   * An inner class and not static, so each instance holds a reference to an enclosing
   * AcceptedAnswer. From outside, it must be created as answer.new Voicebean(). It is serialized
   * together with that outer instance.
   */
  public class Voicebean implements Serializable {

    private String id;
    private String size;
    private String source_file_name;
    private String url;

    public String getId() {
      return id;
    }

    public String getSize() {
      return size;
    }

    public String getSource_file_name() {
      return source_file_name;
    }

    public String getUrl() {
      return url;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setSize(String size) {
      this.size = size;
    }

    public void setSource_file_name(String source_file_name) {
      this.source_file_name = source_file_name;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  /**
   * Stays null until setVoice_file is called, so getVoice_file can return null.
   */
  private Voicebean voice_file;
}
