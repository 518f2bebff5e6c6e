/*
 * Holds one live lesson's data: schedule values, state strings, teacher and chapter data, counts,
 * scores, and lists of grades, knowledge points, preview files and recommended resources. Two
 * flags are held as strings and turned into booleans by isRecommend and isHighQuality, which
 * compare them with "1". Static fields hold the two live type codes, a value of 120 and two apply
 * state strings. The accessors store and return values without converting between the long start
 * times and the Date fields.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GootsNotStartLessonBean implements Serializable {
    /**
     * The two live type codes to compare with live_type. Being static, they belong to the class
     * and are not written by Java serialization.
     */
    public static int LIVE_TYPE_COURSE_LECTURE = 1;// 讲座直播课
    public static int LIVE_TYPE_COURSE_INTERACTIVE = 0;// 互动直播课
    /**
     * start_time and actual_start_time are longs, while the *_temp and actual_end_time fields are
     * Dates. No accessor converts between them, and nothing here keeps them in step.
     */
    private long start_time;//课程开始时间
    /**
     * An int with no unit stated in this class. actual_duration is kept separately and not derived
     * from actual_end_time.
     */
    private int duration;//直播课程时间长度
    private long actual_start_time;//课程实际开始时间
    private int actual_duration;//课程实际时间段
    private Date start_time_temp;//下一节 直播课 服务端本次请求的时间
    private Date actual_start_time_temp;//下一节直播预约报名 服务端本次请求的时间
    private Date actual_end_time;//正在直播的实际结束时间
    private String edu_period;
    /**
     * A free string; the bean defines no set of allowed states.
     */
    private String lesson_state;
    private String cover_img;
    private String live_lesson_id;
    private String teacher_id;
    private String title;
    /**
     * Defaults to "0", so a lesson whose flag was never set reads as false in isHighQuality.
     */
    private String high_quality = "0";//是否是精品课
    private String apply_state;//无报名动作 或 已报名
    private String chapter_id;//章节id
    private String teacher_real_name;
    private String synopsis;
    /**
     * Same "0" default and "1" test as high_quality, read through isRecommend.
     */
    private String is_recommend="0";
    private String attention;
    private String recommend_reason;
    private String area_code;
    private String grade_temp;
    private String course;
    /**
     * Stays null until set, like grade and preview_files.
     */
    private List<GootsResourcesBean> recomend_resources;
    private List<PreviewFileEntity> preview_files;
    /**
     * Defaults to 0, which equals LIVE_TYPE_COURSE_INTERACTIVE, so a lesson whose live type was
     * never set reads as interactive.
     */
    private int live_type;
    /**
     * Counts are plain ints, with no relation enforced between enrolled and joined students.
     */
    private int enroll_student_count;//预约人数
    private int join_student_count;//参与人数
    /**
     * Scores are doubles stored as received; the bean does not round them or relate avg_score to
     * score_by_student.
     */
    private double avg_score;
    private double performance_points;
    private double score_by_student;
    private String chapter_name;
    private List<String> grade;
    /**
     * Starts as an empty raw ArrayList, so getKnowledges returns a non-null list until
     * setKnowledges replaces it, possibly with null.
     */
    private List<String> knowledges = new ArrayList();


    /**
     * A class-wide value of 120 and two apply state strings. Being static, they are shared by all
     * instances and not serialized with one.
     */
    public static int APPLY_MAX = 120;
    public static String NO_APPLY = "no_apply";
    public static String APPLYED = "applyed";

    /**
     * TextUtils.equals is null-safe, so only the exact string "1" yields true; null, "0", "true"
     * or " 1" all give false.
     */
    public boolean isRecommend() {
        return TextUtils.equals(is_recommend, "1");
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public int getJoin_student_count() {
        return join_student_count;
    }

    public void setJoin_student_count(int join_student_count) {
        this.join_student_count = join_student_count;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public double getPerformance_points() {
        return performance_points;
    }

    public void setPerformance_points(double performance_points) {
        this.performance_points = performance_points;
    }

    public double getScore_by_student() {
        return score_by_student;
    }

    public void setScore_by_student(double score_by_student) {
        this.score_by_student = score_by_student;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getLive_lesson_id() {
        return live_lesson_id;
    }

    public void setLive_lesson_id(String live_lesson_id) {
        this.live_lesson_id = live_lesson_id;
    }

    public String getLesson_state() {
        return lesson_state;
    }

    public void setLesson_state(String lesson_state) {
        this.lesson_state = lesson_state;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public long getActual_start_time() {
        return actual_start_time;
    }

    public void setActual_start_time(long actual_start_time) {
        this.actual_start_time = actual_start_time;
    }

    public int getActual_duration() {
        return actual_duration;
    }

    public void setActual_duration(int actual_duration) {
        this.actual_duration = actual_duration;
    }

    public int getEnroll_student_count() {
        return enroll_student_count;
    }

    public void setEnroll_student_count(int enroll_student_count) {
        this.enroll_student_count = enroll_student_count;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    /**
     * Replaces the list reference as given. Passing null undoes the empty-list default, so
     * getKnowledges can then return null.
     */
    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public Date getStart_time_temp() {
        return start_time_temp;
    }

    public void setStart_time_temp(Date start_time_temp) {
        this.start_time_temp = start_time_temp;
    }

    public List<String> getGrade() {
        return grade;
    }

    public void setGrade(List<String> grade) {
        this.grade = grade;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getGrade_temp() {
        return grade_temp;
    }

    public void setGrade_temp(String grade_temp) {
        this.grade_temp = grade_temp;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public List<GootsResourcesBean> getRecomend_resources() {
        return recomend_resources;
    }

    public void setRecomend_resources(List<GootsResourcesBean> recomend_resources) {
        this.recomend_resources = recomend_resources;
    }

    public List<PreviewFileEntity> getPreview_files() {
        return preview_files;
    }

    public void setPreview_files(List<PreviewFileEntity> preview_files) {
        this.preview_files = preview_files;
    }

    public Date getActual_end_time() {
        return actual_end_time;
    }

    public void setActual_end_time(Date actual_end_time) {
        this.actual_end_time = actual_end_time;
    }

    public Date getActual_start_time_temp() {
        return actual_start_time_temp;
    }

    public void setActual_start_time_temp(Date actual_start_time_temp) {
        this.actual_start_time_temp = actual_start_time_temp;
    }

    /**
     * Works like isRecommend: true only for the exact string "1".
     */
    public boolean isHighQuality() {
        return TextUtils.equals(high_quality, "1");
    }

    /**
     * Takes the raw string; setting "true" leaves isRecommend false, because only "1" counts.
     */
    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setHigh_quality(String high_quality) {
        this.high_quality = high_quality;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getApply_state() {
        return apply_state;
    }

    public void setApply_state(String apply_state) {
        this.apply_state = apply_state;
    }

    /**
     * Returns the raw string, "0" by default, while isHighQuality gives its boolean reading.
     */
    public String getHigh_quality() {
        return high_quality;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public String getTeacher_real_name() {
        return teacher_real_name;
    }

    public void setTeacher_real_name(String teacher_real_name) {
        this.teacher_real_name = teacher_real_name;
    }


}
