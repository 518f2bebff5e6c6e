// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the purpose of an SMS code.
package com.nd.smartcan.accountclient.core;

public class SMSOpType {
    public final int id;

    public SMSOpType(int id) { this.id = id; }
}
