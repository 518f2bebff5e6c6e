// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): access to organisation tree nodes.
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.core.OrgNode;

import java.util.List;
import java.util.Map;

public interface OrgNodeDao {
    List<OrgNode> search(Map<String, Object> params, boolean forcedRefresh);
}
