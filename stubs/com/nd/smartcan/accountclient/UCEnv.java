// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the service environments.
package com.nd.smartcan.accountclient;

public enum UCEnv { Development, Test, QA, PreProduct, PartyHome, Product }
