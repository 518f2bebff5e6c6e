/*
 * Adds a single int lesson count to the fields inherited from BaseResult; the count defaults to 0
 * when never set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class TeacherClosedCount extends BaseResult {

    /**
     * 结课课程数量
     */
    private int lesson_count;

    public int getLesson_count() {
        return lesson_count;
    }

    public void setLesson_count(int lesson_count) {
        this.lesson_count = lesson_count;
    }
}
