// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a way of signing in.
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.model.LoginOptions;

public interface Login {
    LoginResult login(String param, LoginOptions options);
}
