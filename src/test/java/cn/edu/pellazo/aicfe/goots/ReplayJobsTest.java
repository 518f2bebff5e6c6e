/*
 * Drives the watched-lesson screens against the test server: the replay screen's playback, the
 * learning history's live-lesson and micro-course tabs, and the replay's discussion tab.
 * openHistory enters the main screen in the given mode, opens the history from the mine tab and
 * waits until it lists the watched lesson. openWatchedLesson then clicks that row and takes the
 * started ReplayActivity. A test that changes server data does so before openHistory, because the
 * history's lists load from the server once the screen is opened.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseDiscussFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseHistoryActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Builds on inherited helpers used below (enterMainScreen, openReplay, openMineItem, startNext,
 * waitUntil, server).
 */
public class ReplayJobsTest extends MineJobsBase {

    @Test
    public void finishedLessonOpensItsReplayAndPlays() {
        // true is the same flag that openHistory passes on as doubleMode.
        enterMainScreen(true);
        ReplayActivity replay = openReplay();
        assertTrue(texts(root(replay)).toString(), texts(root(replay)).containsAll(Arrays.asList("勾股定理复习", "片段1")));
        SeekBar seek = replay.findViewById(R.id.replay_seek_bar);
        // The start button is only clicked after the bar's maximum reaches 5000, the value this
        // test takes as the prepared video's length.
        waitUntil("video prepared", () -> seek.getMax() == 5000);
        click(replay.findViewById(R.id.start));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // play over mobile data
        // Once playing has been confirmed, the start button is gone.
        assertEquals(View.GONE, replay.findViewById(R.id.start).getVisibility());
        // Two seconds of main-looper time must move the progress to at least 1000 of the 5000
        // maximum, which leaves slack for the timing of the progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seek.getProgress() >= 1000);
    }

    /** The learning history of the mine tab, once it lists the watched lesson. */
    CourseHistoryActivity openHistory(boolean doubleMode) {
        enterMainScreen(doubleMode);
        openMineItem("观看历史");
        // The history screen is the activity that the menu click started, built up by startNext.
        CourseHistoryActivity history = startNext(CourseHistoryActivity.class);
        // The list fills from a server answer, so the test polls until the lesson appears.
        waitUntil("watched lessons", () -> find(root(history), "勾股定理复习") != null);
        return history;
    }

    /** The replay of the watched lesson, opened from the learning history. */
    ReplayActivity openWatchedLesson(CourseHistoryActivity history) {
        clickItem(root(history), "勾股定理复习");
        return startNext(ReplayActivity.class);
    }

    @Test
    public void learningHistoryOpensAWatchedLesson() {
        CourseHistoryActivity history = openHistory(true);
        click(root(history), "微课");
        // The page whose "type" argument is 215 is the micro-course list; get() throws if no such
        // fragment is attached.
        View microCourses = history.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("type") == 215).findFirst().get().getView();
        waitUntil("played micro-courses", () -> find(microCourses, "一次函数的图像") != null);
        // Micro-courses and live lessons are listed apart, so the live lesson must not show on
        // this page.
        assertEquals("no live lesson among them", null, find(microCourses, "勾股定理复习"));
        // Switches back to the live-lesson tab so that openWatchedLesson finds the lesson's row.
        click(root(history), "直播课");
        ReplayActivity replay = openWatchedLesson(history);
        assertTrue(texts(root(replay)).contains("勾股定理复习"));
    }

    /** A played micro-course whose play has no time is listed in the learning history along with the others. */
    @Test
    public void learningHistoryListsAMicroCoursePlayedWithNoTime() {
        // A play record without any time field, added beside the fixture's records to check that
        // such a record is still listed.
        JsonObject play = new JsonObject();
        play.addProperty("id", 872);
        play.addProperty("resource_id", "R2002");
        play.addProperty("user_id", "10001");
        play.addProperty("play_origin", "hss-ai");
        // Locks on the shared data object because the server's threads read it while the test
        // writes.
        synchronized (server.data()) {
            server.data().getAsJsonArray("play_records").add(play);
        }
        CourseHistoryActivity history = openHistory(true);
        click(root(history), "微课");
        View microCourses = history.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("type") == 215).findFirst().get().getView();
        waitUntil("played micro-courses", () -> find(microCourses, "一次函数的图像") != null);
        assertTrue(texts(microCourses).toString(), texts(microCourses).contains("浮力的计算"));
    }

    @Test
    public void discussALessonOnItsReplayInTheOnlineClassroom() {
        // false opens the history in the other mode of enterMainScreen, so the replay's tabs are
        // checked there.
        ReplayActivity replay = openWatchedLesson(openHistory(false));
        TabLayout tabs = replay.findViewById(R.id.tab_layout);
        assertEquals("课程信息", tabs.getTabAt(0).getText().toString());
        click(tabs, "讨论");
        waitUntil("lesson chats", () -> find(root(replay), "老师，逆定理怎么用？") != null);
        assertEquals(View.VISIBLE, replay.findViewById(R.id.rl_bottom).getVisibility());
        EditText input = replay.findViewById(R.id.edt_discuss);
        View list = replay.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CourseDiscussFragment).findFirst().get().getView();
        input.setText("逆定理要先算三边平方");
        // Sending from the keyboard action posts the text just as the send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil("own chat listed", () -> find(list, "逆定理要先算三边平方") != null);
        // The chat must reach the server's stored chats, not only the local list.
        assertTrue(server.data().getAsJsonArray("chats").toString().contains("逆定理要先算三边平方"));
        click(replay.findViewById(R.id.checkbox)); // teacher's messages only
        // With the filter on, the student's own message leaves the list while the teacher's
        // message stays.
        waitUntil("students' chats hidden", () -> find(list, "逆定理要先算三边平方") == null);
        assertTrue(find(root(replay), "先复习勾股定理的证明。") != null);
    }
}
