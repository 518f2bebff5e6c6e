// Stand-in for the NetEase NERTC SDK (not served by any registry): no audio device; join/leave answer through the callbacks.
package com.netease.lava.nertc.sdk.stats;

public class NERtcVideoSendStats {
}
