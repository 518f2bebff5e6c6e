// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): organisation tree nodes from the UC service, cached.
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgNodeCacheDao extends CacheDao<OrgNode> {
    private static final String NODE = "${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}";
    private static final String PAGE = "$offset=${__start}&$limit=${__count}";
    private ListDataLayer searchLayer;

    @Override
    protected String getResourceUri() { return null; }

    public long getSubNodeAmount(long orgId, long nodeId) { return all(NODE + "/childnodes?" + PAGE, orgId, nodeId).size(); }

    public long getUserAmount(long orgId, long nodeId) { return all(NODE + "/users?" + PAGE, orgId, nodeId).size(); }

    private List<OrgNode> all(String api, long orgId, long nodeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        params.put("__count", 1000);
        params.put("__page", 0);
        return list(newListDataLayer(newListDefine().withApi(api).withExpire(86400)), params, false);
    }

    public List<OrgNode> search(String nodeName, long orgId, long nodeId, int count, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("node_name", URLEncoder.encode(nodeName));
        params.put("org_id", orgId);
        params.put("node_id", nodeId);
        params.put("__count", count);
        params.put("__page", page);
        return search(params, false);
    }

    public List<OrgNode> search(Map<String, Object> params, boolean forcedRefresh) {
        if (searchLayer == null) searchLayer = newListDataLayer(newListDefine().withApi(NODE + "/actions/search?name=${node_name}&" + PAGE).withExpire(86400));
        return list(searchLayer, params, forcedRefresh);
    }
}
