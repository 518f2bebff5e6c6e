/*
 * Short sender profile filled in through setters only; the class has no getters. Field names mix
 * snake_case and camelCase, with headImg beside grade_id and area_code, so code that relies on
 * them must use these exact spellings. type is an int that defaults to 0, while every other field
 * is a string that stays null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 随消息发送的本人简要信息
 */
public class SimpleUserInfo {
    private String id;
    private String name;
    private String sex;
    private String headImg;
    private String grade;
    private String grade_id;
    private String school;
    private String school_id;
    private String area_code;
    private String area_name;
    private String platform;
    private String drawing_id;
    private String im_type;
    private int type;

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIm_type(String im_type) {
        this.im_type = im_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType(int type) {
        this.type = type;
    }
}
