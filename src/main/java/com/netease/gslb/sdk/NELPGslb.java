/*
 * Static entry points for the GSLB module: every method forwards to the shared GslbManager
 * instance except init, which hands the Context to GslbUtil. The two query methods wrap the
 * caller's listener in a core callback. That callback converts core GslbResult and QueryResult
 * objects into the public NELPGslbResult and NELPGslbDetailResult types before calling the
 * listener. Configuration, pull-URL list, refresh, state and cancel calls pass their arguments
 * straight through.
 */
package com.netease.gslb.sdk;

import android.content.Context;

import com.netease.gslb.core.GslbManager;
import com.netease.gslb.core.GslbResult;
import com.netease.gslb.core.ListCallback;
import com.netease.gslb.core.QueryResult;
import com.netease.gslb.core.ResultCallback;
import com.netease.gslb.core.util.GslbUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * GSLB主类
 * 对外提供获取url的gslb信息(ip/cdn等),缓存管理等
 */
public class NELPGslb {
    /**
     * 设置请求GSLB服务器的URL
     * @param url
     */
    public static void setGslbRequestUrl(String url){
        GslbManager.getInstance().setGslbRequestUrl(url);
    }

    /**
     * 设置gslb处理的任务的结果的有效期。
     * @param validity 有效期
     */
    public static void setResultValidity(int validity) {
        GslbManager.getInstance().setResultValidity(validity);
    }

    /**
     * 查询url的结果,包含详细信息
     * @param url 原始url
     * @param listener 处理结果的回调
     * @return
     */
    public static Object queryDetailResult(String url, final NELPGslbQueryDetailResultListener listener) {
        // A detail result is built only when both the QueryResult and its list are non-null, so an
        // empty list still yields a detail result with an empty gslbResults. Each entry copies
        // url, cdnType, priority and weight, and the timing, response code, exception and raw JSON
        // fields follow. detailResult.originalUrl comes from the QueryResult, while the listener's
        // first argument comes from the callback. The listener is called without a null check, so
        // it must not be null.
        return GslbManager.getInstance().queryDetailResult(url, new ResultCallback() {
            @Override
            public void onResult(String originalUrl, QueryResult queryResult) {
                if (queryResult != null && queryResult.gslbResults != null) {
                    NELPGslbDetailResult detailResult = new NELPGslbDetailResult();
                    detailResult.gslbResults = new LinkedList<>();
                    for (GslbResult gslbResult : queryResult.gslbResults) {
                        NELPGslbResult result = new NELPGslbResult();
                        result.url = gslbResult.url;
                        result.cdnType = gslbResult.cdnType;
                        result.priority = gslbResult.priority;
                        result.weight = gslbResult.weight;
                        detailResult.gslbResults.add(result);
                    }
                    detailResult.originalUrl = queryResult.originalUrl;
                    detailResult.httpResponseCode = queryResult.httpResponseCode;
                    detailResult.taskAddTime = queryResult.taskAddTime;
                    detailResult.taskStartTime = queryResult.taskStartTime;
                    detailResult.taskEndTime = queryResult.taskEndTime;
                    detailResult.gslbHttpStartTime = queryResult.gslbHttpStartTime;
                    detailResult.gslbHttpEndTime = queryResult.gslbHttpEndTime;
                    detailResult.urlSorted = queryResult.urlSorted;
                    detailResult.urlSortStartTime = queryResult.urlSortStartTime;
                    detailResult.urlSortEndTime = queryResult.urlSortEndTime;
                    detailResult.exception = queryResult.exception;
                    detailResult.responseJson = queryResult.responseJson;
                    // The listener gets newly built objects, so changing them does not touch the
                    // core GslbResult instances.
                    listener.onResult(originalUrl, detailResult);
                } else {
                    // A null QueryResult or a null result list is reported as a null detail
                    // result.
                    listener.onResult(originalUrl, null);
                }
            }
        });
    }

    /**
     * 查询url
     * @param url 原始url
     * @param listener 处理结果的回调
     * @return
     */
    public static Object queryResult(String url, final NELPGslbQueryResultListener listener) {
        // Unlike queryDetailResult, an empty list is also reported as null. Only url and cdnType
        // are copied, so priority and weight in each NELPGslbResult stay at their default 0.
        return GslbManager.getInstance().queryResult(url, new ListCallback() {
            @Override
            public void onResult(String originalUrl, List<GslbResult> gslbResults) {
                if (gslbResults != null && !gslbResults.isEmpty()) {
                    // LinkedList keeps the order in which GslbManager delivered the results.
                    List<NELPGslbResult> results = new LinkedList<>();
                    for (GslbResult gslbResult : gslbResults) {
                        NELPGslbResult result = new NELPGslbResult();
                        result.url = gslbResult.url;
                        result.cdnType = gslbResult.cdnType;
                        results.add(result);
                    }
                    listener.onResult(originalUrl, results);
                }  else {
                    listener.onResult(originalUrl, null);
                }
            }
        });
    }

    /**
     * 取消指定的查询任务
     * @param requester
     */
    public static void cancelQuery(Object requester) {
        GslbManager.getInstance().cancelQuery(requester);
    }

    /**
     * 查看当前GS模块的状态.
     * @return
     */
    public static Map<String, NELPGslbState> queryState() {
        return GslbManager.getInstance().getStates();
    }

    /**
     * 刷新gslb结果
     */
    public static void refresh() {
        GslbManager.getInstance().refresh();
    }

    /**
     * 添加需要加速的url列表.
     * @param urls
     */
    public static void addPullUrls(final List<String> urls) {
        GslbManager.getInstance().addPullUrls(urls);
    }

    /**
     * 删除指定的加速的url列表.
     * @param urls
     */
    public static void removePullUrls(final List<String> urls) {
        GslbManager.getInstance().removePullUrls(urls);
    }

    /**
     * 删除所有的加速的url列表.
     */
    public static void removeAllPullUrls() {
        GslbManager.getInstance().removeAllPullUrls();
    }

    /**
     * 初始化GS模块
     * @param context 上下文
     */
    public static void init(Context context) {
        GslbUtil.init(context);
    }
}
