// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.event.model;

import java.util.List;

/** no publisher in-process publishes events (EventSubscribeService), so what a request names is not kept */
public class EventSubscribeRequest {
    public void setEventType(int eventType) {
    }

    public void setExpiry(long expiry) {
    }

    public void setSyncCurrentValue(boolean syncCurrentValue) {
    }

    public void setPublishers(List<String> publishers) {
    }
}
