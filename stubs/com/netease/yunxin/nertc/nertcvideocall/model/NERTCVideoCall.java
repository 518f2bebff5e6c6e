// Stand-in for the NetEase NERTC call kit (not served by any registry): callbacks reach NERtcEx; no signalling.
package com.netease.yunxin.nertc.nertcvideocall.model;

public class NERTCVideoCall {
    private static final NERTCVideoCall INSTANCE = new NERTCVideoCall();

    public static NERTCVideoCall sharedInstance() {
        return INSTANCE;
    }

    /** the app joins RTC with its numeric account id as uid (LiveAudioManager), so the uid is that number; 0 if none */
    public long getRtcUidByAccId(String accId) {
        try {
            return Long.parseLong(accId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
