/*
 * Sends account-service requests scoped to one virtual organization. Each override builds a
 * ClientResource, fills path arguments, query values or body fields, and issues a GET, POST or
 * PUT. Most URLs start with the "${UCVORGBaseUrl}virtual_organizations/{id}" prefix, while
 * setCurrentUser uses "${UCBaseUrl}". The organization id and name are read from the VORGManager
 * singleton on every call, so they must already be set. DAO failures come out either as a
 * ResourceException through convertException or as an AccountException. In the email methods and
 * userCheck, crypto exceptions are logged and the method returns without sending the request.
 */
package com.nd.android.smartcan.vorg.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.model.UserCheckResponse;
import com.nd.smartcan.accountclient.proxy.UCSessionType;
import com.nd.smartcan.accountclient.proxy.impl.UCManagerProxyImpl;
import com.nd.smartcan.accountclient.utils.DesUtil;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VorgAccountProxy extends UCManagerProxyImpl {
    @NonNull
    private ResourceException convertException(DaoException e) {
        Logger.w("UCManagerProxyImpl", "getResourceException:" + e.getMessage());
        ResourceException resourceException = new ResourceException(e.getStatus());
        resourceException.setExtraErrorInfo(e.getExtraErrorInfo());
        return resourceException;
    }

    /**
     * 获取虚拟组织地址
     */
    @NonNull
    private String getOrgUrl() {
        // The base placeholder stays unresolved in the string. Organization id 123 gives
        // "${UCVORGBaseUrl}virtual_organizations/123/", and the trailing slash lets callers append
        // relative paths such as "email/actions/register".
        return "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/";
    }

    @Override
    public void activeEmail(@NonNull String email, @NonNull String activeCode, @NonNull String opType) {
        try {
            // Every ${...} query placeholder named here is filled by one of the bindArgument calls
            // below, and all of them must be bound before get() runs.
            ClientResource clientResource = new ClientResource(getOrgUrl() + "email/actions/active?active_code=${active_code}&op_type=${op_type}&email=${email}");
            clientResource.bindArgument("email", email);
            clientResource.bindArgument("active_code", activeCode);
            clientResource.bindArgument("op_type", opType);
            // The response body is ignored; success means only that no exception was thrown.
            clientResource.get();
        } catch (DaoException e) {
            throw convertException(e);
        }
    }

    @Override
    public User registerUser(Map<String, Object> extension) {
        String mapJson = null;
        try {
            // The map is serialized before any network work, so a map that cannot become JSON
            // fails fast with IllegalArgumentException.
            mapJson = JsonUtils.map2jsonStr(extension);
        } catch (IOException e) {
            Logger.w("UCManagerProxyImpl", "registerUser:" + e.getMessage());
            throw new IllegalArgumentException(e);
        }
        try {
            // This is the same prefix as getOrgUrl but without the trailing slash, ending at
            // ".../users".
            String baseUrl = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/users";
            ClientResource clientResource = new ClientResource(baseUrl);
            // The whole JSON string becomes the request body instead of a set of named fields.
            clientResource.addField(mapJson);

            return clientResource.post(User.class);
        } catch (ResourceException e) {
            // ResourceException and DaoException both become an AccountException that carries the
            // server status and extra error info.
            Logger.w("UCManagerProxyImpl", "" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", "" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }

    }

    @Override
    public void registerUserByEmail(@NonNull String email, @NonNull String password, String orgName,
                                    @NonNull String sessionId, @NonNull String key, String identifyCode) {
        try {
            ClientResource clientResource = new ClientResource(getOrgUrl() + "email/actions/register");
            // The email and the password are both DES-encrypted with key. The password is first
            // passed through the inherited encrypt. session_id is sent in clear next to them.
            clientResource.addField("email", DesUtil.encrypt(key, email));
            clientResource.addField("password", DesUtil.encrypt(key, encrypt(password)));
            clientResource.addField("session_id", sessionId);
            clientResource.addField("org_name", orgName);
            // identify_code is optional and is left out when it is null or empty.
            if (!TextUtils.isEmpty(identifyCode)) {
                clientResource.addField("identify_code", identifyCode);
            }
            clientResource.post();
        } catch (
                InvalidKeyException |
                        NoSuchAlgorithmException |
                        BadPaddingException |
                        IllegalBlockSizeException |
                        InvalidKeySpecException |
                        NoSuchPaddingException e) {
            // On a crypto failure the request is never posted; the exception is logged and the
            // method returns normally.
            Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
        } catch (DaoException e) {
            throw convertException(e);
        }
    }

    @Override
    public boolean resetPassword(String mobile, String password, String mobileCode, String orgName)  {
        // orgName may be null, but the other three arguments are required.
        if (mobile == null || password == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }
        try {
            String baseUrl = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/users/password/actions/reset";
            ClientResource clientResource = new ClientResource(baseUrl);
            clientResource.addField("mobile", mobile);
            clientResource.addField("mobile_code", mobileCode);
            // The new password is salted and hashed through UCUtil only. There is no DES step and
            // no session here, unlike the email reset.
            clientResource.addField("new_password", UCUtil.encryptMD5WithSalt(password));
            if (!TextUtils.isEmpty(orgName)) {
                clientResource.addField("org_name", orgName);
            }
            clientResource.put();
            // true is returned only after put() completes. Every failure path throws, so this
            // method never returns false.
            return true;
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public void resetPasswordByEmail(@NonNull String email, @NonNull String password, @NonNull String activeCode,
                                     @NonNull String sessionId, @NonNull String key) {
        try {
            ClientResource clientResource = new ClientResource(getOrgUrl() + "email/password/actions/reset");
            // Only the password is DES-encrypted here; the email is sent in clear, unlike in
            // registerUserByEmail.
            clientResource.addField("email", email);
            clientResource.addField("new_password", DesUtil.encrypt(key, encrypt(password)));
            clientResource.addField("active_code", activeCode);
            clientResource.addField("session_id", sessionId);
            clientResource.put();
        } catch (
                InvalidKeyException |
                        NoSuchAlgorithmException |
                        BadPaddingException |
                        IllegalBlockSizeException |
                        InvalidKeySpecException |
                        NoSuchPaddingException e) {
            // A crypto failure is handled as in registration: logged, with no request sent.
            Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
        } catch (DaoException e) {
            throw convertException(e);
        }
    }

    @Override
    public void sendEmailByUserId(long userId, String sessionId, String appUri) {
        try {
            // The ${user_id} path placeholder is filled by the bindArgument call that follows.
            ClientResource clientResource = new ClientResource(getOrgUrl() + "users/${user_id}/email/actions/send");
            clientResource.bindArgument("user_id", userId);
            clientResource.addField("session_id", sessionId);
            // op_type and device_type are always sent as the constant string "1".
            clientResource.addField("op_type", "1");
            clientResource.addField("app_uri", appUri);
            clientResource.addField("device_type", "1");
            clientResource.post();
        } catch (DaoException e) {
            throw convertException(e);
        }
    }

    @Override
    public boolean sendSMSCodeToUser(String mobile, String orgName, SMSOpType type, String countryCode) {

        // mobile and type are required. orgName and countryCode are optional and are added only
        // when they are non-empty.
        if (mobile == null) {
            throw new IllegalArgumentException("mobile can not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type can not be null");
        }

        try {
            String host = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/smses";
            ClientResource clientResource = new ClientResource(host);
            clientResource.addField("mobile", mobile);
            if (!TextUtils.isEmpty(orgName)) {
                clientResource.addField("org_name", orgName);
            }
            if (!TextUtils.isEmpty(countryCode)) {
                clientResource.addField("country_code", countryCode);
            }
            // The enum's numeric id is sent, not its name.
            clientResource.addField("op_type", String.valueOf(type.id));

            clientResource.post();
            return true;
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public LoginResult setCurrentUser(long userId) {
        Logger.d("UCManagerProxyImpl", "切换当前用户, uid=" + userId + ",虚拟组织=" + VORGManager.getInstance().getVORGName());

        // This targets "${UCBaseUrl}", not the virtual-organization prefix. Nothing here is
        // caught, so exceptions from post reach the caller unchanged.
        ClientResource clientResource = new ClientResource("${UCBaseUrl}users/${user_id}/tokens");
        if(!TextUtils.isEmpty(VORGManager.getInstance().getVORGName()))
            clientResource.addField("org_name", VORGManager.getInstance().getVORGName());
        // userId is bound as a string here, whereas sendEmailByUserId binds the long directly.
        clientResource.bindArgument("user_id", String.valueOf(userId));

        // post到的是当前账号的UC服务
        return clientResource.post(LoginResult.class);
    }

    @Override
    public void updateMobile(long userId, String mobile, String mobileCode, String countryCode) {
        if (mobile == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }
        try {
            // userId is concatenated straight into the path instead of being bound. For example,
            // id 42 gives ".../users/42/mobile".
            String baseUrl = getOrgUrl() + "users/" + userId + "/mobile";
            ClientResource clientResource = new ClientResource(baseUrl);
            clientResource.addField("new_mobile", mobile);
            clientResource.addField("mobile_code", mobileCode);
            if (!TextUtils.isEmpty(countryCode)) {
                clientResource.addField("country_code", countryCode);
            }
            clientResource.put();
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", "updateMobile:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", "updateMobile:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public UserCheckResponse userCheck(@NonNull String loginName, String orgName) {
        // The register-type session supplies both the DES key and the session id. If no session is
        // returned, the request is skipped and the method returns null.
        SessionResult session = getSession(UCSessionType.REGISTER);
        if (session != null) {
            try {
                ClientResource clientResource = new ClientResource(getOrgUrl() + "users/actions/check");
                clientResource.addField("login_name", DesUtil.encrypt(session.getSessionKey(), loginName));
                if (!TextUtils.isEmpty(orgName)) {
                    clientResource.addField("org_name", orgName);
                }
                clientResource.addField("session_id", session.getSessionId());
                UserCheckResponse response = clientResource.post(UserCheckResponse.class);
                // The user id comes back DES-encrypted with the same session key. It is decrypted
                // in place only when present, so a null response or an empty id is returned as is.
                if (response != null && !TextUtils.isEmpty(response.getUserId())) {
                    response.setUserId(DesUtil.decrypt(session.getSessionKey(), response.getUserId()));
                }
                return response;
            } catch (
                    InvalidKeyException |
                            NoSuchAlgorithmException |
                            BadPaddingException |
                            IllegalBlockSizeException |
                            InvalidKeySpecException |
                            NoSuchPaddingException e) {
                // After a crypto failure control falls through to the final return null, the same
                // result as having no session.
                Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
            } catch (DaoException e) {
                throw convertException(e);
            }
        }
        return null;
    }

}
