/*
 * Holds a serializable profile of a guide teacher: school and subject data, counts and ratings,
 * tags and teaching areas, a subscription record, a live channel and the student ranges open for
 * booking. Most getters return the stored values directly. Both name getters instead pass the
 * stored text through NameFormatter.format before returning it. Equality and hashing depend on id
 * alone.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * For Java serialization to succeed, the SubscribeInfo, LiveChannel and AppointmentBean objects
 * held here must themselves be serializable whenever those fields are non-null.
 */
public class GuideTeacherInfo implements Serializable {
    private String area;
    private String course;
    private String ico_url;

    private int guide_status;//导学老师状态
    private int guide_student_count;
    /**
     * The rating is a float, so a fractional value keeps its fraction, unlike the int counters
     * around it.
     */
    private float guide_student_evaluate;
    private int guide_times;
    private String id;
    private boolean is_master;
    /**
     * 是否推荐
     */
    private boolean is_recommend;
    private List<String> teach_grade;
    /**
     * 导学老师标签
     */
    private List<String> honorary_titles;
    /**
     * 导学老师教授领域
     */
    private List<String> knowledges;
    /**
     * 导学老师指导年限
     */
    private int teach_years;
    /**
     * 职称
     */
    private String professional_title;
    @SerializedName("micro_course_count")
    private int microCourseCount;
    private String recommend_reason;
    private String school_id;
    private String school_name;
    /**
     * 真实姓名
     */
    private String real_name;
    /**
     * 教师昵称
     */
    private String teacher_name;
    /**
     * 性别
     */
    private String sex;
    private SubscribeInfo subscribe;

    /**
     * 人员ID
     */
    private String user_id;
    private LiveChannel channel;

    /**
     * 可预约学生区间
     */
    @SerializedName("subscribe_range_list")
    private List<AppointmentBean> subscribeRangeList;

    public String getArea() {
        return area;
    }

    public LiveChannel getChannel() {
        return channel;
    }

    public String getCourse() {
        return course;
    }

    public int getGuide_status() {
        return guide_status;
    }

    public int getGuide_student_count() {
        return guide_student_count;
    }

    public float getGuide_student_evaluate() {
        return guide_student_evaluate;
    }

    public int getGuide_times() {
        return guide_times;
    }

    public List<String> getHonorary_titles() {
        return honorary_titles;
    }

    public String getIco_url() {
        return ico_url;
    }

    public String getId() {
        return id;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public int getMicroCourseCount() {
        return microCourseCount;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    /**
     * Returns NameFormatter.format(real_name) rather than the stored text, so setReal_name
     * followed by getReal_name may not give back the same string, and no getter exposes the raw
     * value.
     */
    public String getReal_name() {
        return NameFormatter.format(real_name);
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSex() {
        return sex;
    }

    public SubscribeInfo getSubscribe() {
        return subscribe;
    }

    public List<AppointmentBean> getSubscribeRangeList() {
        return subscribeRangeList;
    }

    public List<String> getTeach_grade() {
        return teach_grade;
    }

    public int getTeach_years() {
        return teach_years;
    }

    /**
     * Works like getReal_name: the stored nickname goes through NameFormatter.format on every
     * call.
     */
    public String getTeacher_name() {
        return NameFormatter.format(teacher_name);
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * isMaster and is_master both read is_master, and isRecommend and is_recommend both read
     * is_recommend, so either spelling gives the same answer.
     */
    public boolean isMaster() {
        return is_master;
    }

    public boolean isRecommend() {
        return is_recommend;
    }

    public boolean is_master() {
        return is_master;
    }

    public boolean is_recommend() {
        return is_recommend;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setChannel(LiveChannel channel) {
        this.channel = channel;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setGuide_status(int guide_status) {
        this.guide_status = guide_status;
    }

    public void setGuide_student_count(int guide_student_count) {
        this.guide_student_count = guide_student_count;
    }

    public void setGuide_student_evaluate(float guide_student_evaluate) {
        this.guide_student_evaluate = guide_student_evaluate;
    }

    public void setGuide_times(int guide_times) {
        this.guide_times = guide_times;
    }

    public void setHonorary_titles(List<String> honorary_titles) {
        this.honorary_titles = honorary_titles;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_master(boolean is_master) {
        this.is_master = is_master;
    }

    public void setIs_recommend(boolean is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public void setMicroCourseCount(int microCourseCount) {
        this.microCourseCount = microCourseCount;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSubscribe(SubscribeInfo subscribe) {
        this.subscribe = subscribe;
    }

    public void setSubscribeRangeList(List<AppointmentBean> subscribeRangeList) {
        this.subscribeRangeList = subscribeRangeList;
    }

    public void setTeach_grade(List<String> teach_grade) {
        this.teach_grade = teach_grade;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Hashes id alone to match equals, and a null id hashes to 0. Because id is mutable, calling
     * setId on an instance held in a HashSet or as a HashMap key leaves it under its old hash, and
     * later lookups miss it.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses and is false for null, so equals(null) returns false.
        if (!(o instanceof GuideTeacherInfo)) return false;

        GuideTeacherInfo that = (GuideTeacherInfo) o;

        // Equality ignores every other field: profiles with equal ids are equal even if their
        // names or counts differ, and any two profiles with null ids are equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
