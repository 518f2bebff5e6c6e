/*
 * Bundles the parameters that several signalling requests share. ChannelNotifyRequest and
 * ChannelPushRequest read the channel id, account id, custom info, channel ext and notify flag
 * from it, and only ChannelPushRequest reads pushConfig. The values are set once in the
 * constructor.
 */
package com.netease.nimlib.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;

/**
 * description：信令请求基础通用数据结构
 */
public class SignallingRequestInfo {
    private String channelId;
    private String accountId;
    private String customInfo;

    private String channelExt;
    /**
     * Both request classes send this as the integer 1 or 0.
     */
    private boolean needNotify;
    /**
     * Can be null; ChannelPushRequest then omits all of the push entries.
     */
    private SignallingPushConfig pushConfig;

    public SignallingRequestInfo(String channelId, String accountId, String customInfo, String channelExt, boolean needNotify, SignallingPushConfig pushConfig) {
        this.channelId = channelId;
        this.accountId = accountId;
        this.customInfo = customInfo;
        this.channelExt = channelExt;
        this.needNotify = needNotify;
        this.pushConfig = pushConfig;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getChannelExt() {
        return channelExt;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public SignallingPushConfig getPushConfig() {
        return pushConfig;
    }
}
