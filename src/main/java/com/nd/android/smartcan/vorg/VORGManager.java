/*
 * Holds process-wide virtual-organization state behind a lazily created singleton: the
 * organization name, a lazily resolved organization ID, and a request hook that tags outgoing
 * requests with that name. initVORGManager binds the environment's base URL, swaps in the
 * cache-backed DAO factory and the account proxy, installs a URI provider and registers the header
 * hook. The name-based overload feeds the ID overload, and the deprecated overloads drop the uid
 * and forward. Lookup methods each build a fresh cache object and delegate to it, while
 * getVOrganizationId and validToken call the server directly.
 */
package com.nd.android.smartcan.vorg;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.smartcan.vorg.account.VorgAccountProxy;
import com.nd.android.smartcan.vorg.cache.CacheDaoFactory;
import com.nd.android.smartcan.vorg.cache.OrgNodeCache;
import com.nd.android.smartcan.vorg.cache.OrganizationCache;
import com.nd.android.smartcan.vorg.cache.UserCache;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.BeforeSendHandler;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

import org.json.JSONObject;

/**
 * 虚拟组织管理器
 */
public final class VORGManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile VORGManager instance;

    /**
     * Any negative value means not yet resolved, and getVOrganizationId then queries by vorgName.
     */
    private long cachedVOrgId = -1;
    /**
     * Made once per manager, it reads vorgName at send time, so a later name change reaches the
     * headers without registering again.
     */
    private BeforeSendHandler beforeSendHandler = new BeforeSendHandlerImpl(this);
    /**
     * Guards the lazy ID lookup so that concurrent first callers run a single query.
     */
    private Object lock = new Object();
    /**
     * Package-private so BeforeSendHandlerImpl can read it, and assigned here only by the
     * name-based initVORGManager.
     */
    String vorgName;

    public static VORGManager getInstance() {
        if (instance == null) {
            synchronized (VORGManager.class) {
                if (instance == null) {
                    instance = new VORGManager();
                }
            }
        }
        return instance;
    }


    /**
     * 获取当前用户的ID，即uid，从UCManager获取
     *
     */
    public long getCurrentUid() {
        // Returns 0 when there is no current user or that user has no user record.
        return UCManager.getInstance().getCurrentUser() != null && UCManager.getInstance().getCurrentUser().getUser() != null ?
                UCManager.getInstance().getCurrentUser().getUser().getUid() : 0;
    }

    /**
     * 通过组织ID获取组织
     *
     * @param orgId 要查询的组织ID
     * @return 所请求的组织
     */
    public Organization getOrganization(long orgId) {
        return (new OrganizationCache()).get(orgId);
    }

    /**
     * 获取指定组织 orgId 下所有直属于节点 nodeId 的下级节点。
     *
     * @param orgId  指定组织的组织ID
     * @param nodeId 节点ID
     * @param offset 在结果集的起始偏移量
     * @param limit  返回结果集的最大长度
     * @return 节点列表
     */
    public List<OrgNode> getSubOrgNodes(long orgId, long nodeId, int offset, int limit) {
        OrgNodeCache parisfullOrgNodeProxy = new OrgNodeCache();
        return parisfullOrgNodeProxy.list(orgId, nodeId, offset, limit);
    }

    /**
     * 获取某个组织的直接下级组织
     *
     * @param orgId     指定组织的组织ID
     * @param pageIndex 页码
     * @param pageSize  每页记录数
     * @return 组织列表
     */
    public List<Organization> getSubOrganization(long orgId, int pageIndex, int pageSize) {
        OrganizationCache proxy = new OrganizationCache();
        return proxy.getSubOrganizations(orgId, pageIndex, pageSize);
    }


    /**
     * 查询指定组织 orgId 下所有直属于节点 nodeId 的用户
     *
     * @param orgId  指定组织的组织ID
     * @param nodeId 节点ID
     * @param offset 在结果集的起始偏移量
     * @param limit  返回结果集的最大长度
     * @return 用户集合
     */
    public List<User> getSubUsers(long orgId, long nodeId, int offset, int limit) {
        UserCache fulluserProxy = new UserCache();
        return fulluserProxy.list(orgId, nodeId, offset, limit);
    }

    /**
     * 获取用户信息
     *
     * @param orgId  组织ID
     * @param userId 用户ID（uid）
     * @return 用户
     */
    public User getUserById(long orgId, String userId) {
        return getUserById(orgId, userId, false);
    }

    /**
     * 获取用户信息
     *
     * @param orgId   组织ID
     * @param userId  用户ID（uid）
     * @param isForce 是否强制服务端查询
     * @return 用户
     */
    public User getUserById(long orgId, String userId, boolean isForce) {
        UserCache fulluserProxy = new UserCache();

        return fulluserProxy.get(orgId, userId, isForce);
    }

    /**
     * 获取虚拟组织的名字
     *
     */
    public String getVORGName() {
        return vorgName;
    }


    /**
     * 获取虚拟组织ID，尚未获取时按虚拟组织名称查询并缓存
     */
    public long getVOrganizationId() {
        // Checked again under the lock. A not-found result of -1 is stored as -1, so the next call
        // queries again.
        if (cachedVOrgId < 0) {
            synchronized (lock) {
                if (cachedVOrgId < 0) {
                    cachedVOrgId = getVOrganizationId(vorgName);
                }
            }
        }
        return cachedVOrgId;
    }

    /**
     * 按名称查询组织的ID，找不到时返回-1。
     *
     */
    public long getVOrganizationId(String orgName) {
        // Posts the name to the organizations query endpoint under ${UCBaseUrl}, not the
        // virtual-organization base. A null reply maps to -1, and a ResourceException is logged
        // and rethrown as DaoException.
        Logger.d("VORGManager", "获取虚拟组织ID，虚拟组织名称：" + orgName);

        ClientResource resource = new ClientResource("${UCBaseUrl}organizations/actions/query");
        resource.addField("org_name", orgName);

        try {
            Organization organization = resource.post(Organization.class);
            long result = organization != null ? organization.getOrgId() : -1;

            if (result == -1) {
                Logger.e("VORGManager", "没有找到虚拟组织，请确认配置是否正确。虚拟组织名称：" + orgName);
            }

            return result;
        } catch (ResourceException e) {
            Logger.e("VORGManager", "获取虚拟组织ID出错，请确认配置是否正确：" + e.getMessage());
            throw new DaoException(e);
        }
    }

    /**
     * 初始化虚拟组织管理器。
     *
     */
    public void initVORGManager(long vOrganizationId) {
        Logger.i("VORGManager", "initVORGManager，vOrganizationId=" + vOrganizationId);

        // Stored as given, and a negative ID defers resolution to the first getVOrganizationId
        // call.
        cachedVOrgId = vOrganizationId;

        // Every initialization rebinds the virtual-organization base URL from the user-center
        // manager's current environment.
        setEnv(UCManager.getInstance().getEnv());
        // Routes user-center data access through the cache-backed DAO factory and account calls
        // through the virtual-organization proxy.
        UCDaoFactory.getInstance().setNewDao(new CacheDaoFactory());
        UCManager.getInstance().setUCManagerProxy(new VorgAccountProxy());

        // The URI provider and the header hook are registered on every call, and the hook is the
        // same instance each time.
        MAFUri.setUcUri(new UCUriImpl(this));
        SecurityDelegate.getInstance().addBeforeSendHandler(beforeSendHandler);
    }

    /**
     * 初始化虚拟组织管理器。
     *
     * @Deprecated 请使用 {@link #initVORGManager(long)}，currentUid 将被忽略
     */
    @Deprecated
    public void initVORGManager(long vOrganizationId, long currentUid) {
        Logger.i("VORGManager", "initVORGManager，vOrganizationId=" + vOrganizationId + ",=currentUid" + currentUid);
        initVORGManager(vOrganizationId);
    }

    /**
     * 初始化虚拟组织管理器。
     *
     */
    public void initVORGManager(String vorgName) {
        Logger.i("VORGManager", "initVORGManager，vorgName=" + vorgName);
        // An empty name only logs a warning, and initialization still continues with it.
        if (TextUtils.isEmpty(vorgName)) {
            Logger.w("VORGManager", "initVORGManager，虚拟组织名不可为空");
        }
        // Only a changed name clears the cached ID. Calling again with the same name keeps a
        // resolved ID such as 42 and passes it on, while a new name passes -1, so the ID is looked
        // up lazily.
        if (!TextUtils.equals(vorgName, this.vorgName)) {
            this.vorgName = vorgName;
            cachedVOrgId = -1;
        }
        initVORGManager(cachedVOrgId);
    }

    /**
     * 初始化虚拟组织管理器。
     *
     * @Deprecated 请使用 {@link #initVORGManager(String)}，currentUid 将被忽略
     */
    @Deprecated
    public void initVORGManager(String vorgName, long currentUid) {
        Logger.i("VORGManager", "initVORGManager，vorgName=" + vorgName + ",=currentUid" + currentUid);
        initVORGManager(vorgName);
    }

    /**
     * 模糊搜索组织
     *
     * @param name      查询关键字
     * @param pageIndex 页码
     * @param pageSize  每页记录数
     * @return 组织列表
     */
    public List<Organization> searchOrganizations(String name, int pageIndex, int pageSize) {
        OrganizationCache organizationProxy = new OrganizationCache();
        return organizationProxy.searchSubOrganizations(name, pageIndex, pageSize);
    }

    /**
     * 设置虚拟组织的根url
     *
     * @param baseUrl url，以"/"结尾
     */
    public void setBaseUrl(String baseUrl) {
        // Binds the value for the ${UCVORGBaseUrl} placeholder used by the login, URI and
        // token-check paths.
        GlobalHttpConfig.bindArgument("UCVORGBaseUrl", baseUrl);
    }

    /**
     * 设置当前用户所在的节点
     *
     * @param orgId  组织ID
     * @param nodeId 节点ID
     */
    public User setCurrentNode(long orgId, long nodeId) {
        UserCache processor = new UserCache();

        // Uses getCurrentUid, so with no logged-in user the uid passed is 0.
        return processor.setCurrentNode(getCurrentUid(), orgId, nodeId);
    }

    @Deprecated
    public void setCurrentUid(long uid) {
    }

    /**
     * 设置环境
     *
     * @param env
     */
    public void setEnv(UCEnv env) {
        Logger.i("VORGManager", "setEn=" + env);
        // Appends the v0.1/ version segment to the environment root, and validToken later relies
        // on that segment to cut the request path.
        String baseUrl = VORGEnvUrls.getBaseUrl(env);
        setBaseUrl(baseUrl + "v0.1/");
    }

    /**
     * 令VORG的登录方式生效
     */
    public void setLoginOnVORG(boolean enabled) {
        // Registers a VORGLogin under the key "VORGManager", or null for that key when disabled.
        UCManager.getInstance().setLogin("VORGManager", enabled ? new VORGLogin() : null);
    }

    /**
     * 验证当前token是否真实有效
     *
     * @return 是否有效
     */
    public boolean validToken() {
        CurrentUser currentUser = UCManager.getInstance().getCurrentUser();
        boolean result = false;

        // Needs both a current user and a MAC token, and otherwise returns false without sending
        // any request.
        if (currentUser != null && UCManager.getInstance().getCurrentUser().getMacToken() != null) {
            String strApi = "${UCVORGBaseUrl}virtual_organizations/${v_org_id}/tokens/"
                    + UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken() + "/actions/valid";
            {
                try {
                    ClientResource s_mResource = new ClientResource(strApi);
                    // Binding v_org_id may run the ID lookup, and a DaoException from it is caught
                    // below and gives false.
                    s_mResource.bindArgument("v_org_id", getVOrganizationId());

                    String strUrl = s_mResource.getURI();
                    String hostWithPort = Uri.parse(strUrl).getAuthority();
                    // Starts one character before v0.1/ so the leading slash is kept: a URL whose
                    // path is /v0.1/virtual_organizations/7/tokens/abc/actions/valid yields
                    // exactly that path. If v0.1/ is absent, substring throws and the method
                    // returns false.
                    String uriWithoutHost = strUrl.substring(strUrl.indexOf("v0.1/") - 1);
                    // The MAC content is parsed as JSON, and its nonce and mac go into the posted
                    // body along with the method, path and host.
                    String strMacContent = SecurityDelegate.getInstance().calculateMACContent(1, hostWithPort, uriWithoutHost, false);

                    JSONObject JSON = new JSONObject(strMacContent);
                    String nonce = JSON.getString("nonce");
                    String mac = JSON.getString("mac");
                    String requestUri = uriWithoutHost;
                    String host = hostWithPort;

                    String contentSecurity = String.format("{\"mac\":\"%s\",\"nonce\":\"%s\",\"http_method\":\"%s\",\"request_uri\":\"%s\",\"host\":\"%s\"}",
                            mac, nonce, "POST", requestUri, host);

                    // Any response that raises no exception counts as valid. Any exception from
                    // signing, parsing or the POST is logged and yields false.
                    s_mResource.post(contentSecurity);

                    result = true;
                } catch (Exception re) {
                    Logger.w("VORGManager", "validToken:" + re.getMessage());
                }
            }
        }
        return result;
    }


}
