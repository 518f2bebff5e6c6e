/*
 * Carries one user's profile as scalar fields, string lists and three nested Serializable types,
 * for the student's area, district, school and class and for weekly online periods. Values go in
 * through the setters and come back out through plain getters that return the stored field. The
 * one exception is the real name, which passes through NameFormatter on every read. Lists and
 * nested beans are handed over by reference in both directions, so the bean shares them with its
 * callers.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {

    private String area;

    /**
     * Primitive fields such as this one, id, the two status codes and teach_years default to zero,
     * so an unset value reads the same as a real zero.
     */
    private double avg_score;

    private int conference_status;

    private String course;

    private String createtime;

    private int guide_status;

    private int id;

    private String keep_alive_time;

    /**
     * Lists are stored and returned as given, and an unset list reads as null rather than empty,
     * so callers iterating it must check for null first.
     */
    private List<String> knowledges;

    private String last_login;

    private String login_name;

    private String nick_name;

    /**
     * 周在线时段
     */
    private List<OnlineRangeBean> online_range;

    /**
     * 总在线时长
     */
    private long online_totaltime;

    private String professional_title;

    private String real_name;

    private String role;

    private String school_id;

    private String school_name;

    private String sex;

    private StudentInfoBean student_info;

    private List<String> teach_grade;

    private int teach_years;

    private String user_id;

    private String yx_token;

    public String getArea() {
        return area;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public int getConference_status() {
        return conference_status;
    }

    public String getCourse() {
        return course;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getGuide_status() {
        return guide_status;
    }

    public int getId() {
        return id;
    }

    public String getKeep_alive_time() {
        return keep_alive_time;
    }

    public List<String> getKnowledges() {
        return knowledges;
    }

    public String getLast_login() {
        return last_login;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    /**
     * Each OnlineRangeBean in the list carries its own week number, and the list keeps whatever
     * order the setter or parser supplied, since nothing here sorts it or merges repeated weeks.
     */
    public List<OnlineRangeBean> getOnline_range() {
        return online_range;
    }

    public long getOnline_totaltime() {
        return online_totaltime;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    /**
     * Unlike every other getter, this one returns the stored name after NameFormatter.format, so
     * setReal_name(x) followed by getReal_name() need not return x. The raw field has no getter,
     * and it is passed to format even while it is still null.
     */
    public String getReal_name() {
        return NameFormatter.format(real_name);
    }

    public String getRole() {
        return role;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the nested bean itself, so changes made through it show up in this user without
     * calling setStudent_info.
     */
    public StudentInfoBean getStudent_info() {
        return student_info;
    }

    public List<String> getTeach_grade() {
        return teach_grade;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getYx_token() {
        return yx_token;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public void setConference_status(int conference_status) {
        this.conference_status = conference_status;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setGuide_status(int guide_status) {
        this.guide_status = guide_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeep_alive_time(String keep_alive_time) {
        this.keep_alive_time = keep_alive_time;
    }

    public void setKnowledges(List<String> knowledges) {
        this.knowledges = knowledges;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setOnline_range(List<OnlineRangeBean> online_range) {
        this.online_range = online_range;
    }

    public void setOnline_totaltime(long online_totaltime) {
        this.online_totaltime = online_totaltime;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudent_info(StudentInfoBean student_info) {
        this.student_info = student_info;
    }

    public void setTeach_grade(List<String> teach_grade) {
        this.teach_grade = teach_grade;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setYx_token(String yx_token) {
        this.yx_token = yx_token;
    }

    /**
     * Each nested type implements Serializable because serializing a UserBean also serializes the
     * objects it holds, and a non-serializable one would raise NotSerializableException. The
     * school fields here are separate from the user's own school_id and school_name, and no code
     * keeps the two pairs in step.
     */
    public static class StudentInfoBean implements Serializable {

        private String area_code;

        private String area_name;

        private String class_id;

        private String class_name;

        private String school_district_code;

        private String school_district_name;

        private String school_id;

        private String school_name;

        public String getArea_code() {
            return area_code;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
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

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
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
    }

    /**
     * One entry of the weekly online schedule, where week is a plain int with no range check here
     * and ranges lists the periods recorded for that week.
     */
    public static class OnlineRangeBean implements Serializable {

        private List<RangesBean> ranges;

        private int week;

        public List<RangesBean> getRanges() {
            return ranges;
        }

        public int getWeek() {
            return week;
        }

        public void setRanges(List<RangesBean> ranges) {
            this.ranges = ranges;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        /**
         * Holds one period as start and end strings that are never parsed here, so nothing checks
         * their format or that start comes before end.
         */
        public static class RangesBean implements Serializable {

            private String end;

            private String start;

            public String getEnd() {
                return end;
            }

            public String getStart() {
                return start;
            }

            public void setEnd(String end) {
                this.end = end;
            }

            public void setStart(String start) {
                this.start = start;
            }
        }
    }
}
