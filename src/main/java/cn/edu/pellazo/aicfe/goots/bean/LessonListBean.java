/*
 * Extends BaseResult with a list of LessonInfo entries, stored and returned by reference with no
 * copying.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

public class LessonListBean extends BaseResult {
    private List<LessonInfo> lesson_list;

    /**
     * @课程列表信息对象
     */
    public List<LessonInfo> getLesson_list() {
        return lesson_list;
    }

    public void setLesson_list(List<LessonInfo> lesson_list) {
        this.lesson_list = lesson_list;
    }
}
