// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private static Handler main;
    private final int code;
    private final T result;

    /** code 200 = success with result, any other = failure code */
    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(RequestCallback<T> callback) {
        if (callback != null) post(() -> {
            // Never calls onException, unlike the NIM SDK.
            if (code == 200) callback.onSuccess(result); else callback.onFailed(code);
        });
    }

    static synchronized void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }
}
