/*
 * Reuses PopRecycleAdapter to list search history strings, passing the fixed tag "history" to the
 * parent constructor.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.tree;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.ui.fqa.PopRecycleAdapter;

import java.util.List;

/**
 * 问答搜索历史列表
 */
public class SearchHistoryAdapter extends PopRecycleAdapter {
    public SearchHistoryAdapter(Context context, List<String> history) {
        super(context, history, "history");
    }
}
