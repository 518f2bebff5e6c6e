// Stand-in for the NetEase GSLB SDK (not served by any registry): answer of NELPGslb.queryDetailResult.
package com.netease.gslb.sdk;

public interface NELPGslbQueryDetailResultListener {
    void onResult(String url, NELPGslbDetailResult result);
}
