/*
 * Receives a URL together with its detailed QueryResult.
 */
package com.netease.gslb.core;

public interface ResultCallback {
    void onResult(String url, QueryResult result);
}
