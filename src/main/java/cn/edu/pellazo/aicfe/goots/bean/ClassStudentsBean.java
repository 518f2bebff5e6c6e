/*
 * Gson-mapped record of a student's school placement, with area, city, province, school, period
 * and status strings plus two lists. Each @SerializedName ties a snake_case JSON key to a
 * camelCase field, and the accessors only read or replace those fields.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//查询班级的学生列表   班级包含的学生

public class ClassStudentsBean {

    /**
     * Gson matches the annotation string, not the Java field name. A field can be renamed freely,
     * but changing the string stops that key from being parsed into it.
     */
    @SerializedName("anchor")
    private String anchor;
    @SerializedName("area_code")
    private String areaCode;
    @SerializedName("area_name")
    private String areaName;
    @SerializedName("city")
    private String city;
    @SerializedName("edu_period")
    private String eduPeriod;
    @SerializedName("education_id")
    private String educationId;
    @SerializedName("province")
    private String province;
    @SerializedName("school_id")
    private String schoolId;
    @SerializedName("school_name")
    private String schoolName;
    @SerializedName("student_status")
    private String studentStatus;
    /**
     * The getter returns this stored list itself, not a copy, so changes a caller makes to it show
     * up in this object.
     */
    @SerializedName("available_courses")
    private List<String> availableCourses;
    /**
     * Declared as List<?>, so callers get elements typed only as Object and must check or cast
     * each one before use.
     */
    @SerializedName("teaching_class")
    private List<?> teachingClass;

    public String getAnchor() {
        return anchor;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<String> getAvailableCourses() {
        return availableCourses;
    }

    public String getCity() {
        return city;
    }

    public String getEduPeriod() {
        return eduPeriod;
    }

    public String getEducationId() {
        return educationId;
    }

    public String getProvince() {
        return province;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStudentStatus() {
        return studentStatus;
    }

    public List<?> getTeachingClass() {
        return teachingClass;
    }

    /**
     * Setters store the given value unchanged, null included; no field is validated or normalized
     * here.
     */
    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAvailableCourses(List<String> availableCourses) {
        this.availableCourses = availableCourses;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    public void setEducationId(String educationId) {
        this.educationId = educationId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setStudentStatus(String studentStatus) {
        this.studentStatus = studentStatus;
    }

    public void setTeachingClass(List<?> teachingClass) {
        this.teachingClass = teachingClass;
    }
}
