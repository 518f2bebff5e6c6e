/*
 * Holds the record for one video call between a student and a teacher: ids, call and answer times
 * as raw strings, an int status, both names and the student's avatar. Both name getters pass the
 * stored value through NameFormatter.format, so they return that method's result rather than the
 * field as it was set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

/**
 * 视频聊天对象类
 */

public class NewConferenceInfo {
    /**
     * 媒体连接信息ID
     */
    private int id;
    /**
     * 学生ID
     */
    private String student_id;
    /**
     * 教师ID
     */
    private String teacher_id;
    /**
     * 呼叫时间
     */
    private String calling_time;
    /**
     * 接听时间
     */
    private String answer_time;
    /**
     * 状态
     */
    private int conference_status;
    /**
     * 学生姓名
     */
    private String student_name;
    /**
     * 教师姓名
     */
    private String teacher_name;
    /**
     * 学生头像
     */
    private String student_headsmall;

    public String getAnswer_time() {
        return answer_time;
    }

    public String getCalling_time() {
        return calling_time;
    }

    /**
     * conference_status is a bare int with no named values defined in this class, and it reads 0
     * until set.
     */
    public int getConference_status() {
        return conference_status;
    }

    public int getId() {
        return id;
    }

    public String getStudent_headsmall() {
        return student_headsmall;
    }

    public String getStudent_id() {
        return student_id;
    }

    /**
     * Returns NameFormatter.format(student_name) rather than the raw field, so the value read back
     * may not equal the one passed to setStudent_name.
     */
    public String getStudent_name() {
        return NameFormatter.format(student_name);
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return NameFormatter.format(teacher_name);
    }

    public void setAnswer_time(String answer_time) {
        this.answer_time = answer_time;
    }

    public void setCalling_time(String calling_time) {
        this.calling_time = calling_time;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStudent_headsmall(String student_headsmall) {
        this.student_headsmall = student_headsmall;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    /**
     * Stores the name unformatted; it is formatted only when getTeacher_name is called.
     */
    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
