/*
 * Implementation of SignallingEvent that holds five values passed to the constructor and returns
 * them unchanged from its getters. There are no setters, so the values stay as built, although the
 * ChannelBaseInfo is kept by reference and its own state depends on that object.
 */
package com.netease.nimlib.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.SignallingEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

/**
 * description：推送信息数据结构
 */
public class SignallingEventImpl implements SignallingEvent {
    /**
     * 房间基础信息
     */
    private ChannelBaseInfo channelBaseInfo;

    /**
     * 消息来源方
     */
    private String fromAccountId;

    /**
     * 自定义扩展
     */
    private String customInfo;

    /**
     * 事件类型
     */
    private SignallingEventType eventType;

    /**
     * 本次事件发送时间戳
     */
    private long time;


    /**
     * Assigns each argument directly with no null checks. time is stored as given, and this class
     * does not define its unit.
     */
    public SignallingEventImpl(ChannelBaseInfo channelBaseInfo, String fromAccountId, String customInfo, SignallingEventType eventType, long time) {
        this.channelBaseInfo = channelBaseInfo;
        this.fromAccountId = fromAccountId;
        this.customInfo = customInfo;
        this.eventType = eventType;
        this.time = time;
    }

    @Override
    public ChannelBaseInfo getChannelBaseInfo() {
        return channelBaseInfo;
    }

    @Override
    public String getCustomInfo() {
        return customInfo;
    }

    @Override
    public SignallingEventType getEventType() {
        return eventType;
    }

    @Override
    public String getFromAccountId() {
        return fromAccountId;
    }

    @Override
    public long getTime() {
        return time;
    }
}
