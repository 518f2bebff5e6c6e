// Stand-in for the ND SmartCan sign-in SDK (not served by any registry).
package com.nd.smartcan.accountclient.core;

import java.util.HashMap;
import java.util.Map;

public class User {
    private long userId;
    private boolean hasDetail;
    private Map<String, Object> realmExInfo = new HashMap<>();

    public User() {
    }

    public User(long userId) { this.userId = userId; }

    public long getUid() { return userId; }

    public void setHasDetail(boolean hasDetail) { this.hasDetail = hasDetail; }

    public Map<String, Object> getRealmExInfo() {
        if (realmExInfo == null) realmExInfo = new HashMap<>();
        return realmExInfo;
    }
}
