// Stand-in for the ND SmartCan sign-in SDK (not served by any registry).
package com.nd.smartcan.accountclient.core;

public class Organization {
    private long orgId;

    public long getOrgId() { return orgId; }
}
