// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): request settings of a sign-in.
package com.nd.smartcan.accountclient.model;

public class LoginOptions {
    private int connectionTimeout, readTimeout, retryAttempts = -1, retryDelays;

    public int getConnectionTimeout() { return connectionTimeout; }

    public int getReadTimeout() { return readTimeout; }

    public int getRetryAttempts() { return retryAttempts; }

    public int getRetryDelays() { return retryDelays; }
}
