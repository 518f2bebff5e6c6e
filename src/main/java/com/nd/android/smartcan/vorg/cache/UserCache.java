/*
 * Caches virtual-organization user records on top of CacheDao, building REST paths from ${...}
 * placeholders that are filled from parameter maps carrying the current virtual organization id
 * from VORGManager. Single-user lookups go through the default detail data layer and can merge
 * realm extension info from UserRealmCache. Org-node listing and searching each use their own
 * lazily created list data layer, while batch lookup and setting a user's current node call the
 * server directly. listAll and the name-only search are handed to a UserCacheDao.
 */
package com.nd.android.smartcan.vorg.cache;

import android.text.TextUtils;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UserCacheDao;
import com.nd.smartcan.accountclient.dao.UserDao;
import com.nd.smartcan.accountclient.model.UserList;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息缓存组件
 * 
 */
public final class UserCache extends CacheDao<User> implements UserDao {

	/**
	 * Only listAll and the three-argument search use this helper, so those calls never touch this
	 * class's own data layers.
	 */
	UserCacheDao userCacheDao = new UserCacheDao();

	public UserCache() {
		super();
	}

	public UserCache(String name) {
		super(name);
	}

	@Override
	protected String getResourceUri() {
		// No base resource URI is used; every request here takes its path from a DataSourceDefine
		// API string or from an explicit URI.
		return null;
	}

	/**
	 * 获取人员信息
	 * 
	 * @param id
	 *            用户id
	 * @param realm
	 *            realm扩展信息sense标识，为空时不获取realm信息
	 * @see #get(long, String, boolean)
	 * @see #getUserInfo(long[], String)
	 */
	public User get(long id, String realm) {
		// Passes forcedRefresh false, so a cached user detail may be returned without a server
		// call.
		return get(id, realm, false);
	}

	/**
	 * 获取人员信息及用户realm下的扩展信息
	 * 
	 * @param id
	 *            用户id
	 * @param realm
	 *            realm扩展信息sense标识，为空时不获取realm信息
	 * @param forcedRefresh
	 *            是否强制从服务器获取
	 * @see #get(long, String)
	 * @see #getUserInfo(long[], String)
	 */
	public User get(long id, String realm, boolean forcedRefresh) {
		//1.获取用户信息
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", id);
		// The virtual organization id is read at call time, so a lookup always uses whichever
		// organization VORGManager currently holds.
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		User user = get(getDefaultDetailDataLayer(), params, forcedRefresh);
		// A missing user returns null before the realm step, so no realm lookup is made for it.
		if(user == null) return null;
		user.setHasDetail(true);

		//2.获取realm扩展信息
		if (!TextUtils.isEmpty(realm)) {
			//从realm缓存获取realm数据
			UserRealmCache dao = new UserRealmCache();
			// forcedRefresh is passed on so the realm data is refreshed together with the user
			// record.
			UserRealm realmUserInfo = dao.get(id, realm, forcedRefresh);
			if (realmUserInfo != null && realmUserInfo.getRealmExInfo() != null) {
				// putAll merges into the user's existing realm map, and keys from the realm cache
				// replace keys of the same name.
				user.getRealmExInfo().putAll(realmUserInfo.getRealmExInfo());
			}
		}
		return user;
	}

	@Override
	protected DataSourceDefine getDefaultDetailDefine() {
		// Detail entries are keyed by user_id, matching the "user_id" parameter that get puts into
		// its map, and use an expiry of 86400.
		return super
				.getDefaultDetailDefine()
				.withApi(
						"${UCVORGBaseUrl}"
								+ "virtual_organizations" + "/${v_org_id}"
								+ "/users" + "/${user_id}?realm=${realm}")
				.withKeyField("user_id").withExpire(86400);
	}

	@Override
	protected DataSourceDefine getDefaultListDefine() {
		return super.getDefaultListDefine();
	}

	private ListDataLayer orgNodeUserListLayer;
	public ListDataLayer getOrgNodeUserListDataLayer(){
		// Created on first use and then reused, so each UserCache instance keeps one list layer
		// for org-node users.
		if(orgNodeUserListLayer == null){
			// The URL maps ${__start} and ${__count} onto $offset and $limit, and user_id carries
			// the logged-in user rather than a target user.
			orgNodeUserListLayer = this.newListDataLayer(newListDefine().withApi(
					"${UCVORGBaseUrl}"+
					"virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}/users?user_id=${user_id}"+
					"&$offset=${__start}&$limit=${__count}")
					.withKeyField("user_id").withSortField("user_id").withExpire(86400));
		}
		return orgNodeUserListLayer;
	}

	/**
	 * 批量获取人员信息
	 * 
	 * @param ids
	 *            用户id列表
	 * @param realm
	 *            realm扩展信息sense标识
	 */
	public List<User> getUserInfo(long[] ids, String realm) {
		List<User> users = new ArrayList<User>();
		// Null or empty ids return an empty list with no network call.
		if (ids != null && ids.length > 0) {
			for (long id : ids) {
				// Each id is wrapped in a bare User that forms the request body; ids {5, 7} post
				// two User objects.
				users.add(new User(id));
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
			params.put("realm", realm);
			UserList userList = (UserList) post("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/users/actions/query?realm=${realm}",
					users, params, UserList.class);
			// A null response yields a new empty list; otherwise the server's items are returned,
			// not the placeholder users built above.
			return userList == null ? new ArrayList<User>() : userList.getItems();
		}
		return users;
	}

	/**
	 * 获取机构树节点下的用户列表
	 * 
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            机构节点ID
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<User> list(long orgId, long nodeId, int count, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("__count", count);
		params.put("__page", page);
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		params.put("org_id", orgId);
		params.put("node_id", nodeId);
		// The current uid goes in as user_id for the query string, so results depend on who is
		// logged in.
		params.put("user_id", VORGManager.getInstance().getCurrentUid());
		// fromServer is false, so a cached page may answer.
		return listOrgNodeUser(params, false);
	}

	/**
	 * 获取规定机构下所有用户
	 * 
	 * @param orgId
	 *            机构ID
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<User> listAll(long orgId, int count, int page, boolean fromServer) {
		return userCacheDao.listAll(orgId, count, page, fromServer);
	}


	/**
	 * 获取当前登录用户的所有机构树节点下的用户列表
	 * 
	 * @param params
	 *            接口参数，包括：
	 *            <ul>
	 *            <li>"v_org_id" - 虚拟机构ID
	 *            <li>"org_id" - 机构ID
	 *            <li>"node_id" - 部门节点ID
	 *            <li>"user_id" - 用户ID
	 *            <li>"__count" - 每页数据条数
	 *            <li>"__page" - 分页时页码
	 *            </ul>
	 * @param fromServer
	 *            是否从服务器获取
	 */
	public List<User> listOrgNodeUser(Map<String, Object> params, boolean fromServer){
		// All org-node listing goes through the same lazily created layer, so its pages share one
		// cache.
		return list(getOrgNodeUserListDataLayer(), params, fromServer);
	}

	/**
	 * 搜索人员
	 */
	public List<User> search(String userName, int count, int page) {
		return userCacheDao.search(userName, count, page);
	}

	private ListDataLayer orgNodeUserSearchListLayer;
	public ListDataLayer getOrgNodeUserSearchListDataLayer(){
		if(orgNodeUserSearchListLayer == null){
			// Kept apart from the list layer, so search results are cached separately from plain
			// node listings.
			orgNodeUserSearchListLayer = this.newListDataLayer(newListDefine().withApi(
					"${UCVORGBaseUrl}"+
					"virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}/users/actions/search?user_id=${user_id}"+
					"&name=${user_name}&filter=${filter}&$offset=${__start}&$limit=${__count}")
					.withKeyField("user_id").withSortField("user_id").withExpire(86400));
		}
		return orgNodeUserSearchListLayer;
	}
	/**
	 * 获取人员搜索列表
	 * 
	 * @param userName
	 *            人员姓名
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            机构树节点id
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<User> search(String userName, long orgId, long nodeId,
			int count, int page) {
		// Uses an empty filter, which URLEncoder leaves as an empty string.
		return search(userName, "", orgId, nodeId, count, page);
	}

	/**
	 * 获取人员搜索列表
	 * 
	 * @param userName
	 *            人员姓名
	 * @param filter
	 *            筛选条件
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            机构树节点id
	 * @param count
	 *            每页数据条数
	 * @param page
	 *            分页时页码
	 */
	public List<User> search(String userName, String filter, long orgId,
			long nodeId, int count, int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("__count", count);
		params.put("__page", page);
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		params.put("org_id", orgId);
		params.put("node_id", nodeId);
		// Name and filter are URL-encoded before substitution; "a b" becomes "a+b". A null name or
		// filter makes URLEncoder throw NullPointerException.
		params.put("user_name", URLEncoder.encode(userName));
		params.put("filter", URLEncoder.encode(filter));
		params.put("user_id", VORGManager.getInstance().getCurrentUid());
		return searchOrgNodeUser(params, false);
	}

	/**
	 * 搜索当前登录用户的所有机构树节点下的用户列表
	 * 
	 * @param params
	 * 			接口参数，包括：
	 * 			<ul>
	 * 			<li>"v_org_id" - 虚拟机构ID
	 * 			<li>"org_id" - 机构ID
	 * 			<li>"node_id" - 部门节点ID
	 * 			<li>"user_id" - 用户ID
	 *          <li>"user_name" - 要搜索的人员名字
     *          <li>"filter" - 筛选条件
	 * 			<li>"__count" - 每页数据条数
     *          <li>"__page" - 分页时页码
     *          </ul>
	 * @param fromServer
	 *            是否从服务器获取
	 */
	public List<User> searchOrgNodeUser(Map<String, Object> params, boolean fromServer){
		// Same flow as listOrgNodeUser, but through the search layer.
		return list(getOrgNodeUserSearchListDataLayer(), params, fromServer);
	}

	/**
	 * 设置人的当前部门
	 * 
	 * @param userId
	 *            用户ID
	 * @param orgId
	 *            机构ID
	 * @param nodeId
	 *            机构节点ID
	 */
	public User setCurrentNode(long userId, long orgId, long nodeId) {
		User result = null;
		ClientResource clientResource = new ClientResource(
				"${UCVORGBaseUrl}"
				+ "virtual_organizations/${v_org_id}/organizations/${org_id}/users/${user_id}/current_node");
		// bindArgument fills the path placeholders, and node_id is sent as a field of the PATCH
		// request.
		try {
			clientResource.bindArgument("v_org_id", VORGManager.getInstance().getVOrganizationId());
			clientResource.bindArgument("org_id", orgId);
			clientResource.bindArgument("user_id", userId);
			clientResource.addField("node_id", String.valueOf(nodeId));
			result = clientResource.patch(User.class);
		} catch (ResourceException e) {
			// Resource failures are rethrown as DaoException, so callers handle the same exception
			// type as the other DAO calls.
			throw new DaoException(e);
		}
		// Holds whatever User the PATCH response was parsed into.
		return result;
	}

	/**
	 * 触发同步数据（未实现）
	 */
	public void triggerSynchronize(long id) {

	}

}
