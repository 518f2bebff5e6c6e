/*
 * Resolves one URL for one network type and returns only the list of results to a ListCallback.
 * Under the entriesByHost lock it registers the URL if needed and picks the entry for the
 * requested network type. A lookup is started when the entry's state is 16, and the task waits up
 * to 3 seconds under the entry lock. The collected results are posted through mainHandler; when no
 * entry list exists, NotFoundNotifier reports a null list instead.
 */
package com.netease.gslb.core;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QueryTask implements Runnable {
    public final GslbManager gslbManager;

    public final String url;

    public final ListCallback callback;

    public final GslbManager.NetworkType networkType;

    public QueryTask(GslbManager gslbManager, String url, ListCallback callback, GslbManager.NetworkType networkType) {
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
                GslbManager.getLogger().info("queryResult null list");
                // A missing list is still reported to the caller, as a null result, rather than
                // being dropped.
                gslbManager.mainHandler.post(new NotFoundNotifier(this));
                return;
            }
            dataManager = managerList.get(GslbManager.NetworkType.getValue(networkType));
        }

        if (dataManager.getState() == 16) {
            gslbManager.doGslb(dataManager, networkType);
        }

        dataManager.lock.lock();
        //wait up to 3 seconds
        int state = dataManager.waitForState(28, 3000L);
        final List<GslbResult> results = new LinkedList<GslbResult>();
        // Results are cloned with this task's url; otherwise the list holds one GslbResult built
        // from the url, so callers get at least one entry.
        if (state == 4 && dataManager.gslbResults.size() > 0) {
            for (final GslbResult gslbResult : dataManager.gslbResults.values()) {
                results.add(gslbManager.cloneWithUrl(url, gslbResult));
            }
        } else {
            results.add(new GslbResult(url));
        }
        GslbManager.getLogger().info("queryResult done:" + dataManager);
        dataManager.lock.unlock();

        // Notification goes through mainHandler after the entry lock is released.
        gslbManager.mainHandler.post(new ResultNotifier(this, results));
    }
}
