/*
 * Plain data holder for one user record. Flat account fields sit on the outer class, alongside a
 * list of RoleMaterial entries and one StudentInfo, which in turn carries a list of ClassStudents.
 * Every member is a field with a getter and setter, and nothing is validated, derived or cached,
 * so setters may be called in any order. Unset references read back as null, booleans as false and
 * ints as 0. The only logic is in getReal_name, which passes the stored name through
 * NameFormatter.format on each read. All nested types are static and Serializable, so the graph
 * can go through Java serialization provided the runtime List implementations are themselves
 * serializable.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable only declares intent. A List field is written by Java serialization only if the
 * concrete list placed in it is serializable, since the List interface itself is not. No field
 * carries a mapping annotation, so any field-name-based JSON mapper ties each snake_case field
 * name directly to its key, and renaming a field silently changes which key it reads.
 */
public class StudentBean implements Serializable {
    /**
     * bind_email and the int isbind_email below are two independent fields. No setter updates the
     * other, so code that reads one cannot assume the other agrees with it.
     */
    private boolean bind_email;
    private boolean bind_mobile;
    /**
     * This top-level education_id is a separate field from StudentInfo.education_id. Setting one
     * leaves the other unchanged.
     */
    private String education_id;
    /**
     * Typed as Object, so it holds whatever value was assigned, a String or any other type.
     * Callers must check the runtime type before casting, and must expect null when nothing was
     * set.
     */
    private Object email;
    private String id;
    /**
     * As a primitive int it starts at 0, so a missing value and an explicit 0 cannot be told
     * apart. The same holds for isbind_email, isbind_mobile, modify_count and user_tenant.
     */
    private int is_transfer_temp_school;
    private int isbind_email;
    private int isbind_mobile;
    private String login_name;
    /**
     * Same as email: an Object whose runtime type depends on what was stored, null until set.
     */
    private Object mobile;
    private int modify_count;
    private String nick_name;
    /**
     * Holds the name exactly as it was set. Formatting happens only in getReal_name, so this field
     * and the getter's result can differ.
     */
    private String real_name;
    /**
     * The single role string and the roles list are kept side by side with no link between them.
     * Updating one does not change the other.
     */
    private String role;
    /**
     * Stays null until set rather than defaulting to an empty list, so callers must null-check
     * before iterating. The same applies to roles and student_info.
     */
    private List<RoleMaterial> role_material;
    private List<String> roles;
    private String sex;
    private StudentInfo student_info;
    private int user_tenant;

    public String getEducation_id() {
        return education_id;
    }

    public Object getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public int getIs_transfer_temp_school() {
        return is_transfer_temp_school;
    }

    public int getIsbind_email() {
        return isbind_email;
    }

    public int getIsbind_mobile() {
        return isbind_mobile;
    }

    public String getLogin_name() {
        return login_name;
    }

    public Object getMobile() {
        return mobile;
    }

    public int getModify_count() {
        return modify_count;
    }

    public String getNick_name() {
        return nick_name;
    }

    /**
     * Returns NameFormatter.format(real_name), not the raw field, and recomputes it on every call.
     * A value passed to setReal_name may therefore not come back unchanged. Tools that read fields
     * directly see the unformatted name, while tools that go through getters see the formatted
     * one.
     */
    public String getReal_name() {
        return NameFormatter.format(real_name);
    }

    public String getRole() {
        return role;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are visible
     * through this bean. getRoles behaves the same way.
     */
    public List<RoleMaterial> getRole_material() {
        return role_material;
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

    public int getUser_tenant() {
        return user_tenant;
    }

    /**
     * Uses the "is" prefix for the boolean bind_email, so bean-style tools expose it as the
     * property bind_email, which is separate from the int property isbind_email.
     */
    public boolean isBind_email() {
        return bind_email;
    }

    public boolean isBind_mobile() {
        return bind_mobile;
    }

    public void setBind_email(boolean bind_email) {
        this.bind_email = bind_email;
    }

    public void setBind_mobile(boolean bind_mobile) {
        this.bind_mobile = bind_mobile;
    }

    public void setEducation_id(String education_id) {
        this.education_id = education_id;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_transfer_temp_school(int is_transfer_temp_school) {
        this.is_transfer_temp_school = is_transfer_temp_school;
    }

    public void setIsbind_email(int isbind_email) {
        this.isbind_email = isbind_email;
    }

    public void setIsbind_mobile(int isbind_mobile) {
        this.isbind_mobile = isbind_mobile;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setMobile(Object mobile) {
        this.mobile = mobile;
    }

    public void setModify_count(int modify_count) {
        this.modify_count = modify_count;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Stores the argument unchanged. Formatting is applied only later, when getReal_name reads it.
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRole_material(List<RoleMaterial> role_material) {
        this.role_material = role_material;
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

    public void setUser_tenant(int user_tenant) {
        this.user_tenant = user_tenant;
    }

    /**
     * Static nested class, so instances can be created without an enclosing StudentBean. Each
     * entry holds only String fields, paired as code-and-name values such as course/course_name
     * and edu_period/edu_period_name.
     */
    public static class RoleMaterial implements Serializable {
        private String course;
        private String course_name;
        private String edu_period;
        private String edu_period_name;
        /**
         * This role belongs to one RoleMaterial entry and is not linked to StudentBean.role or the
         * roles list.
         */
        private String role;
        private String textbook_id;
        private String textbook_name;
        private String title;

        public String getCourse() {
            return course;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getEdu_period() {
            return edu_period;
        }

        public String getEdu_period_name() {
            return edu_period_name;
        }

        public String getRole() {
            return role;
        }

        public String getTextbook_id() {
            return textbook_id;
        }

        public String getTextbook_name() {
            return textbook_name;
        }

        public String getTitle() {
            return title;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public void setEdu_period(String edu_period) {
            this.edu_period = edu_period;
        }

        public void setEdu_period_name(String edu_period_name) {
            this.edu_period_name = edu_period_name;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setTextbook_id(String textbook_id) {
            this.textbook_id = textbook_id;
        }

        public void setTextbook_name(String textbook_name) {
            this.textbook_name = textbook_name;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Static nested class with no reference back to its StudentBean. The same StudentInfo instance
     * could be attached to several beans through setStudent_info.
     */
    public static class StudentInfo implements Serializable {
        private String anchor;
        private String area_code;
        private String area_name;
        private String city;
        private String class_id;
        private String class_name;
        /**
         * The list of ClassStudents entries nested under this StudentInfo. It stays null until
         * set.
         */
        private List<ClassStudents> class_students;
        private String edu_period;
        /**
         * Independent of StudentBean.education_id. Nothing copies one into the other.
         */
        private String education_id;
        private String grade;
        private String province;
        private String school_district_code;
        private String school_district_name;
        private String school_id;
        private String school_name;
        private String state;
        private String student_status;
        /**
         * available_courses is typed as a list of strings, while teaching_class below uses a
         * wildcard element type. Code that reads teaching_class has to inspect each element's
         * runtime type before using it.
         */
        private List<String> available_courses;
        private List<?> teaching_class;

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

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public List<ClassStudents> getClass_students() {
            return class_students;
        }

        public String getEdu_period() {
            return edu_period;
        }

        public String getEducation_id() {
            return education_id;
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

        public String getState() {
            return state;
        }

        public String getStudent_status() {
            return student_status;
        }

        public List<?> getTeaching_class() {
            return teaching_class;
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

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public void setClass_students(List<ClassStudents> class_students) {
            this.class_students = class_students;
        }

        public void setEdu_period(String edu_period) {
            this.edu_period = edu_period;
        }

        public void setEducation_id(String education_id) {
            this.education_id = education_id;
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

        public void setState(String state) {
            this.state = state;
        }

        public void setStudent_status(String student_status) {
            this.student_status = student_status;
        }

        public void setTeaching_class(List<?> teaching_class) {
            this.teaching_class = teaching_class;
        }

        /**
         * Repeats StudentInfo's fields except state and class_students. Because it has no list of
         * its own, nesting stops at this level. As a static class, an entry holds no reference to
         * the StudentInfo whose list contains it.
         */
        public static class ClassStudents implements Serializable {
            private String anchor;
            private String area_code;
            private String area_name;
            private List<String> available_courses;
            private String city;
            private String class_id;
            private String class_name;
            private String edu_period;
            private String education_id;
            private String grade;
            private String province;
            private String school_district_code;
            private String school_district_name;
            private String school_id;
            private String school_name;
            private String student_status;
            /**
             * Wildcard element type, as in StudentInfo: the element type is not fixed here, so
             * readers must check elements at runtime.
             */
            private List<?> teaching_class;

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

            public String getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            public String getEdu_period() {
                return edu_period;
            }

            public String getEducation_id() {
                return education_id;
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

            public String getStudent_status() {
                return student_status;
            }

            public List<?> getTeaching_class() {
                return teaching_class;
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

            public void setClass_id(String class_id) {
                this.class_id = class_id;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setEdu_period(String edu_period) {
                this.edu_period = edu_period;
            }

            public void setEducation_id(String education_id) {
                this.education_id = education_id;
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

            public void setStudent_status(String student_status) {
                this.student_status = student_status;
            }

            public void setTeaching_class(List<?> teaching_class) {
                this.teaching_class = teaching_class;
            }
        }
    }
}
