// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): before-send handlers and the MAC signature of a request
// (HMAC-SHA256 over nonce, method, uri and host with the current user's MAC key).
package com.nd.smartcan.core.security;

import android.util.Base64;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityDelegate {
    private static final SecurityDelegate INSTANCE = new SecurityDelegate();
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "PATCH"};
    private final List<BeforeSendHandler> handlers = new CopyOnWriteArrayList<>();

    public static SecurityDelegate getInstance() { return INSTANCE; }

    public void addBeforeSendHandler(BeforeSendHandler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public void beforeSend(IRequestDelegate delegate) {
        for (BeforeSendHandler handler : handlers) handler.handle(delegate);
    }

    public String calculateMACContent(int method, String host, String uri, boolean https) {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        if (user == null || user.getMacToken() == null) throw new IllegalStateException("no signed-in user");
        String nonce = System.currentTimeMillis() + ":" + Integer.toHexString(new SecureRandom().nextInt());
        String text = nonce + "\n" + METHODS[method] + "\n" + uri + "\n" + host + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(user.getMacToken().getMacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return String.format("{\"nonce\":\"%s\",\"mac\":\"%s\"}", nonce, sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
