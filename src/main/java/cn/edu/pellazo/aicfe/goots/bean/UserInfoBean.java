/*
 * Base result wrapping one user object, null when absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 注册/登录辅导系统返回的用户
 */
public class UserInfoBean extends BaseResult {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }
}
