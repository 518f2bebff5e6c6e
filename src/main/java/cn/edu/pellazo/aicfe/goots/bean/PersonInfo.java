/*
 * User profile from the platform. Each getter returns its field as stored, except getReal_name,
 * which passes the stored name through NameFormatter on every call. teacher_info is typed Object,
 * so its shape is left to the caller. role holds one value, while roles holds a list.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * 平台用户信息
 */
public class PersonInfo implements Serializable {
    private String id;
    private String ico_url;
    private String login_name;
    private String nick_name;
    private String real_name;
    private String role;
    private List<String> roles;
    private String sex;
    private StudentInfo student_info;
    private Object teacher_info;

    public String getIco_url() {
        return ico_url;
    }

    public String getId() {
        return id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getReal_name() {
        return NameFormatter.format(real_name);
    }

    public String getRole() {
        return role;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSex() {
        return sex;
    }

    public StudentInfo getStudent_info() {
        return student_info;
    }

    public Object getTeacher_info() {
        return teacher_info;
    }
}
