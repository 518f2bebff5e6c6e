// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): called before each REST request is sent.
package com.nd.smartcan.core.security;

public interface BeforeSendHandler {
    void handle(IRequestDelegate delegate);
}
