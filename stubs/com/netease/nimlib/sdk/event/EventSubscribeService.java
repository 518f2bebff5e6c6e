// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;
import java.util.ArrayList;
import java.util.List;

/** no publisher in-process publishes events, so subscriptions always succeed and never fire */
public class EventSubscribeService {
    /** answers the publishers that could not be subscribed */
    public InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        return new InvocationFuture<>(200, new ArrayList<>());
    }

    public InvocationFuture<Void> unSubscribeEvent(EventSubscribeRequest request) {
        return new InvocationFuture<>(200, null);
    }
}
