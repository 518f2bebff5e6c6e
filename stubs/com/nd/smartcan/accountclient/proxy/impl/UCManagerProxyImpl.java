// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the account calls that an account proxy carries out.
package com.nd.smartcan.accountclient.proxy.impl;

import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.model.UserCheckResponse;
import com.nd.smartcan.accountclient.proxy.UCSessionType;
import com.nd.smartcan.core.restful.ClientResource;

import java.util.Map;

public abstract class UCManagerProxyImpl {
    protected String encrypt(String password) { return UCUtil.encryptMD5WithSalt(password); }

    protected SessionResult getSession(UCSessionType type) {
        ClientResource resource = new ClientResource("${UCBaseUrl}session");
        resource.addField("session_type", String.valueOf(type.ordinal()));
        return resource.post(SessionResult.class);
    }

    public abstract void activeEmail(String email, String activeCode, String opType);

    public abstract User registerUser(Map<String, Object> extension);

    public abstract void registerUserByEmail(String email, String password, String orgName, String sessionId, String key, String identifyCode);

    public abstract boolean resetPassword(String mobile, String password, String mobileCode, String orgName);

    public abstract void resetPasswordByEmail(String email, String password, String activeCode, String sessionId, String key);

    public abstract void sendEmailByUserId(long userId, String sessionId, String appUri);

    public abstract boolean sendSMSCodeToUser(String mobile, String orgName, SMSOpType type, String countryCode);

    public abstract LoginResult setCurrentUser(long userId);

    public abstract void updateMobile(long userId, String mobile, String mobileCode, String countryCode);

    public abstract UserCheckResponse userCheck(String loginName, String orgName);
}
