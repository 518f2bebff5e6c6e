// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a UC session (id and the key that encrypts its fields).
package com.nd.smartcan.accountclient.model;

public class SessionResult {
    private String sessionId, sessionKey;

    public String getSessionId() { return sessionId; }

    public String getSessionKey() { return sessionKey; }
}
