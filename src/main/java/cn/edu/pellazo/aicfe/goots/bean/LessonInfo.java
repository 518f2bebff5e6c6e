/*
 * Describes one lesson as a mutable, Serializable record covering identity, schedule strings,
 * media addresses, whiteboard and room ids, teacher, viewing progress and local paths. Most
 * accessors just read or write a field. setGrades is the one setter that copies its argument, and
 * toString prints a chosen subset of fields. The lessonInfo field holds another LessonInfo, so
 * instances can nest. LessonBaseInfo, LessonListBean and LessonMap all carry instances of this
 * class.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @课程基本信息类
 */
public class LessonInfo implements Serializable {

    /**
     * These are public int codes 0 and 1. course_type is a plain int, so this class does not
     * restrict it to these two values.
     */
    public static final int COURSE_TYPE_INTERACTION = 0;//互动课
    public static final int COURSE_TYPE_TEACH = 1;//讲授课

    private CourseFiles courseFiles;//课程文件
    private int course_type;
    private String cover_img;
    /**
     * Time values here and in start_time and end_time are kept as strings and are never parsed or
     * compared by this class.
     */
    private String createtime;
    private String drawing_id;
    private String end_time;
    private String grade;//课程行政班
    /**
     * Declared as ArrayList, so setGrades copies its List argument into a new ArrayList.
     */
    private ArrayList<String> grades;
    private boolean high_quality;
    /**
     * Two identifiers coexist, an int id and a String lesson_id. Nothing here ties one to the
     * other.
     */
    private int id;
    private String introduction;//课程介绍
    private boolean isRecommend;
    private int length;
    /**
     * Holds another LessonInfo of the same type, so records can nest. toString skips this field,
     * so printing never walks the chain.
     */
    private LessonInfo lessonInfo;
    private String lesson_id;//课程id
    private String lessonaudio_url;
    private String lessonvedio_url;
    /**
     * Held by reference, unlike grades. setLessonvideo_id stores the caller's list itself.
     */
    private List<String> lessonvideo_id;//课程中的多个片段视频
    private String lessonvideocover_url;
    private String meeting_id;//白板房间
    private int member_count;
    private String name;//课程名称
    private String palettePath;
    private List<ReplyVideoFileBean> replay_file;
    /**
     * savePath and palettePath are plain path strings set by callers. No file is touched here.
     */
    private String savePath;
    private String schedule;
    private String start_time;
    private int status;
    /**
     * This is a double, unlike the other numeric fields, so fractional scores are kept.
     */
    private double student_score;
    private String subject;//课程所属学科
    private CacheTask task;
    private GuideTeacherInfo teacherbrief;//老师信息
    /**
     * A second int next to course_type. This class keeps the two apart and checks neither.
     */
    private int type;
    /**
     * watched_percent and watched_second are separate ints. Neither is computed from the other or
     * from length.
     */
    private int watched_percent;//课程观看的百分比
    private int watched_second;//课程观看时间

    /**
     * @获取课件文件
     */
    public CourseFiles getCourseFiles() {
        return courseFiles;
    }

    public void setCourseFiles(CourseFiles courseFiles) {
        this.courseFiles = courseFiles;
    }

    public int getCourse_type() {
        return course_type;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<String> getGrades() {
        return grades;
    }

    /**
     * Copies the argument, so later edits to the caller's list don't reach this object. A null
     * argument throws NullPointerException from the ArrayList copy constructor, so callers with no
     * grades must pass an empty list.
     */
    public void setGrades(List<String> grades) {
        this.grades = new ArrayList<>(grades);
    }

    public boolean isHigh_quality() {
        return high_quality;
    }

    public void setHigh_quality(boolean high_quality) {
        this.high_quality = high_quality;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * The getter and setter names drop the "is" prefix of the field isRecommend.
     */
    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    /**
     * Stored by reference with no copy, so the nested record stays shared with the caller.
     */
    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getLessonaudio_url() {
        return lessonaudio_url;
    }

    public void setLessonaudio_url(String lessonaudio_url) {
        this.lessonaudio_url = lessonaudio_url;
    }

    public String getLessonvedio_url() {
        return lessonvedio_url;
    }

    public void setLessonvedio_url(String lessonvedio_url) {
        this.lessonvedio_url = lessonvedio_url;
    }

    public List<String> getLessonvideo_id() {
        return lessonvideo_id;
    }

    public void setLessonvideo_id(List<String> lessonvideo_id) {
        this.lessonvideo_id = lessonvideo_id;
    }

    public String getLessonvideocover_url() {
        return lessonvideocover_url;
    }

    public void setLessonvideocover_url(String lessonvideocover_url) {
        this.lessonvideocover_url = lessonvideocover_url;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPalettePath() {
        return palettePath;
    }

    public void setPalettePath(String palettePath) {
        this.palettePath = palettePath;
    }

    public List<ReplyVideoFileBean> getReplay_file() {
        return replay_file;
    }

    /**
     * Stored by reference like lessonvideo_id, with no copy made.
     */
    public void setReplay_file(List<ReplyVideoFileBean> replay_file) {
        this.replay_file = replay_file;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getStudent_score() {
        return student_score;
    }

    public void setStudent_score(double student_score) {
        this.student_score = student_score;
    }

    /**
     * @获取课程所属学科
     */
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public CacheTask getTask() {
        return task;
    }

    public void setTask(CacheTask task) {
        this.task = task;
    }

    /**
     * @获取讲师信息
     */
    public GuideTeacherInfo getTeacherbrief() {
        return teacherbrief;
    }

    public void setTeacherbrief(GuideTeacherInfo teacherbrief) {
        this.teacherbrief = teacherbrief;
    }

    /**
     * @获取课程类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @获取观看百分比
     */
    public int getWatched_percent() {
        return watched_percent;
    }

    /**
     * Any int is accepted. Nothing here limits the value to 0 through 100.
     */
    public void setWatched_percent(int watched_percent) {
        this.watched_percent = watched_percent;
    }

    /**
     * @获取观看时长（秒）
     */
    public int getWatched_second() {
        return watched_second;
    }

    public void setWatched_second(int watched_second) {
        this.watched_second = watched_second;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, so null fields print as null. Strings are wrapped in
        // single quotes while numbers, lists and nested objects are not, for example id=7 and
        // name='Math'. teacherbrief and task print through their own toString. Nine fields are
        // left out: courseFiles, course_type, high_quality, isRecommend, lessonInfo, replay_file,
        // student_score, watched_percent and watched_second.
        return "LessonInfo{" +
                "createtime='" + createtime + '\'' +
                ", grade='" + grade + '\'' +
                ", id=" + id +
                ", introduction='" + introduction + '\'' +
                ", name='" + name + '\'' +
                ", schedule='" + schedule + '\'' +
                ", subject='" + subject + '\'' +
                ", status=" + status +
                ", drawing_id='" + drawing_id + '\'' +
                ", meeting_id='" + meeting_id + '\'' +
                ", teacherbrief=" + teacherbrief +
                ", savePath='" + savePath + '\'' +
                ", palettePath='" + palettePath + '\'' +
                ", lessonvideo_id=" + lessonvideo_id +
                ", lessonvedio_url='" + lessonvedio_url + '\'' +
                ", lessonvideocover_url='" + lessonvideocover_url + '\'' +
                ", length=" + length +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", lessonaudio_url='" + lessonaudio_url + '\'' +
                ", cover_img='" + cover_img + '\'' +
                ", lesson_id='" + lesson_id + '\'' +
                ", task=" + task +
                ", type=" + type +
                ", grades=" + grades +
                ", member_count=" + member_count +
                '}';
    }
}
