/*
 * Reads organizations of the current virtual organization through a cached data source: one
 * organization by ID, pages of its child organizations, and searches by name. Each path builds a
 * parameter map whose keys fill the ${...} placeholders of an API template. The detail and
 * child-list requests use the inherited default layers. Searches instead use a separate list layer
 * that is created on first use and then kept in a field.
 */
package com.nd.android.smartcan.vorg.cache;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构接口缓存组件
 * 
 */
public final class OrganizationCache extends CacheDao<Organization>{
	
	@Override
	protected String getResourceUri(){
		return null;
	}

	/**
	 * 获取机构信息
	 * 
	 * @param orgId
	 *            机构ID
	 */
	public Organization get(long orgId)	{
		// Only v_org_id and org_id are needed to fill the detail template, giving
		// .../virtual_organizations/{current}/organizations/{orgId}.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("v_org_id",
				VORGManager.getInstance().getVOrganizationId());
		params.put("org_id", orgId);
		return get(params);
	}
	
	@Override
	protected DataSourceDefine getDefaultDetailDefine() {
		return super.getDefaultDetailDefine().withApi("${UCVORGBaseUrl}"+"virtual_organizations/${v_org_id}/organizations/${org_id}")
				.withKeyField("org_id").withExpire(86400);
	}
	
	@Override
	protected DataSourceDefine getDefaultListDefine() {
		return super.getDefaultListDefine().withApi("${UCVORGBaseUrl}"+"virtual_organizations"
				+"/${v_org_id}"
				+"/organizations"
				+"/${org_id}"
				+"/childorgs"
				+"?$offset=${__start}&$limit=${__count}").withKeyField("org_id").withSortField("org_id")
				.withExpire(86400);
	}
	
	//搜索机构的列表数据层，按需创建
	private ListDataLayer organizationSearchLayer;
	/**
	 * The search layer is built only on the first call and the same instance is returned
	 * afterwards, so every search shares one list definition keyed and sorted by org_id.
	 */
	public ListDataLayer getOrganizationSearchListDataLayer(){
		if(organizationSearchLayer == null){
			organizationSearchLayer = this.newListDataLayer(newListDefine().withApi(
					"${UCVORGBaseUrl}"+"virtual_organizations/${v_org_id}/actions/search?name=${org_name}"+
					"&$offset=${__start}&$limit=${__count}")
					.withKeyField("org_id").withSortField("org_id").withExpire(86400));
		}
		return organizationSearchLayer;
	}
	
	/**
	 * 获取子机构列表
	 * 
	 * @param orgId
	 *            机构ID
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<Organization> getSubOrganizations(long orgId, int count, int page) {
		// Child organizations are requested by page number and page size; unlike the node lists,
		// no user_id is sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("__count", count);
		params.put("__page", page);
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		params.put("org_id", orgId);
		return list(params, false);
	}

	/**
	 * 搜索子机构列表
	 * 
	 * @param orgName
	 *            机构名称
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<Organization> searchSubOrganizations(String orgName, int count, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("__count", count);
		params.put("__page", page);
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		// The name is URL-encoded before it fills the name= query placeholder, so "R&D" becomes
		// "R%26D" and cannot split the query string; this one-argument encode uses the platform
		// default charset and throws NullPointerException on a null name.
		params.put("org_name", URLEncoder.encode(orgName));
		// Passing the search layer explicitly makes this list use the search template rather than
		// the child-organization template.
		return list(getOrganizationSearchListDataLayer(),params, false);
	}
	
}
