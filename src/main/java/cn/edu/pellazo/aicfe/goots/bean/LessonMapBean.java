/*
 * Extends BaseResult with one LessonMap, which in turn holds the lesson list and its page number.
 */
package cn.edu.pellazo.aicfe.goots.bean;

public class LessonMapBean extends BaseResult {
    private LessonMap lesson_map;

    /**
     * @分页信息对象
     */
    public LessonMap getLesson_map() {
        return lesson_map;
    }

    public void setLesson_map(LessonMap lesson_map) {
        this.lesson_map = lesson_map;
    }
}
