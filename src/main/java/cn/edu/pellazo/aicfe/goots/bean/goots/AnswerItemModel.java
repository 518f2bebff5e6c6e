/*
 * Wraps one AnswerBean from a question's answer list into a display model, copying its ids, counts
 * and flags and building display strings from them. The constructor also takes the asker's id and
 * name and the question status, so that getAcceptBtnVisibility and getAnswerEditable can compare
 * them with the signed-in user id read from AppPreferences on each call. The role decides which
 * extra text is built: students get a grade name looked up through CodeDBManager, and teachers get
 * a title lookup plus a formatted teaching-years string. Question-level fields are not filled by
 * the constructor and stay null or zero until their setters run.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerItemModel implements Serializable {
    /**
     * Filled only by the constructor, one AttachmentModel per bean attachment in bean order.
     * getAttachments returns this same list, so changes a caller makes show up in the model. The
     * capacity of 5 is only a starting size, and the list grows past it.
     */
    private final List<AttachmentModel> attachments = new ArrayList<>(5);
    // 问题提出者
    private String ask_user_id;
    private String ask_user_name;
    // 回答者
    private String answerUserId;
    private String answerId;
    private String userAvatar;
    private String answerUserName;
    private String school_name;
    /**
     * create_date and createDate are separate fields with separate setters. The constructor sets
     * neither, and toString prints both.
     */
    private String create_date;
    private String createDate;
    // 角色
    private String role;
    private String answerIdea;

    private String content;
    // 学生年级
    private String grade;
    // 教师职称
    private String teacherTitle;
    // 教龄
    private String teacherYears;
    // 赞的数量
    private int support;
    // 踩的数量
    private int oppose;
    // 评论的数量
    private int commentCount;
    // 是否已采纳
    private boolean answerAccepted;
    // 是否已赞
    private boolean isSupported;
    // 是否已踩
    private boolean isOpposed;
    // 是否已收藏
    private boolean isCollection;
    // 收藏ID
    private String favorite_id;
    /**
     * Only the exact string "resolved" counts as closed. It hides the accept button and blocks
     * editing. Any other value, null included, leaves both open.
     */
    private String questionStatus;
    private AnswerBean answerBean;
    /**
     * Used by the constructor to load the grade and teaching-years format strings. It is kept
     * afterwards only for getRes and toString.
     */
    private Resources res;
    // 问题
    private String question_id;
    private String title;
    private String course;
    private String status;
    private String target_range;
    private String edu_period;
    private int is_top;
    private int is_high_quality;
    private AcceptedAnswer accepted_answer;
    private List<AcceptedAnswer> answers;

    public AnswerItemModel(Resources res, AnswerBean answerBean, String ask_user_id, String ask_user_name, String questionStatus) {
        this.res = res;
        this.ask_user_id = ask_user_id;
        this.ask_user_name = ask_user_name;
        this.questionStatus = questionStatus;
        this.answerId = answerBean.getAnswer_id();
        this.answerUserId = answerBean.getAnswer_user();
        this.role = answerBean.getRole();
        // Only a value of exactly 1 becomes true. A 0, 2 or -1 from the bean all give false, and
        // the same holds for the opposed and accepted flags.
        this.isSupported = answerBean.getIs_supported() == 1;
        this.isOpposed = answerBean.getIs_opposed() == 1;
        this.answerAccepted = answerBean.getIs_accepted() == 1;
        // userAvatar receives the same getAnswer_user value that answerUserId gets two lines
        // above.
        this.userAvatar = answerBean.getAnswer_user();
        this.answerUserName = answerBean.getAnswer_user_name();
        this.school_name = answerBean.getSchool_name();
        this.content = answerBean.getContent();
        this.answerIdea = answerBean.getAnswerIdea();
        this.support = answerBean.getSupport_count();
        this.oppose = answerBean.getOppose_count();
        this.commentCount = answerBean.getComment_count();
        //  is_collection收藏 是否已收藏
        this.isCollection = answerBean.isIs_collection();
        //  favorite_id收藏ID
        this.favorite_id = answerBean.getFavorite_id();

        this.answerBean = answerBean;
        // The role match is exact and case-sensitive, and a null role matches neither branch. In
        // those cases grade, teacherTitle and teacherYears stay null.
        if ("STUDENT".equals(role)) {
            //年级(字典中取值)
            grade = CodeDBManager.getManager().getCodeByName(answerBean.getGrade());
            // The fallback is used when the lookup returns nothing or returns its input unchanged.
            // For example, if the raw grade code comes back as itself, that code is placed into
            // the slp_grade_suffix format string instead of being shown as a name.
            if (TextUtils.isEmpty(grade) || TextUtils.equals(grade, answerBean.getGrade())) {
                // 没有对应的名称
                grade = String.format(res.getString(R.string.slp_grade_suffix), answerBean.getGrade());
            }
        } else if ("TEACHER".equals(role)) {
            // 教师
            // 职称
            teacherTitle = CodeDBManager.getManager().getCodeByName(answerBean.getProfessional_title());
            // The teaching years from the bean are inserted into the slp_teacher_years_suffix
            // pattern. That pattern's placeholder must accept the type getTeach_years returns, or
            // String.format throws.
            teacherYears = String.format(res.getString(R.string.slp_teacher_years_suffix), answerBean.getTeach_years());
        }

        // The loop needs a non-null attachment list from the bean; a null list throws
        // NullPointerException and the model is never built.
        for (AttachmentBean attachmentBean : answerBean.getAttachments()) {
            attachments.add(new AttachmentModel(attachmentBean));
        }
    }

    /**
     * The button shows only when the current user asked the question and it is not resolved. For
     * example, user "u1" asking with status "open" gives VISIBLE, but status "resolved" gives
     * GONE. TextUtils.equals treats two nulls as equal, so a missing user id together with a null
     * asker id also gives VISIBLE.
     */
    public int getAcceptBtnVisibility() {
        boolean flag = TextUtils.equals(AppPreferences.getInstance().getUserId(), ask_user_id)
                && !"resolved".equals(questionStatus);
        return flag ? View.VISIBLE : View.GONE;
    }

    public AcceptedAnswer getAccepted_answer() {
        return accepted_answer;
    }

    public AnswerBean getAnswerBean() {
        return answerBean;
    }

    /**
     * Editing is allowed only for the answer's own author while the question is unresolved. The
     * user id is read from preferences on every call, so the result follows the user who is signed
     * in now.
     */
    public boolean getAnswerEditable() {
        return !"resolved".equals(questionStatus) && TextUtils.equals(AppPreferences.getInstance().getUserId(), answerUserId);
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerIdea() {
        return answerIdea;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public List<AcceptedAnswer> getAnswers() {
        return answers;
    }

    public String getAskUserId() {
        return ask_user_id;
    }

    /**
     * Returns the asker name passed through NameFormatter, while getAsk_user_name returns the raw
     * stored value.
     */
    public String getAskUserName() {
        return NameFormatter.format(ask_user_name);
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    public String getAsk_user_name() {
        return ask_user_name;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public int getIs_top() {
        return is_top;
    }

    public int getOppose() {
        return oppose;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public Resources getRes() {
        return res;
    }

    public String getRole() {
        return role;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStatus() {
        return status;
    }

    public int getSupport() {
        return support;
    }

    public String getTarget_range() {
        return target_range;
    }

    public String getTeacherTitle() {
        return teacherTitle;
    }

    public String getTeacherYears() {
        return teacherYears;
    }

    public String getTitle() {
        return title;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public boolean isAnswerAccepted() {
        return answerAccepted;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public boolean isOpposed() {
        return isOpposed;
    }

    /**
     * Uses the same exact "STUDENT" match as the constructor, so a role the constructor skipped
     * also returns false here.
     */
    public boolean isStudent() {
        return TextUtils.equals("STUDENT", role);
    }

    public boolean isSupported() {
        return isSupported;
    }

    public boolean isTeacher() {
        return TextUtils.equals("TEACHER", role);
    }

    public void setAccepted_answer(AcceptedAnswer accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    /**
     * Like the other flag and count setters, this changes only the model's field. The wrapped
     * answerBean keeps the values it was built with.
     */
    public void setAnswerAccepted(boolean answerAccepted) {
        this.answerAccepted = answerAccepted;
    }

    /**
     * Only swaps the stored bean. The fields copied and built from the old bean in the constructor
     * are not recomputed.
     */
    public void setAnswerBean(AnswerBean answerBean) {
        this.answerBean = answerBean;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerIdea(String answerIdea) {
        this.answerIdea = answerIdea;
    }

    public void setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
    }

    public void setAnswerUserName(String answerUserName) {
        this.answerUserName = answerUserName;
    }

    public void setAnswers(List<AcceptedAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Both setAskUserId and setAsk_user_id write ask_user_id, and that field drives the
     * accept-button check.
     */
    public void setAskUserId(String ask_user_name) {
        this.ask_user_id = ask_user_name;
    }

    public void setAskUserName(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setCollection(boolean collection) {
        this.isCollection = collection;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setOppose(int oppose) {
        this.oppose = oppose;
    }

    public void setOpposed(boolean opposed) {
        this.isOpposed = opposed;
    }

    /**
     * A new status takes effect at once in getAcceptBtnVisibility and getAnswerEditable, because
     * both read this field on each call.
     */
    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setRes(Resources res) {
        this.res = res;
    }

    /**
     * Changes what isStudent and isTeacher return, but does not rebuild grade, teacherTitle or
     * teacherYears.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public void setSupported(boolean supported) {
        this.isSupported = supported;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTeacherTitle(String teacherTitle) {
        this.teacherTitle = teacherTitle;
    }

    public void setTeacherYears(String teacherYears) {
        this.teacherYears = teacherYears;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String toString() {
        // The output includes res and the whole answerBean. It leaves out the question fields
        // title, course, status, question_id, target_range, edu_period, is_top, is_high_quality,
        // accepted_answer and answers.
        return "AnswerItemModel{" +
                "res=" + res +
                ", ask_user_id='" + ask_user_id + '\'' +
                ", ask_user_name='" + ask_user_name + '\'' +
                ", answerUserId='" + answerUserId + '\'' +
                ", answerId='" + answerId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", answerUserName='" + answerUserName + '\'' +
                ", school_name='" + school_name + '\'' +
                ", create_date='" + create_date + '\'' +
                ", role='" + role + '\'' +
                ", answerIdea='" + answerIdea + '\'' +
                ", content='" + content + '\'' +
                ", grade='" + grade + '\'' +
                ", teacherTitle='" + teacherTitle + '\'' +
                ", teacherYears='" + teacherYears + '\'' +
                ", attachments=" + attachments +
                ", support=" + support +
                ", oppose=" + oppose +
                ", createDate='" + createDate + '\'' +
                ", questionStatus='" + questionStatus + '\'' +
                ", answerAccepted=" + answerAccepted +
                ", isSupported=" + isSupported +
                ", isOpposed=" + isOpposed +
                ", isCollection=" + isCollection +
                ", favorite_id='" + favorite_id + '\'' +
                ", answerBean=" + answerBean +
                ", commentCount=" + commentCount +
                '}';
    }
}
