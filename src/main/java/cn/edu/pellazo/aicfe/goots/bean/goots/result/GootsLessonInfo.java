/*
 * Holds one lesson record as a mutable JavaBean whose getters and setters store and return each
 * field unchanged, with the boolean fields read through isDel and isRecommend. Two fields nest
 * other beans, a LessonInfo and a GootsTeacherBrief, so one instance carries the lesson, its extra
 * lesson data and a summary of its teacher. GootsLessonResult collects these records in a list
 * next to a total. No method checks, converts or derives a value, so any agreement between fields
 * is up to whoever fills them.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Property names come from the getter and setter names under JavaBeans rules, so
 * getActual_duration and setActual_duration form the property actual_duration with its underscore
 * kept, and renaming an accessor renames the property for anything that maps by those names. It
 * implements Serializable with no declared serialVersionUID, so the serialization runtime computes
 * one from the class's fields and methods, and changing them makes instances serialized earlier
 * fail to deserialize.
 */
public class GootsLessonInfo implements Serializable {
    /**
     * Primitive fields such as this one hold 0, 0.0 or false until their setter is called, so an
     * unset value and a real zero cannot be told apart.
     */
    private int actual_duration;
    private String actual_end_time;
    private String actual_start_time;
    private String attention;
    private double avg_score;
    private String course;
    private String cover_img;
    private String create_time;
    /**
     * This is read through isDel rather than getDel, the JavaBeans form for a boolean property, so
     * the property name is del; recommend works the same way through isRecommend.
     */
    private boolean del;
    private int duration;
    private String edu_period;
    private int effective_student_num;
    private int enroll_student_count;
    /**
     * setGrade stores the caller's list reference and getGrade returns that same list, so a change
     * made through either side shows in both; the field stays null until setGrade is called.
     */
    private List<String> grade;
    private int join_student_count;
    /**
     * The ids are kept as one String next to the separate join_student_count, and nothing in this
     * class parses them or checks them against that count.
     */
    private String join_student_ids;
    private String knowledges;
    private String lesson_state;
    private String live_lesson_id;
    private int live_limit;
    private int live_type;
    /**
     * This field is typed as Object, as are modify_point_reason and recommend_reason, so each
     * accepts any value and callers must test the runtime type before using it.
     */
    private Object modify_point;
    private Object modify_point_reason;
    private int performance_duration;
    private double performance_points;
    private boolean recommend;
    private Object recommend_reason;
    private String remark;
    private String school_id;
    private double score_by_student;
    private String start_time;
    private String synopsis;
    private String teacher_id;
    private String teacher_real_name;
    private String tenant_id;
    private String title;
    private String update_time;
    private int valid;
    /**
     * This stays null until setLessonInfo is called, and the getter hands back the same instance,
     * so edits made to it change this record too.
     */
    private LessonInfo lessonInfo;
    /**
     * The property name is teacherbrief in lower case, taken from getTeacherbrief and
     * setTeacherbrief. Reading the teacher's name through GootsTeacherBrief.getReal_name passes it
     * through NameFormatter.format. The teacher_real_name field in this class is returned exactly
     * as stored, so the two names may not match.
     */
    private GootsTeacherBrief teacherbrief;

    public int getActual_duration() {
        return actual_duration;
    }

    public String getActual_end_time() {
        return actual_end_time;
    }

    public String getActual_start_time() {
        return actual_start_time;
    }

    public String getAttention() {
        return attention;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public String getCourse() {
        return course;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDuration() {
        return duration;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public int getEffective_student_num() {
        return effective_student_num;
    }

    public int getEnroll_student_count() {
        return enroll_student_count;
    }

    public List<String> getGrade() {
        return grade;
    }

    public int getJoin_student_count() {
        return join_student_count;
    }

    public String getJoin_student_ids() {
        return join_student_ids;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public String getLesson_state() {
        return lesson_state;
    }

    public String getLive_lesson_id() {
        return live_lesson_id;
    }

    public int getLive_limit() {
        return live_limit;
    }

    public int getLive_type() {
        return live_type;
    }

    public Object getModify_point() {
        return modify_point;
    }

    public Object getModify_point_reason() {
        return modify_point_reason;
    }

    public int getPerformance_duration() {
        return performance_duration;
    }

    public double getPerformance_points() {
        return performance_points;
    }

    public Object getRecommend_reason() {
        return recommend_reason;
    }

    public String getRemark() {
        return remark;
    }

    public String getSchool_id() {
        return school_id;
    }

    public double getScore_by_student() {
        return score_by_student;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_real_name() {
        return teacher_real_name;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getValid() {
        return valid;
    }

    public boolean isDel() {
        return del;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setActual_duration(int actual_duration) {
        this.actual_duration = actual_duration;
    }

    public void setActual_end_time(String actual_end_time) {
        this.actual_end_time = actual_end_time;
    }

    public void setActual_start_time(String actual_start_time) {
        this.actual_start_time = actual_start_time;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setEffective_student_num(int effective_student_num) {
        this.effective_student_num = effective_student_num;
    }

    public void setEnroll_student_count(int enroll_student_count) {
        this.enroll_student_count = enroll_student_count;
    }

    public void setGrade(List<String> grade) {
        this.grade = grade;
    }

    public void setJoin_student_count(int join_student_count) {
        this.join_student_count = join_student_count;
    }

    public void setJoin_student_ids(String join_student_ids) {
        this.join_student_ids = join_student_ids;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public void setLesson_state(String lesson_state) {
        this.lesson_state = lesson_state;
    }

    public void setLive_lesson_id(String live_lesson_id) {
        this.live_lesson_id = live_lesson_id;
    }

    public void setLive_limit(int live_limit) {
        this.live_limit = live_limit;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public void setModify_point(Object modify_point) {
        this.modify_point = modify_point;
    }

    public void setModify_point_reason(Object modify_point_reason) {
        this.modify_point_reason = modify_point_reason;
    }

    public void setPerformance_duration(int performance_duration) {
        this.performance_duration = performance_duration;
    }

    public void setPerformance_points(double performance_points) {
        this.performance_points = performance_points;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setRecommend_reason(Object recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setScore_by_student(double score_by_student) {
        this.score_by_student = score_by_student;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_real_name(String teacher_real_name) {
        this.teacher_real_name = teacher_real_name;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public GootsTeacherBrief getTeacherbrief() {
        return teacherbrief;
    }

    public void setTeacherbrief(GootsTeacherBrief teacherbrief) {
        this.teacherbrief = teacherbrief;
    }
}
