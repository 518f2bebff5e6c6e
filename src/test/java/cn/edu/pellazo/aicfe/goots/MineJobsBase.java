package cn.edu.pellazo.aicfe.goots;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.MineFragment;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.liulishuo.filedownloader.FileDownloader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Helpers of the replay / cache / favourites / coaching job tests (jobs-C), on a usual phone screen. */
@Config(qualifiers = "h800dp")
abstract class MineJobsBase extends AppTest {

    /** Also lets the main looper's clock run along (FileDownloader and the players post delayed work). */
    @Override
    protected void waitUntil(String what, BooleanSupplier condition) {
        // Every poll advances 10 ms of looper time, so polling stands for that much virtual time.
        super.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /** A fresh device per test: the cache database is per user and closed on logout (LogoutUtil). */
    @Before
    public void freshCacheDatabase() {
        CourseCacheDBManager.getManager().release();
    }

    /** Opens the mine tab's menu item (MineFragment hosted as on the main screen). */
    static void openMineItem(String item) {
        FragmentActivity mine = host(new MineFragment());
        RecyclerView menu = mine.findViewById(R.id.recycler_view);
        // Up to 20 steps of half the list's height. If the item never appears, clickItem fails on
        // it.
        for (int i = 0; i < 20 && find(menu, item) == null; i++) {
            menu.scrollBy(0, menu.getHeight() / 2); // the user scrolls down to the item
            shadowOf(Looper.getMainLooper()).idle();
        }
        clickItem(root(mine), item);
    }

    /** Logs in and enters the main screen in double-teacher mode (LoginUtil.enterDoubleMode, MainActivity.onCreate)
     *  or the online classroom (LoginUtil.enterOnlineMode, OnlineMainActivity). */
    void enterMainScreen(boolean doubleMode) {
        // Only the mode flags are set here; the caller opens whichever main screen it needs.
        login();
        AppPreferences.getInstance().setBoolean("current_mode_is_double", doubleMode);
        AppPreferences.getInstance().setStudentLogin(true);
    }

    /** Hosts a fragment of the main screen in a plain activity. */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist when host returns, so callers can search it at
        // once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Clicks the list item (the RecyclerView's child) showing the text. */
    static void clickItem(View root, String text) {
        click(item(root, text));
    }

    /** The replay page of the finished lesson 103, opened from the finished-lessons list. */
    ReplayActivity openReplay() {
        // Registered before the replay opens, so the player reads a duration of 5000 ms for this
        // URL.
        ShadowMediaMetadataRetriever.addMetadata(url("files/replay/103.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        FragmentActivity list = host(CourseListFragment.newInstance(201));
        waitUntil("finished lessons", () -> texts(root(list)).contains("勾股定理复习"));
        clickItem(root(list), "勾股定理复习");
        return startNext(ReplayActivity.class);
    }

    String url(String path) {
        // The test server listens on loopback at its own port; every served file path hangs off
        // it.
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

}
