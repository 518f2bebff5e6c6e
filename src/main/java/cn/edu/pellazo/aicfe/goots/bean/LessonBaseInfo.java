/*
 * Extends BaseResult with a single LessonInfo, held by reference and returned as is by getLessons.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonBaseInfo extends BaseResult implements Serializable {

    private LessonInfo lessons;

    /**
     * @获取课程信息
     */
    public LessonInfo getLessons() {
        return lessons;
    }

    public void setLessons(LessonInfo lessons) {
        this.lessons = lessons;
    }
}
