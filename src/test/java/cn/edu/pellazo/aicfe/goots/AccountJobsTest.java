/*
 * Robolectric tests of the account flows: refused logins, agreement and help pages, kick-out by
 * another client, token renewal and expiry, logout and the cancellation page. They drive the real
 * activities against the test server data held in server.data(). AccountTestBase's started()
 * follows each screen the app opens, and toast() waits for an exact message. Several flows pass
 * through SplashActivity and need the main looper advanced by a second before the login screen is
 * started.
 */
package cn.edu.pellazo.aicfe.goots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuWebViewActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CancellationActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.SettingActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.WebViewActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonElement;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class AccountJobsTest extends AccountTestBase {

    /**
     * Clears the saved user name before the screen opens, then fills both fields; agreed ticks the
     * agreement box.
     */
    private BnuLoginActivity loginScreen(String user, String password, boolean agreed) {
        AppPreferences.getInstance().saveValue("user_name", "");
        BnuLoginActivity login = open(BnuLoginActivity.class, new Intent(app, BnuLoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        if (agreed) click(login.findViewById(R.id.cb_read));
        return login;
    }

    private void toast(String text) {
        // Passes only once the newest toast equals text exactly; an earlier toast with the same
        // text does not count.
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginIsRefusedWithAReason() {
        // An empty password leaves the login button disabled. Each later step reopens the screen
        // with exactly one thing wrong.
        assertFalse(loginScreen("student01", "", true).findViewById(R.id.tv_login).isEnabled());
        click(loginScreen("student01", "123456", false).findViewById(R.id.tv_login));
        toast("请先阅读用户协议和隐私政策，并同意后即可登录");
        click(loginScreen("student01", "654321", true).findViewById(R.id.tv_login));
        toast("账号不存在或密码错误：请检查填写的账号和密码信息");
        click(loginScreen("student02", "123456", true).findViewById(R.id.tv_login));
        // student02 is refused as graduated, using the same password as the refused attempt
        // without agreement.
        toast("已毕业");
        // The default is true, so this passes only if the app stored false.
        assertFalse((boolean) AppPreferences.getInstance().getValue("login_success", true));
        // No refused login may open another screen.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    @Test
    public void agreementAndPrivacyPagesComeFromTheFileServer() throws Exception {
        BnuLoginActivity login = loginScreen("", "", false);
        click(root(login), "《隐私政策》");
        BnuWebViewActivity page = started(BnuWebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.bnu_webview)).getLastLoadedUrl();
        assertEquals(ServerConfig.filesUrl + "policy/privacy.html", url);
        assertEquals("《隐私政策》", page.getTitle().toString());
        // Also opens the URL and expects HTTP 200, so the page exists on the file server and is
        // not just a well-formed address.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        click(root(login), "《用户协议》");
        page = started(BnuWebViewActivity.class);
        assertEquals(ServerConfig.filesUrl + "policy/agreement.html", shadowOf((WebView) page.findViewById(R.id.bnu_webview)).getLastLoadedUrl());
    }

    @Test
    public void accountHelpOpensTheSchoolCloudPages() {
        BnuLoginActivity login = loginScreen("", "", false);
        click(root(login), "忘记密码");
        WebViewActivity page = started(WebViewActivity.class);
        assertTrue(texts(root(page)).contains("忘记密码"));
        // The help page's WebView is the first child of rl_common_problem. This URL carries
        // type=1, while the username link below is only checked for type=0.
        assertEquals("https://auth.example/schoolcloud-oauthserver/user/hdpublicindex?type=1&rurl=/schoolcloud-oauthserver/login",
                shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(R.id.rl_common_problem)).getChildAt(0)).getLastLoadedUrl());
        click(root(login), "忘记用户名");
        assertTrue(started(WebViewActivity.class).getIntent().getStringExtra("url").contains("hdpublicindex?type=0"));
        click(login.findViewById(R.id.rl_customer));
        page = started(WebViewActivity.class);
        assertEquals("在线客服", page.getIntent().getStringExtra("title"));
        assertTrue(page.getIntent().getStringExtra("url").startsWith("https://wpa1.qq.com/"));
    }

    @Test
    public void kickedOutByAnotherClientGoesBackToLogin() {
        login();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        // Triggers a kick-out through the IM SDK's AuthService while the main screen is open.
        NIMClient.getService(AuthService.class).kickOut(4);
        SplashActivity splash = started(SplashActivity.class);
        assertTrue(splash.getIntent().getBooleanExtra("kick_out", false));
        assertTrue(texts(dialog()).contains("你的账号在电脑端登录，你已被踢下线"));
        // The user id is already cleared and KeepLiveService already stopped before the user
        // confirms the dialog.
        assertEquals("", AppPreferences.getInstance().getUserId());
        assertEquals(KeepLiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(dialog().findViewById(R.id.confirm));
        // The login screen opens only after a delay, so the looper is advanced a second first.
        later(1000);
        started(BnuLoginActivity.class);
    }

    @Test
    public void expiredTokenIsRenewedSilentlyOrSendsBackToLogin() {
        login();
        AppPreferences.getInstance().saveValue("access_token", "expired-token");
        open(MainActivity.class, new Intent(app, MainActivity.class));
        // A token the server does not know must be replaced without any user action; the loop
        // below then requires the new token to be one of the server's stored sessions.
        waitUntil("renewed token", () -> !"expired-token".equals(AppPreferences.getInstance().getValue("access_token", "")));
        String renewed = (String) AppPreferences.getInstance().getValue("access_token", "");
        boolean live = false;
        for (JsonElement s : stored("sessions")) live |= renewed.equals(s.getAsJsonObject().get("token").getAsString());
        assertTrue(live);

        synchronized (server.data()) { // the school sign-in has expired as well, and every token (one a renewal still in flight brings too)
            // With every session gone, renewal itself fails, so the second opening must end at the
            // login screen.
            server.data().remove("sessions");
        }
        AppPreferences.getInstance().saveValue("access_token", "expired-token");
        open(MainActivity.class, new Intent(app, MainActivity.class));
        toast("登录已过期，请重新登录");
        SplashActivity splash = started(SplashActivity.class);
        // The splash gets re_login set and hands over to the login screen after a second.
        assertTrue(splash.getIntent().getBooleanExtra("re_login", false));
        later(1000);
        started(BnuLoginActivity.class);
    }

    @Test
    public void logOutFromTheSettings() {
        SettingActivity settings = settings();
        click(settings.findViewById(R.id.tv_exit));
        assertTrue(texts(dialog()).contains("您确定要退出当前用户吗？"));
        click(dialog().findViewById(R.id.confirm));
        // The progress dialog appears as soon as the logout is confirmed.
        assertTrue(texts(dialog()).contains("正在退出"));
        assertEquals(StatusCode.LOGOUT, NIMClient.getStatus());
        assertFalse(AppPreferences.getInstance().isStudentLogin());
        // Each getNextStoppedService call takes the next stopped service, so this also requires
        // KeepLiveService to be stopped before HeartBeatService.
        assertEquals(asList(KeepLiveService.class.getName(), HeartBeatService.class.getName()),
                asList(shadowOf(app).getNextStoppedService().getComponent().getClassName(), shadowOf(app).getNextStoppedService().getComponent().getClassName()));
        later(1000);
        assertTrue(started(SplashActivity.class).getIntent().getBooleanExtra("re_login", false));
        later(1000);
        started(BnuLoginActivity.class);
    }

    @Test
    public void cancelTheAccountPage() {
        click(settings().findViewById(R.id.ll_cancellation));
        // The page must show its title together with the cancellation notice from the string
        // resources.
        assertTrue(texts(root(started(CancellationActivity.class))).containsAll(asList("账号注销", app.getString(R.string.account_cancellation_info))));
    }
}
