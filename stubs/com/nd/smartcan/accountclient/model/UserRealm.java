// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a user's extra data under a realm.
package com.nd.smartcan.accountclient.model;

import java.util.Map;

public class UserRealm {
    private Map<String, Object> realmExInfo;

    public Map<String, Object> getRealmExInfo() { return realmExInfo; }
}
