/*
 * Serializable record of one coaching session. It holds both sides' ids, names, sexes and avatars,
 * the subject and points covered, rating and status numbers, timing strings, and lists of image
 * URLs, messages and replay files. Nearly every accessor reads or writes its field directly. The
 * two name getters are the exception: they return the stored name passed through
 * NameFormatter.format. readComment is the only field with an initial value, 1, instead of the
 * Java default.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 辅导历史实体对象类
 */

public class CoachHistoryInfo implements Serializable {

    /**
     * The session id is an int, while the student and teacher ids are strings. It reads 0 until
     * set.
     */
    private int id;
    private String subject;
    private String student_id;
    private String student_name;
    private String school_name;
    private String student_sex;
    //是否有未读信息
    private boolean has_un_read;
    //未读信息数量
    private int un_read_count;
    private String teacher_id;
    private String teacher_name;
    private String teacher_area;
    private String teacher_sex;
    private String question_point;
    private String knowledge_point;
    private String lessonaudio_url;
    private String comment;
    /**
     * star, the two scores, student_attitude and difficulty are plain ints with no range check, so
     * any value passed to their setters is kept.
     */
    private int star;
    private int is_appointment;
    private int exception;
    /**
     * length is an int and tempLength is a separate String. Neither setter updates the other, so
     * reading one tells nothing about the other.
     */
    private int length;
    private String tempLength;
    private List<String> knowledge_list;
    private int conference_status;
    private String answer_time;
    private String calling_time;
    /**
     * endtime and end_time are distinct fields with their own accessors. A value set through one
     * is never seen through the other.
     */
    private String endtime;
    private String end_time;
    private int teacher_score;
    private String teacher_score_time;
    private int student_score;
    private int student_attitude;
    private int difficulty;
    //判断是否评价过辅导情况
    @SerializedName("read_comment")
    private int readComment = 1;
    private String drawing_id;
    /**
     * The four URL lists are stored separately, and nothing in this class keeps their lengths or
     * order in step with one another.
     */
    private List<String> paintimgsmallurl;
    private List<String> paintimgurl;
    private List<String> imgsmallurl;
    private List<String> imgurl;
    /**
     * Holds SimpleImageInfo objects rather than URL strings. Java serialization of this record
     * also writes each element of this list, of message and of replay_file, so those element types
     * must be serializable or writing fails.
     */
    private List<SimpleImageInfo> student_images;
    private List<MessageInfo> message;
    //视频回放地址
    private List<ReplyVideoFileBean> replay_file;
    //学生头像
    private String student_headsmall;
    //教师头像
    private String teacher_headsmall;

    public String getAnswer_time() {
        return answer_time;
    }

    public String getCalling_time() {
        return calling_time;
    }

    public String getComment() {
        return comment;
    }

    public int getConference_status() {
        return conference_status;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getException() {
        return exception;
    }

    public int getId() {
        return id;
    }

    public List<String> getImgsmallurl() {
        return imgsmallurl;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public int getIs_appointment() {
        return is_appointment;
    }

    public List<String> getKnowledge_list() {
        return knowledge_list;
    }

    public String getKnowledge_point() {
        return knowledge_point;
    }

    public int getLength() {
        return length;
    }

    public String getLessonaudio_url() {
        return lessonaudio_url;
    }

    public List<MessageInfo> getMessage() {
        return message;
    }

    public List<String> getPaintimgsmallurl() {
        return paintimgsmallurl;
    }

    public List<String> getPaintimgurl() {
        return paintimgurl;
    }

    public String getQuestion_point() {
        return question_point;
    }

    public int getReadComment() {
        return readComment;
    }

    public List<ReplyVideoFileBean> getReplay_file() {
        return replay_file;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getStar() {
        return star;
    }

    public int getStudent_attitude() {
        return student_attitude;
    }

    public String getStudent_headsmall() {
        return student_headsmall;
    }

    public String getStudent_id() {
        return student_id;
    }

    public List<SimpleImageInfo> getStudent_images() {
        return student_images;
    }

    /**
     * Returns NameFormatter.format(student_name) on every call instead of the raw field, so a name
     * set through setStudent_name can read back differently. Gson serializes the field directly,
     * so it still writes the raw name.
     */
    public String getStudent_name() {
        return NameFormatter.format(student_name);
    }

    public int getStudent_score() {
        return student_score;
    }

    public String getStudent_sex() {
        return student_sex;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher_area() {
        return teacher_area;
    }

    public String getTeacher_headsmall() {
        return teacher_headsmall;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    /**
     * Formats teacher_name on each read in the same way as getStudent_name, while setTeacher_name
     * stores the name unchanged.
     */
    public String getTeacher_name() {
        return NameFormatter.format(teacher_name);
    }

    public int getTeacher_score() {
        return teacher_score;
    }

    public String getTeacher_score_time() {
        return teacher_score_time;
    }

    public String getTeacher_sex() {
        return teacher_sex;
    }

    public String getTempLength() {
        return tempLength;
    }

    public int getUn_read_count() {
        return un_read_count;
    }

    /**
     * Reads only the stored flag, which is not derived from un_read_count. The two can disagree,
     * for example false with a count of 3, if they were set that way.
     */
    public boolean isHas_un_read() {
        return has_un_read;
    }

    public void setAnswer_time(String answer_time) {
        this.answer_time = answer_time;
    }

    public void setCalling_time(String calling_time) {
        this.calling_time = calling_time;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setException(int exception) {
        this.exception = exception;
    }

    public void setHas_un_read(boolean has_un_read) {
        this.has_un_read = has_un_read;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgsmallurl(List<String> imgsmallurl) {
        this.imgsmallurl = imgsmallurl;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getImgurl.
     * The other list setters behave the same way.
     */
    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public void setIs_appointment(int is_appointment) {
        this.is_appointment = is_appointment;
    }

    public void setKnowledge_list(List<String> knowledge_list) {
        this.knowledge_list = knowledge_list;
    }

    public void setKnowledge_point(String knowledge_point) {
        this.knowledge_point = knowledge_point;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLessonaudio_url(String lessonaudio_url) {
        this.lessonaudio_url = lessonaudio_url;
    }

    public void setMessage(List<MessageInfo> message) {
        this.message = message;
    }

    public void setPaintimgsmallurl(List<String> paintimgsmallurl) {
        this.paintimgsmallurl = paintimgsmallurl;
    }

    public void setPaintimgurl(List<String> paintimgurl) {
        this.paintimgurl = paintimgurl;
    }

    public void setQuestion_point(String question_point) {
        this.question_point = question_point;
    }

    public void setReadComment(int readComment) {
        this.readComment = readComment;
    }

    public void setReplay_file(List<ReplyVideoFileBean> replay_file) {
        this.replay_file = replay_file;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStudent_attitude(int student_attitude) {
        this.student_attitude = student_attitude;
    }

    public void setStudent_headsmall(String student_headsmall) {
        this.student_headsmall = student_headsmall;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_images(List<SimpleImageInfo> student_images) {
        this.student_images = student_images;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setStudent_score(int student_score) {
        this.student_score = student_score;
    }

    public void setStudent_sex(String student_sex) {
        this.student_sex = student_sex;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTeacher_area(String teacher_area) {
        this.teacher_area = teacher_area;
    }

    public void setTeacher_headsmall(String teacher_headsmall) {
        this.teacher_headsmall = teacher_headsmall;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setTeacher_score(int teacher_score) {
        this.teacher_score = teacher_score;
    }

    public void setTeacher_score_time(String teacher_score_time) {
        this.teacher_score_time = teacher_score_time;
    }

    public void setTeacher_sex(String teacher_sex) {
        this.teacher_sex = teacher_sex;
    }

    public void setTempLength(String tempLength) {
        this.tempLength = tempLength;
    }

    public void setUn_read_count(int un_read_count) {
        this.un_read_count = un_read_count;
    }
}
