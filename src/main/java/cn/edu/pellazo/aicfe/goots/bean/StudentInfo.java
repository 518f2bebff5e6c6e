/*
 * Holds a student's school, class, region, grade and status fields as deserialized by Gson. Fields
 * without @SerializedName rely on Gson's default, where the field name is the JSON key, which is
 * why several use underscores. Four fields use annotations to map snake_case keys to camelCase
 * fields. The static getEduPeriod maps a grade label to a period code on its own: nothing links it
 * to the stored eduPeriod field.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentInfo implements Serializable {

    @SerializedName("anchor")
    private String anchor;

    private String area_code;

    private String area_name;

    /**
     * No annotation, so under Gson's default naming the JSON key is exactly "available_courses".
     */
    private List<String> available_courses;

    @SerializedName("city")
    private String city;

    /**
     * Maps the snake_case key "class_students" onto a camelCase field; renaming the field leaves
     * the JSON key unchanged.
     */
    @SerializedName("class_students")
    private List<ClassStudentsBean> classStudents;

    private String class_id;

    private String class_name;

    /**
     * Holds whatever period value was deserialized or set; it is not computed from grade.
     */
    @SerializedName("edu_period")
    private String eduPeriod;

    @SerializedName("education_id")
    private String educationId;

    private String grade;

    @SerializedName("province")
    private String province;

    private String school_district_code;

    private String school_district_name;

    private String school_id;

    private String school_name;

    private String stage;

    @SerializedName("state")
    private String state;

    @SerializedName("student_status")
    private String student_status;

    /**
     * Like classStudents, the annotation binds the key "teaching_class" to a camelCase field.
     */
    @SerializedName("teaching_class")
    private List<String> teachingClass;

    /**
     * Matches the grade by exact, case-sensitive string: Chinese labels for grades one to six and
     * K1–K6 give "P1"; grades seven to nine, the three junior-middle labels and K7–K9 give "P2";
     * the three senior labels, grades ten to twelve and K10–K12 give "P3". For example, "K10"
     * gives "P3", while "k10" or a label with spaces gives "". A null grade throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static String getEduPeriod(String grade) {
        String period = "";
        switch (grade) {
            case "一年级":
            case "二年级":
            case "三年级":
            case "四年级":
            case "五年级":
            case "六年级":
            case "K1":
            case "K2":
            case "K3":
            case "K4":
            case "K5":
            case "K6":
                period = "P1";
                break;
            case "七年级":
            case "八年级":
            case "九年级":
            case "初一":
            case "初二":
            case "初三":
            case "K7":
            case "K8":
            case "K9":
                period = "P2";
                break;
            case "高一":
            case "高二":
            case "高三":
            case "十年级":
            case "十一年级":
            case "十二年级":
            case "K10":
            case "K11":
            case "K12":
                period = "P3";
                break;
        }
        return period;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public List<String> getAvailable_courses() {
        return available_courses;
    }

    public String getCity() {
        return city;
    }

    public List<ClassStudentsBean> getClassStudents() {
        return classStudents;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    /**
     * This instance getter returns the stored field and is separate from the static
     * getEduPeriod(String) overload.
     */
    public String getEduPeriod() {
        return eduPeriod;
    }

    public String getEducationId() {
        return educationId;
    }

    public String getGrade() {
        return grade;
    }

    public String getProvince() {
        return province;
    }

    public String getSchool_district_code() {
        return school_district_code;
    }

    public String getSchool_district_name() {
        return school_district_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStage() {
        return stage;
    }

    public String getState() {
        return state;
    }

    public String getStudent_status() {
        return student_status;
    }

    public List<String> getTeachingClass() {
        return teachingClass;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setAvailable_courses(List<String> available_courses) {
        this.available_courses = available_courses;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClassStudents(List<ClassStudentsBean> classStudents) {
        this.classStudents = classStudents;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    public void setEducationId(String educationId) {
        this.educationId = educationId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSchool_district_code(String school_district_code) {
        this.school_district_code = school_district_code;
    }

    public void setSchool_district_name(String school_district_name) {
        this.school_district_name = school_district_name;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStudent_status(String student_status) {
        this.student_status = student_status;
    }

    public void setTeachingClass(List<String> teachingClass) {
        this.teachingClass = teachingClass;
    }
}
