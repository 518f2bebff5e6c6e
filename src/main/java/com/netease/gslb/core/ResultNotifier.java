/*
 * Runnable that hands a QueryTask's url and collected result list to that task's ListCallback;
 * QueryTask posts it to mainHandler.
 */
package com.netease.gslb.core;

import java.util.List;

/**
 * Callback notifier runnable
 */
public class ResultNotifier implements Runnable {
    public final QueryTask queryTask;

    public final List<GslbResult> results;

    public ResultNotifier(QueryTask queryTask, List<GslbResult> results) {
        this.queryTask = queryTask;
        this.results = results;
    }

    @Override
    public void run() {
        queryTask.callback.onResult(queryTask.url, results);
    }
}
