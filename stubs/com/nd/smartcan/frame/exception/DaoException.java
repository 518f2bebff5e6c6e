// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a failed data access.
package com.nd.smartcan.frame.exception;

import com.nd.smartcan.core.restful.ResourceException;

public class DaoException extends RuntimeException {
    private final int status;
    private final String extraErrorInfo;

    public DaoException(ResourceException cause) {
        super(cause.getMessage(), cause);
        status = cause.getStatus();
        extraErrorInfo = cause.getExtraErrorInfo();
    }

    public int getStatus() { return status; }

    public String getExtraErrorInfo() { return extraErrorInfo; }
}
