/*
 * Reads organization-tree nodes of the current virtual organization through a cached data source.
 * Single nodes and pages of child nodes go through the inherited CacheDao get and list. Both are
 * given a parameter map whose keys match the ${...} placeholders in the API templates defined
 * below. The virtual organization ID and current user ID are read from VORGManager on every call.
 * Counts and searches are handed straight to an OrgNodeCacheDao held by the instance.
 */
package com.nd.android.smartcan.vorg.cache;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.dao.OrgNodeCacheDao;
import com.nd.smartcan.accountclient.dao.OrgNodeDao;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 虚拟组织机构树接口缓存组件
 * 
 */
public final class OrgNodeCache extends CacheDao<OrgNode> implements OrgNodeDao {

	/**
	 * Separate account-client DAO that answers the count and search queries; it is created with
	 * this object and no code here reassigns it.
	 */
	private OrgNodeCacheDao cacheDao = new OrgNodeCacheDao();

	@Override
	protected String getResourceUri() {
		return null;
	}

	/**
	 * 获取机构节点
	 * 
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            机构树节点ID
	 */
	public OrgNode get(long orgId, long nodeId) {
		// Each key fills the matching placeholder of the detail template, so orgId 5 and nodeId 12
		// resolve to .../organizations/5/orgnodes/12 under the current virtual organization.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("v_org_id",
				VORGManager.getInstance().getVOrganizationId());
		params.put("org_id", orgId);
		params.put("node_id", nodeId);
		return get(params);
	}

	@Override
	protected DataSourceDefine getDefaultDetailDefine() {
		return super.getDefaultDetailDefine()
				.withApi("${UCVORGBaseUrl}"
								+ "virtual_organizations"
								+ "/${v_org_id}"
								+ "/organizations"
								+ "/${org_id}"
								+ "/orgnodes"
								+ "/${node_id}")
				.withKeyField("node_id").withExpire(86400);
	}

	@Override
	protected DataSourceDefine getDefaultListDefine() {
		// Child-node pages are keyed and sorted by node_id, and the query sends the current user
		// ID along with the offset and limit placeholders.
		return super.getDefaultListDefine().withApi("${UCVORGBaseUrl}"
				+ "virtual_organizations"
				+ "/${v_org_id}"
				+ "/organizations"
				+ "/${org_id}"
				+ "/orgnodes"
				+ "/${node_id}"
				+ "/childnodes"
				+ "?user_id=${user_id}"
				+ "&$offset=${__start}"
				+ "&$limit=${__count}"
		).withKeyField("node_id")
				.withSortField("node_id")
				.withExpire(86400);
	}

	/**
	 * 获取子节点个数
	 */
	public long getSubNodeAmount(long orgId, long nodeId) {
		return cacheDao.getSubNodeAmount(orgId, nodeId);
	}

	/**
	 * 获取部门员工个数
	 */
	public long getUserAmount(long orgId, long nodeId) {
		return cacheDao.getUserAmount(orgId, nodeId);
	}

	/**
	 * 获取子节点列表
	 * 
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            节点ID
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<OrgNode> list(long orgId, long nodeId, int count, int page) {
		// Paging is given as a page number and page size, and the user ID is read from VORGManager
		// at call time, so the user_id placeholder follows the manager's current UID.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("__count", count);
		params.put("__page", page);
		params.put("v_org_id",
				VORGManager.getInstance().getVOrganizationId());
		params.put("user_id",
				VORGManager.getInstance().getCurrentUid());
		params.put("org_id", orgId);
		params.put("node_id", nodeId);
		return list(params, false);
	}

	/**
	 * 获取搜索机构节点列表
	 * 
	 * @param nodeName
	 *            节点名称
	 * @param orgId
	 *            机构id
	 * @param nodeId
	 *            根节点id
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<OrgNode> search(String nodeName, long orgId, long nodeId,
			int count, int page) {
		return cacheDao.search(nodeName, orgId, nodeId, count, page);
	}

	/**
	 * 触发同步数据（未实现）
	 */
	public void triggerSynchronize(long id) {
	}

	/**
	 * Unlike the five-argument search, this overload passes the caller's own parameter map and
	 * refresh flag straight to OrgNodeCacheDao.
	 */
	@Override
	public List<OrgNode> search(Map<String, Object> params, boolean forcedRefresh) {
		return cacheDao.search(params, forcedRefresh);
	}
	
}
