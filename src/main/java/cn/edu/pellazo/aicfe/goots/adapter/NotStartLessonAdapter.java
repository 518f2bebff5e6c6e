/*
 * Sets up the shared course list adapter for lessons that have not started. The third super
 * argument gets a new empty list and the lessons go in the fourth; then not-start mode and the
 * list type are set.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 未开始课程列表：CourseListAdapter 的未开始模式
 */
public class NotStartLessonAdapter extends CourseListAdapter {

    public NotStartLessonAdapter(Context context, ItemClickListener listener, List<GootsNotStartLessonBean> lessons) {
        // Delegates to the four-argument form with a default list type of 204.
        this(context, listener, lessons, 204);
    }

    public NotStartLessonAdapter(Context context, ItemClickListener listener, List<GootsNotStartLessonBean> lessons, int listType) {
        super(context, listener, new ArrayList<>(), lessons);
        setNotStartMode(true);
        setListType(listType);
    }
}
