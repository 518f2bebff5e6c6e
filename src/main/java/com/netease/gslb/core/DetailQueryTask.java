/*
 * Looks up the lookup entry for one URL and network type, then returns its results and diagnostics
 * as a QueryResult. The URL is registered first if it is unknown, and a lookup is started when the
 * entry's state is 16. The task then waits up to 3 seconds under the entry's lock and copies its
 * results, response, exception and timing fields. The outcome, or a null notice when no entry list
 * exists, is posted to gslbManager's mainHandler, so the ResultCallback runs on that handler's
 * thread rather than on the worker running this task.
 */
package com.netease.gslb.core;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DetailQueryTask implements Runnable {
    public final GslbManager gslbManager;

    public final String url;

    public final ResultCallback callback;

    public final GslbManager.NetworkType networkType;

    public DetailQueryTask(GslbManager gslbManager, String url, ResultCallback callback,
                           GslbManager.NetworkType networkType) {
        this.gslbManager = gslbManager;
        this.url = url;
        this.callback = callback;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        final GslbManager.DataManager dataManager;
        //check if exists in pull urls
        synchronized (gslbManager.entriesByHost) {
            if (!gslbManager.containsPullUrl(url)) {
                //first query, add to pull url list
                gslbManager.addPullUrls(Collections.singletonList(url));
            }
            final List<GslbManager.DataManager> managerList = gslbManager.getPullUrls(url);
            if (managerList == null) {
                GslbManager.getLogger().info("queryDetailResult null list");
                gslbManager.mainHandler.post(new DetailResultNullNotifier(this));
                return;
            }
            // The list holds one entry per network type, indexed by NetworkType.getValue.
            dataManager = managerList.get(GslbManager.NetworkType.getValue(networkType));// get the right one
        }
        // Only an entry in state 16 gets a new lookup; in any other state the task just waits on
        // what the entry already has.
        if (dataManager.getState() == 16) {
            gslbManager.doGslb(dataManager, networkType);
        }

        final QueryResult queryResult = new QueryResult();

        // Holding the entry's lock keeps its results and timing fields consistent while they are
        // read, and the state returned by waitForState decides whether real results are used.
        dataManager.lock.lock();
        //wait up to 3 seconds
        int state = dataManager.waitForState(28, 3000L);
        queryResult.gslbResults = new LinkedList<GslbResult>();
        // Each stored result is cloned with this task's url; if the state is not 4 or nothing is
        // stored, the list holds a single GslbResult built from the url, so it is never empty.
        if (state == 4 && dataManager.gslbResults.size() > 0) {
            for (final GslbResult gslbResult : dataManager.gslbResults.values()) {
                queryResult.gslbResults.add(gslbManager.cloneWithUrl(url, gslbResult));
            }
        } else {
            queryResult.gslbResults.add(new GslbResult(url));
        }
        // These fields are copied whatever the state, so a lookup that failed or ran out of time
        // still reports its exception, response code and times as they stand.
        queryResult.originalUrl = url;
        queryResult.httpResponseCode = dataManager.responseCode;
        queryResult.taskAddTime = dataManager.addTime;
        queryResult.taskStartTime = dataManager.gslbStartTime;
        queryResult.taskEndTime = dataManager.gslbEndTime;
        queryResult.gslbHttpStartTime = dataManager.requestSentTime;
        queryResult.gslbHttpEndTime = dataManager.responseReceivedTime;
        queryResult.urlSorted = dataManager.delayTested;
        queryResult.urlSortStartTime = dataManager.delayProbeStartTime;
        queryResult.urlSortEndTime = dataManager.delayProbeEndTime;
        queryResult.exception = dataManager.exception;
        queryResult.responseJson = dataManager.response;
        GslbManager.getLogger().debug("queryDetailResult done:" + dataManager);
        dataManager.lock.unlock();

        // Posted only after unlock, so the callback never runs while this task holds the entry's
        // lock.
        gslbManager.mainHandler.post(new DetailResultNotifier(this, queryResult));
    }
}
