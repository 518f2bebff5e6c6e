// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.biz;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.log.sdk.wrapper.SdkLog;

/** no link to a NIM server in-process: a request is only logged */
public class RequestSender {
    private static final RequestSender INSTANCE = new RequestSender();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    public void send(Request request) {
        SdkLog.debug("RequestSender", "send " + request.getServiceType() + "/" + request.getCommandType());
    }
}
