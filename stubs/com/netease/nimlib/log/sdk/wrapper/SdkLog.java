// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.log.sdk.wrapper;

import android.util.Log;

public class SdkLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
