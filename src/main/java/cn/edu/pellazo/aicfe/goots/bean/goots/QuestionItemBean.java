/*
 * Serializable record of one FAQ question as received: asker, assigned teacher, text, course code,
 * dates, flags, status, visibility range, answers and attachments. Fields are stored and returned
 * as given, except the asker name, which getAsk_user_name passes through NameFormatter.
 * QuestionItemModel reads an instance once in its constructor to build display values, and that is
 * where several raw values get their meaning.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * 文件描述注释 question item object
 */
public class QuestionItemBean implements Serializable {

    private AnswerBean accepted_answer;
    private List<AnswerBean> answers;
    /**
     * QuestionItemModel turns each entry into an AttachmentModel; a null or empty list hides its
     * attachment icon.
     */
    private List<AttachmentBean> attachments;

    private String ask_user_id;
    private String ask_user_name;
    /**
     * QuestionItemModel uses answer_count for both its answer-count text and its plain count
     * field, and answerer_count only for the answerer text.
     */
    private int answer_count;
    private int answerer_count;

    private String assign_teacher_id;
    private String assign_teacher_name;
    private String content;
    /**
     * Holds a code, not a display name; QuestionItemModel looks up the name through CodeDBManager.
     */
    private String course;
    /**
     * QuestionItemModel parses this with DateTimeUtils.parseDate and reformats it as yyyy-MM-dd
     * HH:mm:ss. If it is null, no date is produced.
     */
    private String create_date;
    private String edu_period;

    private String grade;
    private int is_del;
    /**
     * This flag and is_top act as flags in QuestionItemModel: only the value 1 shows the quality
     * or pin badge, and any other value hides it.
     */
    private int is_high_quality;

    private int is_top;
    private String professional_title;
    private String questionType;
    private String question_id;
    private String role;
    private String school_name;
    /**
     * QuestionItemModel recognises resolved, unresolved and waiting, matched case-sensitively;
     * other values get no status icon, colour or name.
     */
    private String status;
    /**
     * QuestionItemModel accepts all, student_visible and teacher_visible in any letter case, and
     * treats null or empty as all.
     */
    private String target_range;
    private int teach_years;
    private String title;

    public AnswerBean getAccepted_answer() {
        return accepted_answer;
    }

    public int getAnswer_count() {
        return answer_count;
    }

    public int getAnswerer_count() {
        return answerer_count;
    }

    public List<AnswerBean> getAnswers() {
        return answers;
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    /**
     * Returns the formatted name rather than the stored value, so reading after a set may differ
     * from what was passed in.
     */
    public String getAsk_user_name() {
        return NameFormatter.format(ask_user_name);
    }

    public String getAssign_teacher_id() {
        return assign_teacher_id;
    }

    public String getAssign_teacher_name() {
        return assign_teacher_name;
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

    public String getCreate_date() {
        return create_date;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_del() {
        return is_del;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion_id() {
        return question_id;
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

    public String getTarget_range() {
        return target_range;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public String getTitle() {
        return title;
    }


    public void setAccepted_answer(AnswerBean accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    public void setAnswer_count(int answer_count) {
        this.answer_count = answer_count;
    }

    public void setAnswerer_count(int answerer_count) {
        this.answerer_count = answerer_count;
    }

    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    /**
     * Stores the raw name; formatting happens only on read.
     */
    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAssign_teacher_id(String assign_teacher_id) {
        this.assign_teacher_id = assign_teacher_id;
    }

    public void setAssign_teacher_name(String assign_teacher_name) {
        this.assign_teacher_name = assign_teacher_name;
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

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    /**
     * Only 1 marks the question as pinned for QuestionItemModel.
     */
    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
