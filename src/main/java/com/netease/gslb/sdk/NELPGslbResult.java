/*
 * Public mutable holder for one GSLB result, filled by NELPGslb; priority and weight are copied
 * only by queryDetailResult and stay 0 in results from queryResult.
 */
package com.netease.gslb.sdk;

/**
 * GSLB结果的封装类
 */
public class NELPGslbResult {
    /**
     * 优化后的url
     */
    public String url = null;

    /**
     * 标识url的类型
     */
    public String cdnType = null;

    /**
     * url优先级
     */
    public int priority = 0;

    /**
     * 权重
     */
    public int weight = 0;

    public NELPGslbResult() {
    }

    @Override
    public String toString() {
        return "NELPGslbResult{" +
                "url='" + url + '\'' +
                ", cdnType='" + cdnType + '\'' +
                ", priority=" + priority +
                ", weight=" + weight +
                '}';
    }
}
