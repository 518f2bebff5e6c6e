package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.SettingActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers of the start / account / mine / background job tests (jobs-A); a tall screen shows whole menus. */
@Config(qualifiers = "w480dp-h1600dp")
abstract class AccountTestBase extends AppTest {

    /** A session saved by an earlier login on this version (as the login screen leaves it). */
    void savedSession() {
        // Puts the session on both sides, the server's sessions and local preferences, so the app
        // starts as already logged in. The current version code keeps it from treating the start
        // as a different version.
        JsonObject oauth = new JsonObject();
        oauth.addProperty("token", "saved-oauth-token");
        oauth.addProperty("kind", "oauth");
        oauth.addProperty("user_id", "10001");
        oauth.addProperty("time", System.currentTimeMillis());
        // Creates the array only on first use, so repeated calls append sessions.
        if (!server.data().has("sessions")) server.data().add("sessions", new JsonArray());
        server.data().getAsJsonArray("sessions").add(oauth);
        AppPreferences.getInstance().saveValue("hdyun_access_token", "saved-oauth-token");
        AppPreferences.getInstance().saveValue("access_token", "saved-access-token");
        AppPreferences.getInstance().saveValue("login_success", true);
        AppPreferences.getInstance().setVersionCode(AppInfoUtils.getVersionCode());
        AppPreferences.getInstance().setServiceRunning(true);
    }

    /** Waits until the app has started an activity of that type and starts it as the system would. */
    <T extends Activity> T started(Class<T> type) {
        // Drops queued starts of other types while waiting, so startNext finds the wanted intent
        // at the head of the queue.
        waitUntil(type.getSimpleName(), () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) shadowOf(app).getNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return startNext(type);
    }

    /** Runs the service the app last started of that type, as the system would. */
    <T extends Service> T runService(Class<T> type) {
        Intent next;
        // Skips started services of other types. The assertion fails if none of the wanted type
        // was started.
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " was not started", next);
        // Runs one onStartCommand with flags 0 and startId 1, like a single start by the system.
        return Robolectric.buildService(type, next).create().startCommand(0, 1).get();
    }

    /** Logs in and opens the main screen's "mine" tab. */
    MainActivity mineTab() {
        login();
        MainActivity main = openMain(4);
        // Gives the tab's posted work 100ms of looper time to run.
        later(100);
        return main;
    }

    /** Opens the settings from the "mine" tab. */
    SettingActivity settings() {
        click(mineTab().findViewById(R.id.iv_setting));
        return started(SettingActivity.class);
    }

    static void later(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View dialog() {
        // This is the most recent dialog even if it was dismissed; dialogShows() also checks that
        // it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    JsonObject config() {
        return server.data().getAsJsonObject("config");
    }
}
