package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtils;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;

import goots.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app (MyApplication from the manifest) against the replacement server on a free
 * loopback port, with helpers to wait for the app's asynchronous work and to read what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReplacementServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        ServerConfig.setBase("http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls answer on other threads). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in as the data file's student through the app's own login chain. */
    protected void login() {
        final boolean[] done = new boolean[1];
        LoginUtils.getInstance().login(app, "student01", "123456", new LoginUtil.LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                done[0] = true;
            }

            @Override
            public void onLoginRejected() {
                fail("login rejected");
            }

            @Override
            public void onLoginFailed(String message) {
                fail("login failed: " + message);
            }
        });
        waitUntil("login", () -> done[0]);
    }

    /** Starts the activity that the app last started (as the system would) and returns it. */
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
