/*
 * Walks the app's start-up paths from the launcher intent: a saved session that logs straight in
 * and offers an update, an expired session that falls back to login, the guide pages after an
 * upgrade, the settings' update check, the once-per-version questionnaire, the choice of the
 * online classroom and the service-off holiday menu. Each test changes preferences or the server's
 * data first, then opens SplashActivity and follows the activities it starts. The @After hook puts
 * the static MyApplication.inited and the service-running preference back, so that one test's
 * setting does not carry into the next. Several tests sleep for a second because the splash and
 * the login chain ignore a second run within a second.
 */
package cn.edu.pellazo.aicfe.goots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.ui.holiday.HolidayMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.SettingActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.WebViewActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.view.FragmentTabHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class StartJobsTest extends AccountTestBase {

    /**
     * The same intent that a home-screen launcher would send, resolved from the manifest.
     */
    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @After
    public void modeFeatureOffServiceOn() {
        // Reset because chooseTheOnlineClassroomAndSwitchBack sets this static flag to true.
        MyApplication.inited = false;
        AppPreferences.getInstance().setServiceRunning(true);
    }

    @Test
    public void launchLogsInWithTheSavedSession() throws Exception {
        savedSession();
        // With the stored user info cleared, the user id checked further down can only come from
        // the new login.
        AppPreferences.getInstance().clearUserInfo();
        // The higher version is placed on the server before launch, so the start-up version check
        // sees it.
        newVersion();
        open(SplashActivity.class, launch());
        MainActivity main = started(MainActivity.class);
        assertTrue(texts(root(main)).containsAll(asList("互动课堂", "我的")));
        waitUntil("update offered on the main screen", () -> dialogShows("发现新版本"));
        assertTrue(texts(dialog()).contains("新增拍照搜题"));
        Thread.sleep(1000); // any other check has answered by now
        later(1000);
        // Counts only dialogs that are still showing and carry the update title, so a second check
        // that answered late would raise the count to 2.
        assertEquals("one update dialog", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), "发现新版本") != null).count());
        assertEquals("10001", AppPreferences.getInstance().getUserId());
        // The saved-session login ends in the double-teacher mode.
        assertTrue(AppPreferences.getInstance().getBoolean("current_mode_is_double"));

        synchronized (server.data()) {
            // Removing the server's first session makes the saved token unknown to it.
            server.data().getAsJsonArray("sessions").remove(0); // the saved sign-in has expired
        }
        // The flag makes the splash try the saved-session login again instead of going to the
        // login screen directly.
        AppPreferences.getInstance().saveValue("login_success", true);
        open(SplashActivity.class, launch());
        waitUntil("expiry toast", () -> "access_token 无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        later(1000);
        started(BnuLoginActivity.class);
    }

    @Test
    public void guidePagesAfterAnUpgradeEndOnTheLoginScreen() throws Exception {
        AppPreferences.getInstance().saveValue("hdyun_access_token", "");
        AppPreferences.getInstance().saveValue("access_token", "saved-access-token");
        AppPreferences.getInstance().saveValue("login_success", true);
        // A stored version code of 0 counts as an upgrade, so the splash shows its guide pages.
        AppPreferences.getInstance().setVersionCode(0);
        SplashActivity splash = open(SplashActivity.class, launch()).get();
        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(root(splash)).contains("名师推荐，找到适合你的好老师"));
        pager.setCurrentItem(2);
        later(1000);
        // Reaching the last page by itself starts nothing; only the button leads on.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
        Thread.sleep(1000); // the splash ignores a second "go to login" within a second
        click(root(splash), "立即体验");
        started(BnuLoginActivity.class);
        // Finishing the guide stores version code 1, so the guide is not shown again on the next
        // start.
        assertEquals(1, AppPreferences.getInstance().getVersionCode());
    }

    private void newVersion() {
        // Raises the served version to 2 and points the download at this test server's port.
        server.data().getAsJsonObject("version").addProperty("versionCode", 2);
        server.data().getAsJsonObject("version").addProperty("url", "http://127.0.0.1:" + server.port() + "/files/apk/goots-2.apk");
        server.data().getAsJsonObject("version").addProperty("updateContent", "新增拍照搜题");
    }

    @Test
    public void settingsChecksForAnUpdate() {
        SettingActivity settings = settings();
        click(settings.findViewById(R.id.ll_update));
        // Without newVersion the check answers "latest" and leaves the stored new-version flag
        // unset.
        waitUntil("latest", () -> dialogShows("已是最新版本"));
        assertFalse(AppPreferences.getInstance().isNewVersion());

        newVersion();
        click(settings.findViewById(R.id.ll_update));
        waitUntil("new version", () -> dialogShows("发现新版本"));
        assertTrue(texts(dialog()).containsAll(asList("新增拍照搜题", "立即更新")));
        assertTrue(AppPreferences.getInstance().isNewVersion());
        // A freshly opened settings screen reads the stored flag and shows its new-version mark.
        assertEquals(View.VISIBLE, open(SettingActivity.class, new Intent(app, SettingActivity.class)).get().findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void theQuestionnaireIsAskedOncePerVersion() throws Exception {
        // An empty stored questionnaire version counts as not yet answered on this device.
        AppPreferences.getInstance().saveValue("stu_questionnaire_version", ""); // not answered on this device yet
        login();
        openMain(0);
        WebViewActivity page = started(WebViewActivity.class);
        assertTrue(texts(root(page)).contains("问卷调查"));
        // The page's WebView is the first child of the container; its last loaded URL is the
        // questionnaire address.
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.rl_common_problem)).getChildAt(0)).getLastLoadedUrl();
        assertEquals(ServerConfig.filesUrl + "questionnaire.html?", url);
        // The questionnaire page must also be served, not only requested.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // Clearing the queue of started activities lets the final check see only what the second
        // login starts.
        shadowOf(app).clearNextStartedActivities();
        Thread.sleep(1000); // the login chain ignores a second run within a second
        login();
        openMain(0);
        // After the questionnaire has been shown once, a second login opens no questionnaire page.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void chooseTheOnlineClassroomAndSwitchBack() throws Exception {
        MyApplication.inited = true; // nothing in the app sets it (see report); with it the mode choice is offered
        // With this set, choosing the online classroom first shows an introduction dialog, which
        // is confirmed below.
        AppPreferences.getInstance().setBoolean("first_time_to_online", true);
        savedSession();
        open(SplashActivity.class, launch());
        // Polls until the latest dialog is the mode choice, recognised by its tv_same view.
        waitUntil("mode choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_same) != null);
        click(dialog().findViewById(R.id.tv_same));
        assertTrue(texts(dialog()).get(0).startsWith("同学你好，在线课堂开设的课程均为本校教师开设的互动课"));
        click(dialog().findViewById(R.id.confirm));
        OnlineMainActivity online = started(OnlineMainActivity.class);
        assertTrue(texts(root(online)).containsAll(asList("在线课堂", "我的")));
        // Choosing the online classroom clears the double-mode flag.
        assertFalse(AppPreferences.getInstance().getBoolean("current_mode_is_double"));

        ((FragmentTabHost) online.findViewById(R.id.tab_host)).setCurrentTab(1);
        // Lets the tab switch settle before the switch-back button is looked up.
        later(100);
        Thread.sleep(1000); // the login chain ignores a second run within a second
        click(root(online), "切换至双师课堂");
        // Switching back restarts from the splash, which goes on to the main screen and sets the
        // double-mode flag again.
        started(SplashActivity.class);
        started(MainActivity.class);
        assertTrue(AppPreferences.getInstance().getBoolean("current_mode_is_double"));
    }

    @Test
    public void serviceOffShowsTheHolidayMenu() {
        // A config with service 0 makes the start-up open the holiday menu after the main screen.
        config().addProperty("service", 0);
        savedSession();
        open(SplashActivity.class, launch());
        started(MainActivity.class);
        // started is called in order, so the main screen must be started before the holiday menu.
        HolidayMainActivity holiday = started(HolidayMainActivity.class);
        assertTrue(texts(dialog()).contains("假期服务"));
        assertTrue(texts(root(holiday)).containsAll(asList("全部的互动课堂", "我的下载", "切换至同校辅导")));
    }
}
