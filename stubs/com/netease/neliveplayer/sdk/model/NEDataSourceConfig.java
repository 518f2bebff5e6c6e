// Stand-in for the NetEase NELivePlayer SDK (not served by any registry): request headers for a data source.
package com.netease.neliveplayer.sdk.model;

import java.util.Map;

public class NEDataSourceConfig {
    public Map<String, String> headers;
}
