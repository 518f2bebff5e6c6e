/*
 * Text option list for filter dropdowns that uses PopRecycleAdapter's rows and click callback
 * unchanged.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;

import java.util.List;

/**
 * 问答中心学科、状态筛选下拉列表
 */
public class SubjectDownAdapter extends PopRecycleAdapter {
    public SubjectDownAdapter(Context context, List<String> items) {
        super(context, items, "filter");
    }
}
