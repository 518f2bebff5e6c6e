// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): timings of one GSLB request.
package com.netease.neliveplayer.internal.gslb;

public class GslbRequestInfo {
    public long userRequest, httpStart, httpEnd, localSortEnd;
    public boolean localSortEnable, resultDiffFromServer;
    public int httpStatusCode, errorCode;
    public String requestId;
}
