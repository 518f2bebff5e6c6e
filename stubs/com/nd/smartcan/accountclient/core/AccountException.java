// Stand-in for the ND SmartCan sign-in SDK (not served by any registry).
package com.nd.smartcan.accountclient.core;

public class AccountException extends RuntimeException {
    private final int status;
    private final String extraErrorInfo;

    public AccountException(int status, String extraErrorInfo) {
        super("status " + status + (extraErrorInfo == null ? "" : ": " + extraErrorInfo));
        this.status = status;
        this.extraErrorInfo = extraErrorInfo;
    }
}
