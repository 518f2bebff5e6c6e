// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.Collections;

public class MsgService {
    /** in-process loopback: the message reaches the observers of received messages */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        NIMClient.getService(MsgServiceObserve.class).received.post(Collections.singletonList(message));
        return new InvocationFuture<>(200, null);
    }
}
