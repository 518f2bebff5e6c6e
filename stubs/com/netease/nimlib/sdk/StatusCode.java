// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, LOGOUT, KICKOUT;

    public boolean wontAutoLogin() {
        // Only KICKOUT counts here; the NIM SDK also counts states this stub lacks.
        return this == KICKOUT;
    }
}
