// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): what a UC session is for.
package com.nd.smartcan.accountclient.proxy;

public enum UCSessionType { REGISTER }
