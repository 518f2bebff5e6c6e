// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): the parameters of one key request.
package com.netease.neliveplayer.decryption;

public class KeyRequest {
    public String transferToken, accid, appKey, token;
}
