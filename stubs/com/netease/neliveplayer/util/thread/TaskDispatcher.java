// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): the handler manager under another name.
package com.netease.neliveplayer.util.thread;

import com.netease.neliveplayer.common.thread.HandlerManager;

public class TaskDispatcher extends HandlerManager {
}
