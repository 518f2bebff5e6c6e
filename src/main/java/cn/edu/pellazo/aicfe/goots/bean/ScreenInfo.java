/*
 * Filter state for a teacher search. Most groups are stored as a pair: a display value and a
 * matching code, such as grade with gradeCode, area with areaCode and honor with honorCode;
 * subject pairs with courseCode. school and sameSchool stand alone, and the title selection is a
 * list of names beside a single titleCode. getData maps a filter-panel group index to that group's
 * display value.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索老师的筛选条件：各项选中的显示值及对应的编码
 */
public class ScreenInfo implements Serializable {
    private String school;
    /**
     * A plain boolean, false until set.
     */
    private boolean sameSchool;
    private String grade;
    private String gradeCode;
    private String subject;
    private String courseCode;
    private String gender;
    private String genderCode;
    private String area;
    private String areaCode;
    /**
     * Held as a list, unlike every other display value here, which is a single string.
     */
    private List<String> title;
    private String titleCode;
    private String honor;
    private String honorCode;

    /**
     * 筛选面板第 position 组（年级、学科、性别、区域、职称、荣誉）的选中值
     */
    public String getData(int position) {
        // Positions 0 to 3 return grade, subject, gender and area, and 5 returns honor. Position 4
        // has no case, so like any unmatched index it returns null, even when titles are set.
        switch (position) {
            case 0:
                return grade;
            case 1:
                return subject;
            case 2:
                return gender;
            case 3:
                return area;
            case 5:
                return honor;
            default:
                return null;
        }
    }

    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getGender() {
        return gender;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getGrade() {
        return grade;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public String getHonor() {
        return honor;
    }

    public String getHonorCode() {
        return honorCode;
    }

    public boolean getSameSchool() {
        return sameSchool;
    }

    public String getSchool() {
        return school;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTitle() {
        return title;
    }

    public String getTitleCode() {
        return titleCode;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public void setHonorCode(String honorCode) {
        this.honorCode = honorCode;
    }

    public void setSameSchool(boolean sameSchool) {
        this.sameSchool = sameSchool;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }
}
