/*
 * Popup list of course names built on PopRecycleAdapter, turning its item click into a
 * course-selection callback that receives the clicked position.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;

import java.util.List;

/**
 * 提问时可选学科列表
 */
public class CourseAdapter extends PopRecycleAdapter {
    public CourseAdapter(Context context, List<String> courses) {
        super(context, courses, "course");
    }

    public void setOnCourseSelectListener(OnCourseSelectListener listener) {
        setOnItemClickListener(listener::onCourseSelected);
    }

    public interface OnCourseSelectListener {
        void onCourseSelected(int position);
    }
}
