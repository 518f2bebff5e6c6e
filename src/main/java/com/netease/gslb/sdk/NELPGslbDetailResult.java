/*
 * Public value holder filled field by field by NELPGslb.queryDetailResult from a core QueryResult.
 * Every field is public and mutable, times are held as long values, and defaults of zero, false or
 * null apply until a field is assigned.
 */
package com.netease.gslb.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * GSLB结果的封装类,包含详情
 */
public class NELPGslbDetailResult {

    /**
     * 最终的结果
     */
    public List<NELPGslbResult> gslbResults;
    /**
     * 原始的url
     */
    public String originalUrl = null;
    /**
     * 请求gs的响应码
     */
    public int httpResponseCode = 0;
    /**
     * 任务被加入的时间
     */
    public long taskAddTime = 0;
    /**
     * 任务开始时间
     */
    public long taskStartTime = 0;
    /**
     * 任务结束时间
     */
    public long taskEndTime = 0;
    /**
     * http请求开始的时间
     */
    public long gslbHttpStartTime = 0;
    /**
     * http请求结束的时间
     */
    public long gslbHttpEndTime = 0;
    /**
     * url是否在本地排序过了
     */
    public boolean urlSorted = false;
    /**
     * url开始在本地排序时的时间
     */
    public long urlSortStartTime = 0;
    /**
     * url在本地排序结束时的时间
     */
    public long urlSortEndTime = 0;
    /**
     * 任务异常
     */
    public Exception exception = null;
    /**
     * GS服务器返回的数据
     */
    public JSONObject responseJson = null;

    public NELPGslbDetailResult() {
    }

    @Override
    public String toString() {
        // Prints only originalUrl and the result list; timing, response code, exception and JSON
        // fields are left out.
        return "NELPGslbDetailResult{" +
                "originalUrl='" + originalUrl + '\'' +
                ", gslbResults=" + gslbResults +
                '}';
    }
}
