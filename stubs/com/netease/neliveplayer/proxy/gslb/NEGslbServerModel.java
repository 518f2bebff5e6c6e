// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): one server returned by GSLB.
package com.netease.neliveplayer.proxy.gslb;

public class NEGslbServerModel {
    public int priority;
    public long useTime;
    public String url, cdnType;
}
