// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): users of the UC service, cached.
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.dao.CacheDao;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCacheDao extends CacheDao<User> {
    private static final String PAGE = "$offset=${__start}&$limit=${__count}";

    @Override
    protected String getResourceUri() { return null; }

    public List<User> listAll(long orgId, int count, int page, boolean fromServer) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        return list("${UCBaseUrl}organizations/${org_id}/users?" + PAGE, params, count, page, fromServer);
    }

    public List<User> search(String userName, int count, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", URLEncoder.encode(userName));
        return list("${UCBaseUrl}users/actions/search?name=${user_name}&" + PAGE, params, count, page, false);
    }

    private List<User> list(String api, Map<String, Object> params, int count, int page, boolean fromServer) {
        params.put("__count", count);
        params.put("__page", page);
        return list(newListDataLayer(newListDefine().withApi(api).withExpire(86400)), params, fromServer);
    }
}
