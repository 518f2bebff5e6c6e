// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): buffer parameters (type only).
package com.netease.neliveplayer.core;

public class NEBufferParams {
}
