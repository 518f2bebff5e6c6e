/*
 * Pairs a list of LessonInfo entries with a page number. toString prints the list through each
 * entry's own toString.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

public class LessonMap {
    private List<LessonInfo> lesson_list;
    /**
     * A new instance reports page 1, not 0, until setPage changes it.
     */
    private int page = 1;

    public List<LessonInfo> getLesson_list() {
        return lesson_list;
    }

    public int getPage() {
        return page;
    }

    public void setLesson_list(List<LessonInfo> lesson_list) {
        this.lesson_list = lesson_list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String toString() {
        return "LessonMap{" +
                "lesson_list=" + lesson_list +
                ", page=" + page +
                '}';
    }
}
