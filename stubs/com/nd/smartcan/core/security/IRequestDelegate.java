// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the request a before-send handler may change.
package com.nd.smartcan.core.security;

public interface IRequestDelegate {
    void setRequestHead(String name, String value);
}
