/*
 * Logs in against the virtual organization. It resolves the organization ID through the
 * VORGManager singleton, posts the given parameter to that organization's tokens endpoint and
 * converts the reply into a LoginResult. Timeout and retry settings from the options are applied
 * only when they hold usable values, and otherwise the resource keeps its own.
 */
package com.nd.android.smartcan.vorg;

import com.nd.smartcan.accountclient.Login;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * @Description: VORG登录
 */
public class VORGLogin implements Login {

    private final static String TAG = "LoginImpl";

    /**
     * 登录
     *
     * @param param   登录时必要参数
     * @param options 登录时的配置项
     * @return 登录成功后的返回信息
     */
    @Override
    public LoginResult login(String param, LoginOptions options) {
        long vOrgId;
        try {
            // The first use may trigger a network lookup by name, and a DaoException from it is
            // rethrown as ResourceException with its status and extra info.
            vOrgId = VORGManager.getInstance().getVOrganizationId();
        } catch (DaoException e) {
            ResourceException resourceException = new ResourceException(e.getStatus());
            resourceException.setExtraErrorInfo(e.getExtraErrorInfo());
            throw resourceException;
        }

        ClientResource resource = new ClientResource("${UCVORGBaseUrl}virtual_organizations/" + vOrgId + "/tokens");
        resource.addField(param);

        if (options != null) {

            int connectionTimeout = options.getConnectionTimeout();
            int readTimeout = options.getReadTimeout();
            int retryAttempts = options.getRetryAttempts();
            int retryDelay = options.getRetryDelays();

            // Zero or negative timeouts and delays are skipped. Retry attempts are applied from 0
            // upward: for example, -1 leaves the resource's default while 0 is set.
            if (connectionTimeout > 0) {
                resource.setConnectionTimeout(connectionTimeout);
            }
            if (readTimeout > 0) {
                resource.setReadTimeout(readTimeout);
            }

            if (retryAttempts > -1) {
                resource.setRetryAttempts(retryAttempts);
            }

            if (retryDelay > 0) {
                resource.setRetryDelay(retryDelay);
            }
        }

        // The converter builds the LoginResult from the reply, so the cast holds for what post
        // returns here.
        java.lang.Object object = resource.post(new LoginResult.LoginResultConverter());
        return (LoginResult) object;

    }
}
