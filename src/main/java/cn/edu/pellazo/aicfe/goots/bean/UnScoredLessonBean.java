/*
 * Base result plus a list of lessons, null when absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 未评价的课程
 */
public class UnScoredLessonBean extends BaseResult {
    private List<LessonInfo> lessons;

    public List<LessonInfo> getLessons() {
        return lessons;
    }
}
