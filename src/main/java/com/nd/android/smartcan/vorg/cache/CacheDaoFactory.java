/*
 * Supplies the account client's data-access objects: each call returns a new OrgNodeCache or
 * UserCache, both built on the virtual-organization cache components.
 */
package com.nd.android.smartcan.vorg.cache;

import com.nd.smartcan.accountclient.dao.OrgNodeDao;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UserDao;

/**
 * 缓存组件工厂
 * 
 */
public class CacheDaoFactory implements UCDaoFactory.NewDao{

	/**
	 * 获取机构树缓存管理
	 */
	public OrgNodeDao newOrgNodeDao(boolean forcedRefresh) {
		return new OrgNodeCache();
	}

	/**
	 * 获取用户缓存管理
	 */
	public UserDao newUserDao(boolean forcedRefresh) {
		return new UserCache();
	}

}
