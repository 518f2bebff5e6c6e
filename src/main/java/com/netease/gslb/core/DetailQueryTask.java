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
        synchronized (gslbManager.getPullUrlMap()) {
            if (!gslbManager.containsPullUrl(url)) {
                //first query, add to pull url list
                gslbManager.addPullUrls(Collections.singletonList(url));
            }
            final List<GslbManager.DataManager> managerList = gslbManager.getPullUrls(url);
            if (managerList == null) {
                GslbManager.getLogger().info("queryDetailResult null list");
                gslbManager.getMainHandler().post(new DetailResultNullNotifier(this));
                return;
            }
            dataManager = managerList.get(GslbManager.NetworkType.getValue(networkType));// get the right one
        }
        if (dataManager.getState() == 16) {
            gslbManager.doGslb(dataManager, networkType);
        }

        final QueryResult queryResult = new QueryResult();

        dataManager.getLock().lock();
        //wait up to 3 seconds
        int state = dataManager.waitForState(28, 3000L);
        queryResult.results = new LinkedList<GslbResult>();
        if (state == 4 && dataManager.getGslbResults().size() > 0) {
            for (final GslbResult gslbResult : dataManager.getGslbResults().values()) {
                queryResult.results.add(gslbManager.cloneWithUrl(url, gslbResult));
            }
        } else {
            queryResult.results.add(new GslbResult(url));
        }
        queryResult.url = url;
        queryResult.c = dataManager.k;
        queryResult.d = dataManager.f;
        queryResult.e = dataManager.g;
        queryResult.f = dataManager.h;
        queryResult.g = dataManager.i;
        queryResult.h = dataManager.j;
        queryResult.i = dataManager.l;
        queryResult.j = dataManager.m;
        queryResult.k = dataManager.n;
        queryResult.l = dataManager.o;
        queryResult.m = dataManager.p;
        GslbManager.getLogger().debug("queryDetailResult done:" + dataManager);
        dataManager.getLock().unlock();

        gslbManager.getMainHandler().post(new DetailResultNotifier(this, queryResult));
    }
}
