/*
 * Runnable that reports a detail query with no result, calling the task's callback with its URL
 * and null.
 */
package com.netease.gslb.core;

public class DetailResultNullNotifier implements Runnable {
    public final DetailQueryTask detailQueryTask;

    public DetailResultNullNotifier(final DetailQueryTask detailQueryTask) {
        this.detailQueryTask = detailQueryTask;
    }

    @Override
    public void run() {
        this.detailQueryTask.callback.onResult(this.detailQueryTask.url, null);
    }
}
