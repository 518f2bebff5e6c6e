// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.thread.handler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class HandlerHolder {
    private static Handler dataProcess;

    public static synchronized Handler getDataProcessHandler(Context context) {
        if (dataProcess == null) {
            HandlerThread thread = new HandlerThread("NIM-data-process");
            thread.start();
            dataProcess = new Handler(thread.getLooper());
        }
        return dataProcess;
    }
}
