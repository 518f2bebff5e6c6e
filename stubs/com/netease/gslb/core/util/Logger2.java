// Stand-in for the NetEase GSLB SDK (not served by any registry): tagged logger, writes to logcat.
package com.netease.gslb.core.util;

import android.util.Log;

public class Logger2 {
    private final String tag;

    private Logger2(String tag) { this.tag = tag; }

    public static Logger2 create(String tag) { return new Logger2(tag); }

    public void debug(String msg) { Log.d(tag, msg); }
    public void info(String msg) { Log.i(tag, msg); }
    public void error(String msg) { Log.e(tag, msg); }
}
