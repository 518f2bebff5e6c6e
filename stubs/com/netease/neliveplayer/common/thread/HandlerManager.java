// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): one named background thread per handler name.
package com.netease.neliveplayer.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();
    private final Map<String, Handler> handlers = new HashMap<>();

    public static HandlerManager getInstance() { return INSTANCE; }

    public synchronized Handler getHandler(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handlers.put(name, handler = new Handler(thread.getLooper()));
        }
        return handler;
    }
}
