// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): in-process account manager (current user, environment, sign-in ways, account proxy).
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.proxy.impl.UCManagerProxyImpl;

import java.util.HashMap;
import java.util.Map;

public class UCManager {
    private static final UCManager INSTANCE = new UCManager();
    private final Map<String, Login> logins = new HashMap<>();
    private CurrentUser currentUser;
    private UCEnv env = UCEnv.Product;
    private UCManagerProxyImpl proxy;

    public static UCManager getInstance() { return INSTANCE; }

    public CurrentUser getCurrentUser() { return currentUser; }

    public UCEnv getEnv() { return env; }

    public void setUCManagerProxy(UCManagerProxyImpl proxy) { this.proxy = proxy; }

    public void setLogin(String name, Login login) {
        if (login == null) logins.remove(name);
        else logins.put(name, login);
    }
}
