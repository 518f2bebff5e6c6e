/*
 * Fetches a user's extended profile for a given realm within the current virtual organization,
 * caching results through CacheDao. The get method fills the user_id, v_org_id and realm
 * placeholders of the detail template and reads it through the default detail layer.
 */
package com.nd.android.smartcan.vorg.cache;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持扩展资料的用户信息
 * 
 */
public final class UserRealmCache extends CacheDao<UserRealm> {

	public UserRealmCache() {
		super();
	}

	/**
	 * The name is passed unchanged to the CacheDao constructor, while the no-argument form leaves
	 * the superclass default in place.
	 */
	public UserRealmCache(String name) {
		super(name);
	}

	@Override
	protected String getResourceUri() {
		return null;
	}

	/**
	 * 获取用户realm下的扩展信息
	 * 
	 * @param id
	 *            用户id
	 * @param forceRefresh
	 *            是否强制从服务器获取
	 * @param realm
	 *            realm扩展信息sense标识
	 */
	public UserRealm get(long id, String realm, boolean forceRefresh) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", id);
		params.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
		params.put("realm", realm);
		// The detail layer is named explicitly so that the caller's forceRefresh flag can be
		// passed along with the parameters.
		UserRealm realmUserInfo = get(getDefaultDetailDataLayer(), params,
				forceRefresh);
		return realmUserInfo;
	}

	@Override
	protected DataSourceDefine getDefaultDetailDefine() {
		return super
				.getDefaultDetailDefine()
				.withApi(
						"${UCVORGBaseUrl}"
								+ "virtual_organizations" + "/${v_org_id}"
								+ "/users" + "/${user_id}?realm=${realm}")
				.withKeyField("user_id").withExpire(86400);
	}

}
