// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): a node of an organisation tree.
package com.nd.smartcan.accountclient.core;

public class OrgNode {
}
