// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): one GSLB request and its result.
package com.netease.neliveplayer.internal.gslb;

public class GslbSession {
    public GslbRequestInfo requestInfo;
    public GslbResult result;
}
