/*
 * Reports a current member_count next to three separate maximums: for lectures, for lessons and
 * overall. The class only stores these ints and compares none of them, so any limit check happens
 * wherever the values are read.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * @直播间人数判定接口
 */

public class LessonMemberCountBean  extends BaseResult{

    /**
     * All four counts default to 0 when never set.
     */
    private int max_lecture_supported;
    private int max_lesson_supported;
    private int max_supported;
    private int member_count;

    public int getMax_lecture_supported() {
        return max_lecture_supported;
    }

    public int getMax_lesson_supported() {
        return max_lesson_supported;
    }

    public int getMax_supported() {
        return max_supported;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMax_lecture_supported(int max_lecture_supported) {
        this.max_lecture_supported = max_lecture_supported;
    }

    public void setMax_lesson_supported(int max_lesson_supported) {
        this.max_lesson_supported = max_lesson_supported;
    }

    public void setMax_supported(int max_supported) {
        this.max_supported = max_supported;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }
}
