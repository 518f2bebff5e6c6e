package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.update.UpdateChecker;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtils;
import cn.edu.pellazo.aicfe.goots.utils.MediaPlayUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import goots.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app (MyApplication from the manifest) against the replacement server on a free
 * loopback port, with helpers to wait for the app's asynchronous work and to read what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReplacementServer server;
    protected Application app;
    private boolean downloadServiceBound;
    private final Map<Activity, ActivityController<?>> started = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        ServerConfig.setBase("http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
        // a fresh app process: LoginUtil (a singleton kept across tests) and RequestThrottle (static) ignore a call
        // within 1 s of the last one, and each test's clock starts at the same time
        ReflectionHelpers.setField(LoginUtil.getInstance(), "lastLoginTime", 0L);
        ReflectionHelpers.setStaticField(RequestThrottle.class, "lastRequestTimes", null);
        ReflectionHelpers.setStaticField(MediaPlayUtils.class, "instance", null); // the audio player an earlier test left playing
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // and has answered the questionnaire that the data file's conf names (StartJobsTest has it asked)
        String questionnaire = server.data().getAsJsonObject("config").get("stu_questionnaire").getAsString();
        AppPreferences.getInstance().saveValue("stu_questionnaire_version", questionnaire.substring(questionnaire.indexOf("hssVersion")));
    }

    @After
    public void stopServer() {
        if (downloadServiceBound) {
            FileDownloader.getImpl().unBindService(); // the app process ends with the test
        }
        server.stop();
        // the next test is a fresh app process, whose MyApplication registers UpdateChecker (a singleton kept across tests) again, with no update waiting
        ReflectionHelpers.setField(UpdateChecker.getInstance(), "registered", false);
        ReflectionHelpers.setField(UpdateChecker.getInstance(), "pendingUpdate", null);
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

    /** What the server stored under the key (a copy, taken between two requests' changes). */
    protected JsonArray stored(String key) {
        synchronized (server.data()) {
            return server.data().has(key) ? server.data().getAsJsonArray(key).deepCopy() : new JsonArray();
        }
    }

    /** Whether the server's store holds a row of the list for the data file's student with this field value. */
    protected boolean stored(String list, String field, String value) {
        for (JsonElement row : stored(list)) {
            if (row.getAsJsonObject().get(field).getAsString().equals(value)
                    && row.getAsJsonObject().get("user_id").getAsString().equals("10001")) return true;
        }
        return false;
    }

    /**
     * Starts the activity that the app last started (as the system would) and returns it; its window is laid out
     * before the server's queued answers run, as a device's first frame comes first.
     */
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).create().start().postCreate(null).resume();
        View decor = controller.get().getWindow().getDecorView();
        ReflectionHelpers.setField(Activity.class, controller.get(), "mDecor", decor);
        ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "makeVisible");
        ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal");
        started.put(controller.get(), controller);
        return controller.visible().get();
    }

    /** The lifecycle of an activity that startNext or openMain started, to move it as the system does when another screen covers it and goes. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> lifecycle(T activity) {
        return (ActivityController<T>) started.get(activity);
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

    /** Runs the base-data service that login started, as the system would (fills the local code tables). */
    protected void loadBaseData() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (LoadBaseDataService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(LoadBaseDataService.class, started).create().handleIntent();
                waitUntil("codes", () -> "math".equals(CodeDBManager.getManager().getCodeByName("数学")));
                return;
            }
        }
        fail("login started no LoadBaseDataService");
    }

    /** The main screen (after login), on the given tab: 0 courses, 1 one-to-one, 2 AI, 3 FAQ, 4 mine. */
    protected MainActivity openMain(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        started.put(main, controller);
        ((TabHost) main.findViewById(R.id.tab_host)).setCurrentTab(tab);
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        return main;
    }

    /** The system binds FileDownloader's download service (Robolectric binds nothing by itself); the disk has room. */
    protected void bindDownloadService() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // one JVM holds both of FileDownloader's processes: the service's snapshots go straight to the app's side
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        downloadServiceBound = true;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether a call of the app to the server is still out: OkHttp names the thread that makes a call, and hands the
     * answer to the main thread, after the server's reply, before it gives the name back.
     */
    protected boolean asking() {
        String call = "OkHttp http://127.0.0.1:" + server.port() + "/";
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(call));
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The content of the popup window the app showed last. */
    protected View popup() {
        idle();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The visible TextView under root showing exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list item (the RecyclerView's child) that shows the text. */
    protected static View item(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the text as the user would: the nearest view around it that reacts to clicks. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), v);
        click(v);
    }

    /**
     * Taps the view as the user would: only if it is shown, takes room and carries a text, an image or a content
     * description (a container, those of its children); the tap lands on the nearest view that reacts to clicks.
     */
    protected static void click(View v) {
        idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " takes no room", v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " has no text, image or description", labelled(v));
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static boolean labelled(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0 || picture(v.getBackground())) {
            return true;
        }
        if (v instanceof TextView) {
            for (Drawable d : ((TextView) v).getCompoundDrawables()) {
                if (d != null) return true;
            }
            if (((TextView) v).getText().length() > 0
                    || v instanceof CompoundButton && ((CompoundButton) v).getButtonDrawable() != null) return true;
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (labelled(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** A background that pictures something (an icon), not a plain colour or shape. */
    private static boolean picture(Drawable d) {
        d = d == null ? null : d.getCurrent();
        return d != null && !(d instanceof ColorDrawable) && !(d instanceof GradientDrawable);
    }
}
