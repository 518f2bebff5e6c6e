// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): SDK file paths under the process temp dir (the app cache dir on Android).
package com.netease.neliveplayer.common.storage;

import com.netease.neliveplayer.util.storage.StorageType;

import java.io.File;

public class StorageUtil {
    public static String getFilePath(String name, StorageType type) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "nelp/" + type.dir);
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
