// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): player state info (type only).
package com.netease.neliveplayer.player;

public class StateInfo {
}
