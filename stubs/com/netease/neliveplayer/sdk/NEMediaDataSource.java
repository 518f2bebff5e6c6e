// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): a custom media data source (type only).
package com.netease.neliveplayer.sdk;

public interface NEMediaDataSource {
}
