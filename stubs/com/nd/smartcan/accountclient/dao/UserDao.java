// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): access to users.
package com.nd.smartcan.accountclient.dao;

public interface UserDao {
}
