// Stand-in for the ND SmartCan sign-in SDK (not served by any registry).
package com.nd.smartcan.accountclient.model;

import com.nd.smartcan.accountclient.core.User;

import java.util.ArrayList;
import java.util.List;

public class UserList {
    private List<User> items = new ArrayList<>();

    public List<User> getItems() { return items; }
}
