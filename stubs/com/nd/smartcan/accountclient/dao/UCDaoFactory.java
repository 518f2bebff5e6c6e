// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): where the account client gets its data access objects.
package com.nd.smartcan.accountclient.dao;

public class UCDaoFactory {
    public interface NewDao {
        OrgNodeDao newOrgNodeDao(boolean forcedRefresh);

        UserDao newUserDao(boolean forcedRefresh);
    }

    private static final UCDaoFactory INSTANCE = new UCDaoFactory();
    private NewDao newDao;

    public static UCDaoFactory getInstance() { return INSTANCE; }

    public void setNewDao(NewDao newDao) { this.newDao = newDao; }
}
