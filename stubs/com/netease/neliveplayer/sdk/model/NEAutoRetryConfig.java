// Stand-in for the NetEase NELivePlayer SDK (not served by any registry): auto-retry settings read by NELivePlayer.
package com.netease.neliveplayer.sdk.model;

public class NEAutoRetryConfig {
    public interface OnRetryListener { void onRetry(int what, int extra); }

    public int count;
    public long delayDefault;
    public long[] delayArray;
    public OnRetryListener retryListener;
}
