/*
 * Signs the user out on the device and from the NIM SDK: clears the login_success flag and the
 * stored user info, then releases the course cache database manager.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class LogoutUtil {
    public static void logout() {
        AppPreferences.getInstance().saveValue("login_success", false);
        NIMClient.getService(AuthService.class).logout();
        AppPreferences.getInstance().clearUserInfo();
        CourseCacheDBManager.getManager().release();
    }
}
