// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): where decryption keys are fetched.
package com.netease.neliveplayer.decryption;

public class KeyConfig {
    public String url, extra;

    public KeyConfig() {}

    public KeyConfig(String url, String extra) { this.url = url; this.extra = extra; }
}
