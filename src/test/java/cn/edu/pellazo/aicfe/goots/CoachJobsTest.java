/*
 * Covers the coaching screens reached from the mine area. One test plays a coaching replay, caches
 * it, and reopens it from the download list. The other exchanges messages with the teacher until
 * the cap of three is hit. openMyCoaching is the shared entry and waits until the coaching history
 * shows the teacher. send submits through the editor's send action, because the test has no send
 * button to press.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseCacheActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.LeaveMessageActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.CoachReplayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CoachJobsTest extends MineJobsBase {

    private MyCoachActivity openMyCoaching() {
        enterMainScreen(true);
        openMineItem("我的辅导");
        MyCoachActivity coaching = startNext(MyCoachActivity.class);
        waitUntil("coaching history", () -> find(root(coaching), "王老师") != null);
        return coaching;
    }

    private static void send(EditText input, String text) {
        // The text is set before the action fires, so the screen reads the new text when it
        // handles the send.
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void coachingReplayPlaysAndIsCachedForOffline() {
        bindDownloadService();
        // Registers a 4000 ms duration for the coaching audio's URL before the screen opens, so a
        // total label of 00:04 shows that exact audio was prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("files/replay/c501.wav")), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MyCoachActivity coaching = openMyCoaching();
        clickItem(root(coaching), "王老师");
        CoachReplayActivity replay = startNext(CoachReplayActivity.class);
        click(replay.findViewById(R.id.start));
        waitUntil("coaching audio playing", () -> "00:04".contentEquals(((android.widget.TextView) replay.findViewById(R.id.total)).getText()));
        // The list of texts is the assertion message, so a failure shows what the screen actually
        // displayed.
        assertTrue(texts(root(replay)).toString(), texts(root(replay)).contains("数学 王老师"));

        click(replay.findViewById(R.id.download));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // download over mobile data
        // Success is read from the toast; the download list must then show the coaching under its
        // subject title.
        waitUntil("coaching replay cached", () -> "课件下载成功".equals(ShadowToast.getTextOfLatestToast()));
        replay.finish();
        // Clears earlier started activities so startNext below gets the download list.
        shadowOf(app).clearNextStartedActivities();
        openMineItem("我的下载");
        CourseCacheActivity cache = startNext(CourseCacheActivity.class);
        waitUntil("cached coaching", () -> find(root(cache), "一对一辅导-数学") != null);
        clickItem(root(cache), "一对一辅导-数学");
        // The only check here is that clicking the cached coaching starts the coaching replay
        // screen.
        startNext(CoachReplayActivity.class);
    }

    @Test
    public void messagesWithTheTeacher() throws InterruptedException {
        MyCoachActivity coaching = openMyCoaching();
        click(root(coaching), "老师反馈");
        LeaveMessageActivity messages = startNext(LeaveMessageActivity.class);
        waitUntil("teacher's message", () -> find(root(messages), "课后请完成练习册第12页。") != null);
        EditText input = messages.findViewById(R.id.edt_message);
        View list = messages.findViewById(R.id.rv_message);
        send(input, "第12页第3题不会做");
        waitUntil("own message listed", () -> find(list, "第12页第3题不会做") != null);
        // The stored messages on the server must contain the text, not just the on-screen list.
        assertTrue(stored("messages").toString().contains("第12页第3题不会做"));

        item(list, "第12页第3题不会做").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("own message deleted", () -> find(list, "第12页第3题不会做") == null);
        // Deleting through the long-click dialog removes the message from the server's store as
        // well.
        assertTrue(!stored("messages").toString().contains("第12页第3题不会做"));

        for (int i = 1; i <= 3; i++) { // at most three messages per coaching
            Thread.sleep(1000);
            send(input, "问题" + i);
            final String sent = "问题" + i;
            waitUntil("message " + i, () -> find(list, sent) != null);
        }
        // After the third message the input area is hidden and the limit text appears in its
        // place.
        assertEquals(View.GONE, messages.findViewById(R.id.rl_leave_message).getVisibility());
        assertEquals("您对本次辅导的留言已达到3条上限", ((android.widget.TextView) messages.findViewById(R.id.tv_message_max)).getText().toString());
    }
}
