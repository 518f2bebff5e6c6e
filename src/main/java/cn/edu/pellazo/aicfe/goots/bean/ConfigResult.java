/*
 * Holds a serializable configuration response: status and error fields, switches, prompt texts for
 * teachers and students, timing limits, area and grade lists for joining a class, and two polling
 * intervals. Nearly every accessor hands back the stored value unchanged. The two interval getters
 * are the exception: they scale seconds to milliseconds on read, so the object keeps the raw
 * seconds it was given while callers receive milliseconds. Nothing is validated here; ints start
 * at 0, and strings and lists stay null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The fields use snake_case and carry no annotations, so a reflective JSON mapper fills them only
 * from keys spelled exactly like these names.
 */
public class ConfigResult implements Serializable {
    private int alldown;
    private int service;
    /**
     * time is kept as the raw String it arrived as; no date parsing happens here.
     */
    private String time;
    private int login_access;                   //登录接入权限
    private int stu_login_access;
    private String tea_questionnaire;
    private String stu_questionnaire;
    private int lesson_single_time;
    private int conference_single_time;
    /**
     * The minimum version is a plain String, so any version comparison is left to the caller.
     */
    private String pc_min_ver;
    private String tea_non_service_message;                 //科目老师非服务时间提示语
    private String stu_non_service_message;
    private String tea_all_down_message;                    //科目老师全站关闭提示语
    private String stu_all_down_message;
    private String tea_ready_start_message;                  //科目老师直播室学生未来时间提示语
    private int code;
    private String error_msg;
    private int deny_same_school;               //是否限制非属地学校学生加入补习班课堂
    /**
     * Each of the four area and grade lists holds the reference given to its setter, and its
     * getter returns that same object, so edits made on either side show up on the other. A list
     * that was never set is null, not empty.
     */
    private List<String> valid_area_code;        //属地区域代码
    private List<String> allow_area_code;
    private int valid_same_school;               //属地同校能否加入
    private int deny_high_school;                //是否限制高中生加入补习班课堂
    private List<String> valid_grade;            //允许加入课堂的年级
    private List<String> deny_area_code;         //拒绝加入课堂的区域
    /**
     * Stored in seconds as received; it is only scaled when read through getRefresh_interval.
     */
    private int refresh_interval;                //下课评价自动拉取间隔(秒)
    private int hot_refresh_interval;            //预约热度自动刷新时间(秒)

    public int getAlldown() {
        return alldown;
    }

    public List<String> getAllow_area_code() {
        return allow_area_code;
    }

    public int getCode() {
        return code;
    }

    public int getConference_single_time() {
        return conference_single_time;
    }

    public List<String> getDeny_area_code() {
        return deny_area_code;
    }

    public int getDeny_high_school() {
        return deny_high_school;
    }

    public int getDeny_same_school() {
        return deny_same_school;
    }

    public String getError_msg() {
        return error_msg;
    }

    /**
     * Converts stored seconds to milliseconds only when the value is positive: a stored 15 comes
     * back as 15000, while 0 or a negative value comes back unchanged, so those read the same in
     * both units. The multiply is int arithmetic, so it holds only for stored values up to
     * 2147483.
     */
    public int getHot_refresh_interval() {
        return hot_refresh_interval > 0 ? hot_refresh_interval * 1000 : hot_refresh_interval;
    }

    public int getLesson_single_time() {
        return lesson_single_time;
    }

    public int getLogin_access() {
        return login_access;
    }

    public String getPc_min_ver() {
        return pc_min_ver;
    }

    /**
     * Follows the same rule as getHot_refresh_interval: a stored 60 is returned as 60000, and
     * values of 0 or below pass through untouched.
     */
    public int getRefresh_interval() {
        return refresh_interval > 0 ? refresh_interval * 1000 : refresh_interval;
    }

    public int getService() {
        return service;
    }

    public String getStu_all_down_message() {
        return stu_all_down_message;
    }

    public int getStu_login_access() {
        return stu_login_access;
    }

    public String getStu_non_service_message() {
        return stu_non_service_message;
    }

    public String getStu_questionnaire() {
        return stu_questionnaire;
    }

    public String getTea_all_down_message() {
        return tea_all_down_message;
    }

    public String getTea_non_service_message() {
        return tea_non_service_message;
    }

    public String getTea_questionnaire() {
        return tea_questionnaire;
    }

    public String getTea_ready_start_message() {
        return tea_ready_start_message;
    }

    public String getTime() {
        return time;
    }

    public List<String> getValid_area_code() {
        return valid_area_code;
    }

    public List<String> getValid_grade() {
        return valid_grade;
    }

    public int getValid_same_school() {
        return valid_same_school;
    }

    public void setAlldown(int alldown) {
        this.alldown = alldown;
    }

    public void setAllow_area_code(List<String> allow_area_code) {
        this.allow_area_code = allow_area_code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConference_single_time(int conference_single_time) {
        this.conference_single_time = conference_single_time;
    }

    public void setDeny_area_code(List<String> deny_area_code) {
        this.deny_area_code = deny_area_code;
    }

    public void setDeny_high_school(int deny_high_school) {
        this.deny_high_school = deny_high_school;
    }

    public void setDeny_same_school(int deny_same_school) {
        this.deny_same_school = deny_same_school;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Expects seconds; feeding a getHot_refresh_interval result back in here would multiply by
     * 1000 a second time.
     */
    public void setHot_refresh_interval(int hot_refresh_interval) {
        this.hot_refresh_interval = hot_refresh_interval;
    }

    public void setLesson_single_time(int lesson_single_time) {
        this.lesson_single_time = lesson_single_time;
    }

    public void setLogin_access(int login_access) {
        this.login_access = login_access;
    }

    public void setPc_min_ver(String pc_min_ver) {
        this.pc_min_ver = pc_min_ver;
    }

    /**
     * Takes seconds, not milliseconds: setting 30 and then calling the getter yields 30000, so
     * passing a getter result back in would scale it twice.
     */
    public void setRefresh_interval(int refresh_interval) {
        this.refresh_interval = refresh_interval;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void setStu_all_down_message(String stu_all_down_message) {
        this.stu_all_down_message = stu_all_down_message;
    }

    public void setStu_login_access(int stu_login_access) {
        this.stu_login_access = stu_login_access;
    }

    public void setStu_non_service_message(String stu_non_service_message) {
        this.stu_non_service_message = stu_non_service_message;
    }

    public void setStu_questionnaire(String stu_questionnaire) {
        this.stu_questionnaire = stu_questionnaire;
    }

    public void setTea_all_down_message(String tea_all_down_message) {
        this.tea_all_down_message = tea_all_down_message;
    }

    public void setTea_non_service_message(String tea_non_service_message) {
        this.tea_non_service_message = tea_non_service_message;
    }

    public void setTea_questionnaire(String tea_questionnaire) {
        this.tea_questionnaire = tea_questionnaire;
    }

    public void setTea_ready_start_message(String tea_ready_start_message) {
        this.tea_ready_start_message = tea_ready_start_message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValid_area_code(List<String> valid_area_code) {
        this.valid_area_code = valid_area_code;
    }

    public void setValid_grade(List<String> valid_grade) {
        this.valid_grade = valid_grade;
    }

    public void setValid_same_school(int valid_same_school) {
        this.valid_same_school = valid_same_school;
    }
}
