// Stand-in for the NetEase NIM SDK (not served by any registry): in-process IM cloud, callbacks answer on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import com.netease.nimlib.SdkGlobals;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.event.EventSubscribeService;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.team.TeamService;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static StatusCode status = StatusCode.UNLOGIN;

    static {
        services.put(AuthService.class, new AuthService());
        services.put(AuthServiceObserver.class, new AuthServiceObserver());
        services.put(MsgService.class, new MsgService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
        services.put(TeamService.class, new TeamService());
        services.put(EventSubscribeService.class, new EventSubscribeService());
        services.put(EventSubscribeServiceObserver.class, new EventSubscribeServiceObserver());
    }

    /**
     * The options argument is ignored in this stub, unlike the real SDK, which reads its settings
     * at init.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        SdkGlobals.setContext(context);
        if (info != null) getService(AuthService.class).login(info);
    }

    /**
     * Only the seven classes registered above give a service here; any other class gives null in
     * this stub, unlike the real SDK, which serves each of its service interfaces.
     */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public static StatusCode getStatus() {
        return status;
    }

    /** no notification bar in-process: nothing to switch */
    public static void toggleNotification(boolean on) {
    }

    /** Stand-in internal: the sign-in state kept by AuthService. */
    public static void setStatus(StatusCode code) {
        status = code;
    }
}
