// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.event.model.Event;
import java.util.List;

public class EventSubscribeServiceObserver {
    final ObserverList<List<Event>> changed = new ObserverList<>();

    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        changed.observe(observer, register);
    }
}
