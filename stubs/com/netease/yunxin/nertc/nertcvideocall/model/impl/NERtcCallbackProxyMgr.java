// Stand-in for the NetEase NERTC call kit (not served by any registry): callbacks reach NERtcEx; no signalling.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.NERtcEx;

public class NERtcCallbackProxyMgr {
    private static final NERtcCallbackProxyMgr INSTANCE = new NERtcCallbackProxyMgr();

    public static NERtcCallbackProxyMgr getInstance() {
        return INSTANCE;
    }

    public void addCallback(NERtcCallbackExTemp callback) {
        NERtcEx.getInstance().addCallback(callback);
    }

    public void removeCallback(NERtcCallbackExTemp callback) {
        NERtcEx.getInstance().removeCallback(callback);
    }
}
