// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a failed REST request (HTTP status, 0 when no answer came).
package com.nd.smartcan.core.restful;

public class ResourceException extends RuntimeException {
    private final int status;
    private String extraErrorInfo;

    public ResourceException(int status) {
        super("status " + status);
        this.status = status;
    }

    public int getStatus() { return status; }

    public String getExtraErrorInfo() { return extraErrorInfo; }

    public void setExtraErrorInfo(String extraErrorInfo) { this.extraErrorInfo = extraErrorInfo; }

    @Override
    public String getMessage() { return super.getMessage() + (extraErrorInfo == null ? "" : ": " + extraErrorInfo); }
}
