// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): answer of a key request.
package com.netease.neliveplayer.decryption;

public interface KeyCallback {
    void onResult(int status, byte[] key);
}
