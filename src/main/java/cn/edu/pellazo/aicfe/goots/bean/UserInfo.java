/*
 * Holds a user account: identity and login names, timestamps kept as strings, push settings, a
 * single role plus a role list, and an optional nested StudentInfo. Every getter returns its field
 * unchanged except getReal_name, which passes the stored name through NameFormatter.format. As a
 * result, a value written with setReal_name can read back differently.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

    private int conference_status;

    /**
     * 创建时间
     */
    private String createtime;

    private String ico_url;

    private int id;

    private String jpushid;

    private String lastlogin;

    private String login_name;

    private String nick_name;

    private int push;

    private String real_name;

    private String role;

    /**
     * Kept separately from role; nothing in this class keeps the two consistent.
     */
    private List<String> roles;

    private String sex;

    /**
     * Nested profile; it stays null unless deserialization or setStudent_info fills it, so callers
     * must null-check it.
     */
    private StudentInfo student_info;

    private String updatetime;

    private String user_id;

    private String yx_token;

    public int getConference_status() {
        return conference_status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getIco_url() {
        return ico_url;
    }

    public int getId() {
        return id;
    }

    public String getJpushid() {
        return jpushid;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getPush() {
        return push;
    }

    /**
     * The raw real_name is passed through NameFormatter.format on every read. Serializers that
     * read the field directly, as Gson does, see the unformatted value instead.
     */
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

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getYx_token() {
        return yx_token;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJpushid(String jpushid) {
        this.jpushid = jpushid;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPush(int push) {
        this.push = push;
    }

    /**
     * Stores the name unchanged; formatting happens only in getReal_name.
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudent_info(StudentInfo student_info) {
        this.student_info = student_info;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setYx_token(String yx_token) {
        this.yx_token = yx_token;
    }

}
