// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): result of one GSLB request.
package com.netease.neliveplayer.internal.gslb;

import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;

import java.util.ArrayList;
import java.util.List;

public class GslbResult {
    public boolean success;
    public List<NEGslbServerModel> servers = new ArrayList<>();
}
