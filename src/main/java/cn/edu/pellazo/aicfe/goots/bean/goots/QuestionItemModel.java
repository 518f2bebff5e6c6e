/*
 * Turns a QuestionItemBean into ready-to-bind values for one question row: visibility constants,
 * drawables, localised range and count text, a formatted date, a course name and status styling.
 * The constructor does nearly all the work once, using Android Resources, CodeDBManager and
 * DateTimeUtils; later bean changes are not seen. The status icon, background and name getters
 * load drawables and strings on each call from the Resources kept in mResources, so that field
 * must stay set. Setters overwrite single fields and never recompute derived ones such as
 * descMultiple.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件描述注释 question item display bean
 */
public class QuestionItemModel implements Serializable {
    /**
     * 提问用户的ID
     */
    private String askUserId;
    /**
     * 问题ID
     */
    private String questionId;
    /**
     * 问题提问者头像
     */
    private String userAvatar;
    /**
     * 问题提问者用户名
     */
    private String userName;
    /**
     * 问题发布时间
     */
    private String createDate;
    /**
     * 问题年级
     */
    private String grade;
    /**
     * 问题内容
     */
    private String content;
    /**
     * 问题标题
     */
    private String title;
    /**
     * 问题所属课程
     */
    private String courseName;
    /**
     * 问题所属学校
     */
    private String schoolName;
    /**
     * 回答总数
     */
    private int answerCount;
    /**
     * 回答人数
     */
    private String answererCount;
    /**
     * 附件图标显示状态
     */
    private int attachmentIconVisibility;
    /**
     * 问题描述（范围/回答数/发布时间）
     */
    private String descMultiple;
    /**
     * 问题当前状态(waiting,resolved,unresolved)
     */
    private String status;
    /**
     * 标题置顶面板背景
     */
    private Drawable topBg;
    /**
     * 标题置顶面板显示状态
     */
    private int topVisibility;
    /**
     * 优质问题图标
     */
    private Drawable qualityBg;
    /**
     * 优质问题图标显示状态
     */
    private int qualityVisibility;
    /**
     * 附件
     */
    private final List<AttachmentModel> attachments = new ArrayList<>(5);
    /**
     * 来自推荐标记
     */
    private int isFromRecommend;
    /**
     * The constructor never sets this; it stays 0 until setLogId is called.
     */
    private long logId;
    /**
     * 问题状态字体颜色
     */
    private int statusTextColor;
    /**
     * 问题「已解决」显示状态
     */
    private int resolvedViewVisibility;
    /**
     * 目标范围(全部问题,只有学生可以看到,只有老师可以看到)
     */
    private String target_range;

    /**
     * Still needed after construction by the status icon, status name and status background
     * getters.
     */
    private Resources mResources;

    /**
     * 默认构造
     *
     * @param resources resources
     * @param bean      bean
     */
    public QuestionItemModel(Resources resources, QuestionItemBean bean, int isFromRecommend) {
        mResources = resources;
        askUserId = bean.getAsk_user_id();
        questionId = bean.getQuestion_id();
        // userAvatar is filled with the asker's user id, the same value as askUserId.
        userAvatar = bean.getAsk_user_id();
        // Read through getAsk_user_name, which already applies NameFormatter.
        userName = bean.getAsk_user_name();
        // Both badges start hidden and show only when the bean flag is exactly 1; their drawables
        // stay null otherwise.
        topVisibility = View.GONE;
        qualityVisibility = View.GONE;
        // Stored as given; this class never interprets it.
        this.isFromRecommend = isFromRecommend;
        if (bean.getIs_top() == 1) {
            topVisibility = View.VISIBLE;
            topBg = resources.getDrawable(R.mipmap.slp_faq_ic_top);
        }
        if (bean.getIs_high_quality() == 1) {
            qualityVisibility = View.VISIBLE;
            qualityBg = resources.getDrawable(R.mipmap.slp_faq_ic_quality);
        }
        grade = bean.getGrade();
        // A null source date leaves createDate null. Otherwise the parsed value is formatted with
        // the device's default locale in 24-hour time.
        if (bean.getCreate_date() != null) {
            createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(DateTimeUtils.parseDate(bean.getCreate_date()));
        }
        title = bean.getTitle();
        content = bean.getContent();
        // Turns the course code into a display name through the shared CodeDBManager instance.
        courseName = CodeDBManager.getManager().getNameByCode(bean.getCourse());
        schoolName = bean.getSchool_name();
        // Range keywords match in any letter case, and null or empty counts as all. Any other
        // value leaves target_range null.
        if (TextUtils.isEmpty(bean.getTarget_range()) || bean.getTarget_range().equalsIgnoreCase("all")) {
            // All three range texts come from string resources, so they follow the device
            // language.
            target_range = resources.getString(R.string.slp_faq_question_range_all);
        } else if (bean.getTarget_range().equalsIgnoreCase("student_visible")) {
            target_range = resources.getString(R.string.slp_faq_question_range_student);
        } else if (bean.getTarget_range().equalsIgnoreCase("teacher_visible")) {
            target_range = resources.getString(R.string.slp_faq_question_range_teacher);
        }
        List<AttachmentBean> beanAttachments = bean.getAttachments();
        // The icon shows only when the bean has at least one attachment.
        attachmentIconVisibility = (beanAttachments == null || beanAttachments.isEmpty()) ? View.GONE : View.VISIBLE;
        // String.format inserts the int answerer count into the localised template from resources.
        answererCount = String.format(resources.getString(R.string.slp_faq_center_answerer_suffix), bean.getAnswerer_count());
        // Kept raw; the later status branches and getters compare against this exact string.
        status = bean.getStatus();
        // The null check guards the loop; an empty list simply adds nothing.
        if (beanAttachments != null) {
            for (AttachmentBean attachmentBean : bean.getAttachments()) {
                attachments.add(new AttachmentModel(attachmentBean));
            }
        }
        // Uses a separate template from the answerer text. answer_count feeds both this text and
        // the plain answerCount field.
        String countSuffix = String.format(resources.getString(R.string.slp_faq_question_list_mine_answer_count), bean.getAnswer_count());
        // Joins range, answer-count text and date with slashes. For example, range text R, count
        // text C and date D give R/C/D.
        descMultiple = (target_range + "/" + countSuffix + "/" + createDate);
        answerCount = bean.getAnswer_count();
        // statusTextColor gets a colour resource id, not a resolved colour, so callers must
        // resolve it. An unrecognised status leaves it 0.
        if ("resolved".equals(status)) {
            resolvedViewVisibility = View.VISIBLE;
            statusTextColor = R.color.holo_blue_light;
        } else if ("unresolved".equals(status)) {
            resolvedViewVisibility = View.GONE;
            statusTextColor = R.color.holo_red_light;
        } else if ("waiting".equals(status)) {
            resolvedViewVisibility = View.GONE;
            statusTextColor = R.color.holo_orange_light;
        }
        resolvedViewVisibility = View.GONE;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public String getAnswererCount() {
        return answererCount;
    }

    public String getAskUserId() {
        return askUserId;
    }

    /**
     * Returns View.GONE or View.VISIBLE as chosen in the constructor, a value suited to
     * View.setVisibility.
     */
    public int getAttachmentIconVisibility() {
        return attachmentIconVisibility;
    }

    /**
     * Returns the internal list itself, so callers that modify it change this model.
     */
    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDescMultiple() {
        return descMultiple;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsFromRecommend() {
        return isFromRecommend;
    }

    public long getLogId() {
        return logId;
    }

    public Drawable getQualityBg() {
        return qualityBg;
    }

    /**
     * View.VISIBLE only when the bean's quality flag was 1, otherwise View.GONE.
     */
    public int getQualityVisibility() {
        return qualityVisibility;
    }

    public String getQuestionId() {
        return questionId;
    }

    /**
     * 获取问题状态对应图标
     *
     * @return Drawable
     */
    public Drawable getQuestionStatusButtonBackground() {
        // Loads the status icon on each call. Matching is case-sensitive, and any other or null
        // status returns null.
        if (TextUtils.equals("resolved", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_resolved);

        } else if (TextUtils.equals("unresolved", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_un_resolved);

        } else if (TextUtils.equals("waiting", status)) {
            return mResources.getDrawable(R.mipmap.slp_faq_student_faq_question_status_waiting);
        }
        return null;
    }

    public int getResolvedViewVisibility() {
        return resolvedViewVisibility;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Same status mapping as the icon getter, but returns an empty string for an unknown or null
     * status.
     */
    public String getStatusName() {
        if (TextUtils.equals("resolved", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_resolved);
        } else if (TextUtils.equals("unresolved", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_unresolved);
        } else if (TextUtils.equals("waiting", status)) {
            return mResources.getString(R.string.slp_faq_answer_status_waiting);
        }
        return "";
    }

    public int getStatusTextColor() {
        return statusTextColor;
    }

    /**
     * Picks the coloured rectangle background for the status, or null for an unknown status.
     * Calling equals on the literal lets a null status fall through without a check.
     */
    public Drawable getStatusViewBackgroundDrawable() {
        if ("resolved".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_blue_white);
        } else if ("unresolved".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_red_white);
        } else if ("waiting".equals(status)) {
            return mResources.getDrawable(R.drawable.slp_faq_shp_rect_rightangle_orange_white);
        }
        return null;
    }

    public String getTargetRange() {
        return target_range;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getTopBg() {
        return topBg;
    }

    public int getTopVisibility() {
        return topVisibility;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Applies NameFormatter on every read, while setUserName stores raw text.
     */
    public String getUserName() {
        return NameFormatter.format(userName);
    }

    public Resources getmResources() {
        return mResources;
    }

    /**
     * True only for resolved, matched case-sensitively.
     */
    public boolean isShowStatus() {
        return TextUtils.equals("resolved", status);
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswererCount(String answererCount) {
        this.answererCount = answererCount;
    }

    public void setAskUserId(String askUserId) {
        this.askUserId = askUserId;
    }

    public void setAttachmentIconVisibility(int attachmentIconVisibility) {
        this.attachmentIconVisibility = attachmentIconVisibility;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDescMultiple(String descMultiple) {
        this.descMultiple = descMultiple;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsFromRecommend(int isFromRecommend) {
        this.isFromRecommend = isFromRecommend;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    /**
     * Leaves qualityVisibility alone; set both to keep them in step.
     */
    public void setQualityBg(Drawable qualityBg) {
        this.qualityBg = qualityBg;
    }

    public void setQualityVisibility(int qualityVisibility) {
        this.qualityVisibility = qualityVisibility;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setResolvedViewVisibility(int resolvedViewVisibility) {
        this.resolvedViewVisibility = resolvedViewVisibility;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * The status getters see the new value at once, but statusTextColor and resolvedViewVisibility
     * keep the values set in the constructor.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusTextColor(int statusTextColor) {
        this.statusTextColor = statusTextColor;
    }

    /**
     * Does not rebuild descMultiple, which still holds the range text from construction.
     */
    public void setTargetRange(String target_range) {
        this.target_range = target_range;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Independent of topVisibility; callers update both.
     */
    public void setTopBg(Drawable topBg) {
        this.topBg = topBg;
    }

    public void setTopVisibility(int topVisibility) {
        this.topVisibility = topVisibility;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The status getters load from whatever this is set to afterwards; null makes them throw for
     * recognised statuses.
     */
    public void setmResources(Resources mResources) {
        this.mResources = mResources;
    }

    /**
     * Prints every field, including drawables and the Resources object through their own toString
     * and the unformatted userName.
     */
    @Override
    public String toString() {
        return "QuestionItemModel{" +
                "askUserId='" + askUserId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userName='" + userName + '\'' +
                ", grade='" + grade + '\'' +
                ", createDate='" + createDate + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", courseName='" + courseName + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", targetRange='" + target_range + '\'' +
                ", attachmentIconVisibility=" + attachmentIconVisibility +
                ", answererCount='" + answererCount + '\'' +
                ", answerCount=" + answerCount +
                ", status='" + status + '\'' +
                ", topBg=" + topBg +
                ", topVisibility=" + topVisibility +
                ", qualityBg=" + qualityBg +
                ", qualityVisibility=" + qualityVisibility +
                ", attachments=" + attachments +
                ", isFromRecommend=" + isFromRecommend +
                ", logId=" + logId +
                ", statusTextColor=" + statusTextColor +
                ", descMultiple='" + descMultiple + '\'' +
                ", resolvedViewVisibility=" + resolvedViewVisibility +
                ", mResources=" + mResources +
                '}';
    }
}
