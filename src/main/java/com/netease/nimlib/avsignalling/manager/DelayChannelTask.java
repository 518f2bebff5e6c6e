/*
 * Runnable bound to one channel id. Each run sends a channel query request, then asks
 * ChannelManager to repost this same instance in 120 s, so the query repeats until the channel
 * leaves the cache.
 */
package com.netease.nimlib.avsignalling.manager;

import com.netease.nimlib.avsignalling.request.ChannelQueryRequest;
import com.netease.nimlib.biz.RequestSender;
import com.netease.nimlib.log.sdk.wrapper.SdkLog;

/**
 * description：延迟任务，由Handler调度执行
 */
public class DelayChannelTask implements Runnable {

    private String channelId;

    public DelayChannelTask(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void run() {
        // 查询房间信息
        ChannelQueryRequest request = new ChannelQueryRequest(channelId);
        RequestSender.getInstance().send(request);

        // 重新调度任务
        ChannelManager.getInstance().rescheduleExpiry(channelId, this);
        SdkLog.debug("DelayChannelTask", "run task , channelId = " + this.channelId);
    }
}
