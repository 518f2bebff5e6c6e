// Stand-in for the NetEase GSLB SDK (not served by any registry): answer of a GSLB query.
package com.netease.gslb.core;

import java.util.List;

public interface ListCallback {
    void onResult(String url, List<GslbResult> results);
}
