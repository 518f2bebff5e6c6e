// Stand-in for the NetEase GSLB SDK (not served by any registry): answer of NELPGslb.queryResult.
package com.netease.gslb.sdk;

import java.util.List;

public interface NELPGslbQueryResultListener {
    void onResult(String url, List<NELPGslbResult> results);
}
