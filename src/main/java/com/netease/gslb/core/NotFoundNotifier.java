/*
 * Posted when no entry list exists for a query; it reports the query's url with a null list.
 */
package com.netease.gslb.core;

public class NotFoundNotifier implements Runnable {
    public final QueryTask queryTask;

    public NotFoundNotifier(QueryTask queryTask) {
        this.queryTask = queryTask;
    }

    @Override
    public void run() {
        queryTask.callback.onResult(queryTask.url, null);
    }
}
