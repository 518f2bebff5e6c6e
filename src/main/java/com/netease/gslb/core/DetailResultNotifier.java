/*
 * Runnable that delivers a finished detail query to its callback, passing the task's URL together
 * with the result it was constructed with.
 */
package com.netease.gslb.core;

public class DetailResultNotifier implements Runnable {
    public final DetailQueryTask detailQueryTask;
    public final QueryResult result;

    public DetailResultNotifier(final DetailQueryTask detailQueryTask, final QueryResult result) {
        this.detailQueryTask = detailQueryTask;
        this.result = result;
    }

    @Override
    public void run() {
        this.detailQueryTask.callback.onResult(this.detailQueryTask.url, result);
    }
}
