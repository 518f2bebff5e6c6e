// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): name of the day's SDK log file.
package com.netease.neliveplayer.core.logupload.logging.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {
    public static String getCurrentFileName() {
        return "nelp_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
    }
}
