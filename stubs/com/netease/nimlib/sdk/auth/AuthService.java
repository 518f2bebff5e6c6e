// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    private int kickedClientType; // set only by a kick-out

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new InvocationFuture<>(302, null);
        }
        changeStatus(StatusCode.LOGINED);
        return new InvocationFuture<>(200, info);
    }

    public void logout() {
        changeStatus(StatusCode.LOGOUT);
    }

    /** Stand-in internal: the same account signs in on another client (type as getKickedClientType gives), this one is kicked out. */
    public void kickOut(int clientType) {
        kickedClientType = clientType;
        changeStatus(StatusCode.KICKOUT);
    }

    public int getKickedClientType() {
        return kickedClientType;
    }

    private void changeStatus(StatusCode code) {
        NIMClient.setStatus(code);
        NIMClient.getService(AuthServiceObserver.class).online.post(code);
    }
}
