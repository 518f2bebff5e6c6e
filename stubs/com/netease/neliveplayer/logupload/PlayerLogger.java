// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): keeps the player log folder and listener.
package com.netease.neliveplayer.logupload;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.File;

public class PlayerLogger {
    static String logDir;
    static NELivePlayer.OnLogListener logListener;

    public static void init(String logDir, String productId, String channel, String bizType, boolean printToConsole) {
        PlayerLogger.logDir = logDir;
        if (logDir != null) new File(logDir).mkdirs();
    }

    public static void setLogListener(NELivePlayer.OnLogListener listener) { logListener = listener; }
}
