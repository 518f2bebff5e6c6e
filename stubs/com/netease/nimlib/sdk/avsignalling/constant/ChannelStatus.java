// Stand-in for the NetEase NIM signalling model (not served by any registry), as the held avsignalling files use it.
package com.netease.nimlib.sdk.avsignalling.constant;

public enum ChannelStatus {
}
