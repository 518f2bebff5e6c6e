// Stand-in for the NetEase GSLB SDK (not served by any registry): a GSLB query's results with its timings.
package com.netease.gslb.core;

import org.json.JSONObject;

import java.util.List;

public class QueryResult {
    public List<GslbResult> gslbResults;
    public String originalUrl;
    public int httpResponseCode;
    public long taskAddTime, taskStartTime, taskEndTime, gslbHttpStartTime, gslbHttpEndTime, urlSortStartTime, urlSortEndTime;
    public boolean urlSorted;
    public Exception exception;
    public JSONObject responseJson;
}
