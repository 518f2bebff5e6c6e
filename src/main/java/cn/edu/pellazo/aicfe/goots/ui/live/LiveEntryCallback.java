/*
 * Receives the results of the live-entry checks: an error with a string resource id, or one of
 * four success signals that each pass the lesson.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

// 用于接收进入直播前置校验的结果回调
interface LiveEntryCallback {
        void onLessonReady(LessonInfo lessonInfo);
        void onError(int messageRes);
        void onTypeOneCourseReady(LessonInfo lessonInfo);
        void onLessonJoinable(LessonInfo lessonInfo);
        void onUnscoredLessonsFound(LessonInfo lessonInfo);
}
