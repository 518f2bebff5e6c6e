// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the signed-in user and its MAC token.
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.User;

public class CurrentUser {
    public static class MacToken {
        private String accessToken, macKey;

        public String getAccessToken() { return accessToken; }

        public String getMacKey() { return macKey; }
    }

    private User user;
    private MacToken macToken;

    public User getUser() { return user; }

    public MacToken getMacToken() { return macToken; }
}
