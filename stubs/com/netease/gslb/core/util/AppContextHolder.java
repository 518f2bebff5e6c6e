// Stand-in for the NetEase GSLB SDK (not served by any registry): holds the application context.
package com.netease.gslb.core.util;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public static Context getContext() { return context; }

    static void setContext(Context c) { context = c.getApplicationContext(); }
}
