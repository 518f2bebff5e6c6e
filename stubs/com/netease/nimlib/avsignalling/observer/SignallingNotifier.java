// Stand-in for NetEase NIM SDK internals (not served by any registry), as the held avsignalling files use them.
package com.netease.nimlib.avsignalling.observer;

import com.netease.nimlib.log.sdk.wrapper.SdkLog;
import com.netease.nimlib.sdk.avsignalling.event.MemberUpdateEvent;

/** nothing in the app observes signalling member updates, so a notification is only logged */
public class SignallingNotifier {
    public static void notifyMemberUpdate(MemberUpdateEvent event) {
        SdkLog.info("SignallingNotifier", "notifyMemberUpdate");
    }
}
