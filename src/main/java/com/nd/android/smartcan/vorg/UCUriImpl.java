/*
 * Supplies the user-center base URL scoped to the manager's virtual organization, resolving the
 * organization ID through VORGManager on each call.
 */
package com.nd.android.smartcan.vorg;

import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

class UCUriImpl implements MAFUri.UCUri {

    final VORGManager manager;

    UCUriImpl(VORGManager manager){
        this.manager = manager;
    }

    @Override
    public String getHttpConfigValueUcBaseUrl() {
        try {
            // The ${UCVORGBaseUrl} placeholder is left for later binding, and the first call may
            // need a network lookup of the ID.
            return "${UCVORGBaseUrl}virtual_organizations/" + manager.getVOrganizationId() + "/";
        } catch (DaoException e) {
            // Rethrown as ResourceException with the same status and extra error info.
            ResourceException resourceException = new ResourceException(e.getStatus());
            resourceException.setExtraErrorInfo(e.getExtraErrorInfo());
            throw resourceException;
        }
    }
}
