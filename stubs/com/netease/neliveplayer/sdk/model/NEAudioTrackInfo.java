// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): media info model (type only).
package com.netease.neliveplayer.sdk.model;

public class NEAudioTrackInfo {
}
