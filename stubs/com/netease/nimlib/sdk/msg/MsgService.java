// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.Collections;

public class MsgService {
    /** the message leaves for the other side; the sender's own observers of received messages do not see it */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // Always code 200 and nothing is sent, unlike the real SDK.
        return new InvocationFuture<>(200, null);
    }

    /** Stand-in internal: a message from the other side (a teacher, the team) arrives at the observers of received messages. */
    public void receiveMessage(IMMessage message) {
        NIMClient.getService(MsgServiceObserve.class).received.post(Collections.singletonList(message));
    }
}
