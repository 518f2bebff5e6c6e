// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): SDK log printer, writes to logcat.
package com.netease.neliveplayer.core.logupload.logging.printer;

import android.util.Log;

public class Logger2 {
    public static void log(String tag, String msg) { Log.i(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
