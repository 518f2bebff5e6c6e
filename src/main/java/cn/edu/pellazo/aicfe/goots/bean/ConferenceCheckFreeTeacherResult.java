/*
 * Extends BaseResult with one boolean that stays false until set. Reading its code also updates
 * the stored server-time offset.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 是否有教师空闲
 */

public class ConferenceCheckFreeTeacherResult extends BaseResult {
    private boolean has_free_teacher;

    public boolean isHas_free_teacher() {
        return has_free_teacher;
    }

    public void setHas_free_teacher(boolean has_free_teacher) {
        this.has_free_teacher = has_free_teacher;
    }
}
