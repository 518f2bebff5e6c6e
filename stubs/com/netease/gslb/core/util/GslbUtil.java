// Stand-in for the NetEase GSLB SDK (not served by any registry): module init.
package com.netease.gslb.core.util;

import android.content.Context;

public class GslbUtil {
    public static void init(Context context) { AppContextHolder.setContext(context); }
}
