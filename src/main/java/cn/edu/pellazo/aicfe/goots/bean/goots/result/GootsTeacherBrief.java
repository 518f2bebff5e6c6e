/*
 * Describes a teacher as a mutable JavaBean; GootsLessonInfo uses it as its nested teacherbrief.
 * Every getter returns its field unchanged except getReal_name, which runs the stored value
 * through NameFormatter.format on each read. Setters store values without checks, and several
 * fields are typed as Object, so their content is whatever the caller supplied.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import cn.edu.pellazo.aicfe.goots.utils.NameFormatter;

import java.io.Serializable;

/**
 * It implements Serializable with no declared serialVersionUID, so the runtime derives one from
 * the fields and methods, and changing them breaks reading instances written before the change.
 * Default serialization writes the raw real_name field, not the formatted getter result. It throws
 * NotSerializableException if an Object-typed field such as qq or introduce holds a value that is
 * not Serializable.
 */
public class GootsTeacherBrief implements Serializable {
    private String area_code;
    private int audit_result;
    /**
     * auto_code is the only long field here; narrowing it to int would wrap any value outside the
     * int range.
     */
    private long auto_code;
    private String course;
    private String create_date;
    private String declare_date;
    private String education_id;
    /**
     * entry_date is Object while the other *_date fields are Strings, so it can hold any type and
     * callers must check it before treating it as a date.
     */
    private Object entry_date;
    private String first_apply_master_date;
    private String first_audit_pass_date;
    private String honorary_title;
    private String id;
    /**
     * introduce, qq and update_by are also Object, so their getters return whatever value the
     * setter was given, with no conversion.
     */
    private Object introduce;
    /**
     * This is an int, unlike the boolean del in GootsLessonInfo, so it is read through getIs_del,
     * and this class gives no meaning to any of its values.
     */
    private int is_del;
    private String knowledges;
    private String online_range;
    private String online_range_update_date;
    private String professional_title;
    private Object qq;
    /**
     * The name is stored exactly as passed to setReal_name; only the getter formats it.
     */
    private String real_name;
    private String school_district_code;
    private String school_id;
    private String school_name;
    private String session_id;
    private String sex;
    private int status;
    private int student_limit;
    private String subscribe_range;
    private String subscribe_range_update_date;
    private String teach_grade;
    private int teach_years;
    private String tenant_id;
    private Object update_by;
    private String update_date;

    public String getArea_code() {
        return area_code;
    }

    public int getAudit_result() {
        return audit_result;
    }

    public long getAuto_code() {
        return auto_code;
    }

    public String getCourse() {
        return course;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDeclare_date() {
        return declare_date;
    }

    public String getEducation_id() {
        return education_id;
    }

    public Object getEntry_date() {
        return entry_date;
    }

    public String getFirst_apply_master_date() {
        return first_apply_master_date;
    }

    public String getFirst_audit_pass_date() {
        return first_audit_pass_date;
    }

    public String getHonorary_title() {
        return honorary_title;
    }

    public String getId() {
        return id;
    }

    public Object getIntroduce() {
        return introduce;
    }

    public int getIs_del() {
        return is_del;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public String getOnline_range() {
        return online_range;
    }

    public String getOnline_range_update_date() {
        return online_range_update_date;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    public Object getQq() {
        return qq;
    }

    /**
     * Returns NameFormatter.format applied to the stored name on every call instead of the field
     * itself, so a value given to setReal_name may come back different. Copying a bean by feeding
     * getReal_name into setReal_name stores the formatted form. Until a name is set, the field's
     * null is passed to format as is.
     */
    public String getReal_name() {
        return NameFormatter.format(real_name);
    }

    public String getSchool_district_code() {
        return school_district_code;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public int getStudent_limit() {
        return student_limit;
    }

    public String getSubscribe_range() {
        return subscribe_range;
    }

    public String getSubscribe_range_update_date() {
        return subscribe_range_update_date;
    }

    public String getTeach_grade() {
        return teach_grade;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public Object getUpdate_by() {
        return update_by;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setAudit_result(int audit_result) {
        this.audit_result = audit_result;
    }

    public void setAuto_code(long auto_code) {
        this.auto_code = auto_code;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDeclare_date(String declare_date) {
        this.declare_date = declare_date;
    }

    public void setEducation_id(String education_id) {
        this.education_id = education_id;
    }

    public void setEntry_date(Object entry_date) {
        this.entry_date = entry_date;
    }

    public void setFirst_apply_master_date(String first_apply_master_date) {
        this.first_apply_master_date = first_apply_master_date;
    }

    public void setFirst_audit_pass_date(String first_audit_pass_date) {
        this.first_audit_pass_date = first_audit_pass_date;
    }

    public void setHonorary_title(String honorary_title) {
        this.honorary_title = honorary_title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduce(Object introduce) {
        this.introduce = introduce;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public void setOnline_range(String online_range) {
        this.online_range = online_range;
    }

    public void setOnline_range_update_date(String online_range_update_date) {
        this.online_range_update_date = online_range_update_date;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setQq(Object qq) {
        this.qq = qq;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setSchool_district_code(String school_district_code) {
        this.school_district_code = school_district_code;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudent_limit(int student_limit) {
        this.student_limit = student_limit;
    }

    public void setSubscribe_range(String subscribe_range) {
        this.subscribe_range = subscribe_range;
    }

    public void setSubscribe_range_update_date(String subscribe_range_update_date) {
        this.subscribe_range_update_date = subscribe_range_update_date;
    }

    public void setTeach_grade(String teach_grade) {
        this.teach_grade = teach_grade;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setUpdate_by(Object update_by) {
        this.update_by = update_by;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
