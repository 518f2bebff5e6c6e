// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the answer of a sign-in.
package com.nd.smartcan.accountclient.core;

import com.nd.smartcan.core.restful.ClientResource;

public class LoginResult {
    public static class LoginResultConverter implements ClientResource.Converter {
        @Override
        public Object convert(String json) { return ClientResource.GSON.fromJson(json, LoginResult.class); }
    }
}
