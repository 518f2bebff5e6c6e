/*
 * Popup list of subject names built on PopRecycleAdapter with no added behaviour.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;

import java.util.List;

/**
 * 提问时的学科选择列表
 */
public class SubjectAdapter extends PopRecycleAdapter {
    public SubjectAdapter(Context context, List<String> subjects) {
        super(context, subjects, "subject");
    }
}
