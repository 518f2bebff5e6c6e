// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): debug records, written to logcat.
package com.netease.neliveplayer.logupload;

import android.util.Log;

public class DebugLogger {
    public static void record(String tag, String msg) { Log.d(tag, msg); }
}
