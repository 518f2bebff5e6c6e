/*
 * Request parameters with setters only. current_time is a long that stays 0 if never set, and the
 * two ids stay null.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 验证预约的请求参数
 */
public class VerifyParams {
    private String teacher_id;
    private String student_id;
    private long current_time;

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }
}
