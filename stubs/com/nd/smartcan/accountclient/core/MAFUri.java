// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the UC base url provider.
package com.nd.smartcan.accountclient.core;

public class MAFUri {
    public interface UCUri {
        String getHttpConfigValueUcBaseUrl();
    }

    private static UCUri ucUri;

    public static void setUcUri(UCUri uri) { ucUri = uri; }
}
