/*
 * Holds one special series record as plain fields: lesson counts, picture paths, course and
 * teacher name lists, time strings, integer flags, a display order and texts. Getters and setters
 * only store and return values, so any conversion, such as parsing a time string or testing a
 * flag, falls to the caller.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.List;

public class SpecialBean implements Serializable {

    /**
     * all_ended_lesson_count : 2
     * all_lesson_count : 10
     * app_pic : fdgd
     * app_poster_pic : fgdfg
     * course_set : ["math"]
     * create_time : 2017-08-17 14:26:16
     * creator : 8f523ac722454b59a0b50ed0a3ebd0e6
     * earliest_start_time : 2017-08-18 09:10
     * id : 32
     * is_de1 : 0
     * is_del : 0
     * is_show : 1
     * latest_start_time : 2017-10-17 14:25:00
     * pc_pic :
     * progress : 20
     * recommend_reason : fgdg
     * special_order : 1
     * special_synopsis : hgkjkghll
     * teacher_name_set : []
     * teacher_synopsis : gfdib
     * title : 俄的弗工大发个
     * type : 0
     * update_time : 2017-09-04 18:56:52
     */
    private int all_ended_lesson_count;
    /**
     * Progress is stored on its own and never derived from the two counts. The sample's 2 ended of
     * 10 lessons matches progress 20 only because 2 / 10 = 20%.
     */
    private int all_lesson_count;
    private String app_pic;
    private String app_poster_pic;
    private List<String> course_set;
    /**
     * All times are strings kept in the server's format. The sample mixes values with and without
     * seconds, so any parser must accept both.
     */
    private String create_time;
    private String creator;
    private String earliest_start_time;
    /**
     * An int here, unlike the string ids in the other beans, so it cannot be compared with them
     * directly.
     */
    private int id;
    /**
     * is_de1 (with the digit one) and is_del are separate keys in the sample, so each has its own
     * field, and neither is derived from the other.
     */
    private int is_de1;
    private int is_del;
    /**
     * Flags stay ints as sent, 0 or 1 in the sample. The bean offers no boolean view, so callers
     * compare the int themselves.
     */
    private int is_show;
    private String latest_start_time;
    private String pc_pic;
    private int progress;
    private String recommend_reason;
    /**
     * Stored only; the bean does not sort by it, so any ordering of a list of specials is done by
     * the caller.
     */
    private int special_order;
    private String special_synopsis;
    /**
     * Unless set, this and course_set stay null, so callers must handle both null and an empty
     * list such as the sample's [].
     */
    private List<String> teacher_name_set;
    private String teacher_synopsis;
    private String title;
    private int type;
    private String update_time;

    public int getAll_ended_lesson_count() {
        return all_ended_lesson_count;
    }

    public int getAll_lesson_count() {
        return all_lesson_count;
    }

    public String getApp_pic() {
        return app_pic;
    }

    public String getApp_poster_pic() {
        return app_poster_pic;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean.
     */
    public List<String> getCourse_set() {
        return course_set;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCreator() {
        return creator;
    }

    public String getEarliest_start_time() {
        return earliest_start_time;
    }

    public int getId() {
        return id;
    }

    public int getIs_de1() {
        return is_de1;
    }

    public int getIs_del() {
        return is_del;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getLatest_start_time() {
        return latest_start_time;
    }

    public String getPc_pic() {
        return pc_pic;
    }

    public int getProgress() {
        return progress;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public int getSpecial_order() {
        return special_order;
    }

    public String getSpecial_synopsis() {
        return special_synopsis;
    }

    public List<String> getTeacher_name_set() {
        return teacher_name_set;
    }

    public String getTeacher_synopsis() {
        return teacher_synopsis;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setAll_ended_lesson_count(int all_ended_lesson_count) {
        this.all_ended_lesson_count = all_ended_lesson_count;
    }

    public void setAll_lesson_count(int all_lesson_count) {
        this.all_lesson_count = all_lesson_count;
    }

    public void setApp_pic(String app_pic) {
        this.app_pic = app_pic;
    }

    public void setApp_poster_pic(String app_poster_pic) {
        this.app_poster_pic = app_poster_pic;
    }

    public void setCourse_set(List<String> course_set) {
        this.course_set = course_set;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEarliest_start_time(String earliest_start_time) {
        this.earliest_start_time = earliest_start_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_de1(int is_de1) {
        this.is_de1 = is_de1;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public void setLatest_start_time(String latest_start_time) {
        this.latest_start_time = latest_start_time;
    }

    public void setPc_pic(String pc_pic) {
        this.pc_pic = pc_pic;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    public void setSpecial_order(int special_order) {
        this.special_order = special_order;
    }

    public void setSpecial_synopsis(String special_synopsis) {
        this.special_synopsis = special_synopsis;
    }

    public void setTeacher_name_set(List<String> teacher_name_set) {
        this.teacher_name_set = teacher_name_set;
    }

    public void setTeacher_synopsis(String teacher_synopsis) {
        this.teacher_synopsis = teacher_synopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
