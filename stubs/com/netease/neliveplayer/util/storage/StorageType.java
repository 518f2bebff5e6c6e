// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): kinds of SDK files and their folder.
package com.netease.neliveplayer.util.storage;

public enum StorageType {
    TYPE_LOG("log");

    public final String dir;

    StorageType(String dir) { this.dir = dir; }
}
