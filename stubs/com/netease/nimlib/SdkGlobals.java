// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib;

import android.content.Context;

public class SdkGlobals {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
