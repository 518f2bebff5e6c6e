// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): Base64 text form of a transfer key.
package com.netease.neliveplayer.decryption;

import android.util.Base64;

public class KeyCodec {
    public static byte[] toBytes(String text) { return Base64.decode(text, Base64.DEFAULT); }
}
