// Stand-in for the ND SmartCan sign-in SDK (not served by any registry).
package com.nd.smartcan.accountclient.model;

public class UserCheckResponse {
    private String userId;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
}
