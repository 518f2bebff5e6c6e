/*
 * Robolectric UI tests of joining and taking part in live lessons. They cover entering an
 * interactive lesson, permissions the teacher grants over the IM team, chat while the whole class
 * is muted, a lecture stream in the online classroom, and rating an earlier lesson before the next
 * one can be entered. Teacher actions arrive as JSON text messages to team "team102" through the
 * NIM message service, and the app's reactions are checked in the server's stored records, toasts
 * and views. enterOngoingLesson builds on openOngoingLesson, and both wait for the app's
 * asynchronous loading before they return.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.LiveActivity;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseOnGoingActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ObserverList;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LiveRoomJobsTest extends LiveJobsBase {

    /** The teacher's message to the lesson's IM team arrives, through the IM stand-in. */
    static void teacherSays(String teamId, String json) {
        // The JSON travels as the text of a Team-session message addressed to teamId, and
        // receiveMessage delivers it to the observers as a batch of one.
        NIMClient.getService(MsgService.class).receiveMessage(MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, json));
    }

    /**
     * The live room is started from the lesson page, so the helper waits until that page finishes
     * before startNext takes the LiveActivity. It relies on openOngoingLesson having waited for
     * the teacher info.
     */
    LiveActivity enterOngoingLesson(String title) {
        CourseOnGoingActivity course = openOngoingLesson(title);
        click(course.findViewById(R.id.tv_enter));
        waitUntil("entering", () -> course.isFinishing());
        return startNext(LiveActivity.class);
    }

    /**
     * A confirmation dialog may or may not appear after the click, so the latest dialog is checked
     * for being shown before it is confirmed. In both cases the lesson page starts next.
     */
    CourseOnGoingActivity openOngoingLesson(String title) {
        MainActivity main = openMain();
        View ongoing = list(main, 200);
        waitUntil("ongoing list", () -> texts(ongoing).contains(title));
        click(ongoing, title);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // join over mobile data
        }
        CourseOnGoingActivity course = startNext(CourseOnGoingActivity.class);
        waitUntil("lesson details", () -> texts(course.getWindow().getDecorView()).contains(title)
                && ((TextView) course.findViewById(R.id.tv_teacher_info)).length() > 0); // the teacher's answer, which entering needs
        return course;
    }

    @Test
    public void joinALiveInteractiveLesson() {
        LiveActivity live = enterOngoingLesson("浮力");
        View root = live.getWindow().getDecorView();
        // The join shows on the server side as a stored joins record for lesson 102, the lesson
        // whose team is team102.
        waitUntil("joined", () -> stored("joins", "lesson_id", "102"));
        // The title line joins the lesson title and the teacher's name with two spaces. The full
        // text list serves as the failure message.
        assertTrue(texts(root).toString(), texts(root).contains("浮力  赵老师"));
        // A message of type 8 for user 10001 is answered by the voice-permission toast awaited
        // next.
        teacherSays("team102", "{\"type\":8,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}");
        waitUntil("voice permission", () -> "你已获得语音权限".equals(ShadowToast.getTextOfLatestToast()));
        // ReflectionHelpers reads the private chain liveManager.shouldEvaluate. The back press
        // comes only after this is true, and the evaluation page checked below depends on that
        // state.
        waitUntil("score status", () -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(live, "liveManager"), "shouldEvaluate")); // not rated: to be evaluated on leaving
        live.onBackPressed();
        // Leaving needs the dialog's confirm before the activity finishes.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("left", () -> live.isFinishing());
        EvaluateWebActivity evaluate = startNext(EvaluateWebActivity.class);
        // The evaluation page gets the lesson as a serialized LessonInfo extra, and it must be the
        // lesson that was just left.
        assertEquals("102", ((LessonInfo) evaluate.getIntent().getSerializableExtra("lesson_info")).getLesson_id());
    }

    /** The teacher grants the pen and the microphone in one batch of IM messages: the student gets both. */
    @Test
    public void receiveDrawAndVoicePermissionInOneBatch() {
        LiveActivity live = enterOngoingLesson("浮力");
        waitUntil("joined", () -> stored("joins", "lesson_id", "102"));
        // The SDK's received-message observer list is reached by reflection on the field
        // "received", so a list of messages can be posted as a single event.
        ObserverList<List<IMMessage>> received = ReflectionHelpers.getField(NIMClient.getService(MsgServiceObserve.class), "received");
        received.post(Arrays.asList( // as MsgService.receiveMessage posts one message, here two together
                MessageBuilder.createTextMessage("team102", SessionTypeEnum.Team, "{\"type\":7,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}"),
                MessageBuilder.createTextMessage("team102", SessionTypeEnum.Team, "{\"type\":8,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}")));
        waitUntil("pen granted", () -> live.findViewById(R.id.iv_pen).isSelected());
        // The microphone is asserted right after the wait for the pen, with no wait of its own, so
        // both messages of the batch must have been handled in the same pass.
        assertTrue("microphone granted in the same batch", live.findViewById(R.id.iv_mic).isSelected());
    }

    @Test
    public void chatDuringALiveLesson() {
        LiveActivity live = enterOngoingLesson("浮力");
        View root = live.getWindow().getDecorView();
        click(live.findViewById(R.id.iv_notice));
        waitUntil("notice history", () -> texts(root).contains("公告  同学们好，今天学习浮力。"));
        click(live.findViewById(R.id.iv_discuss));
        EditText edit = live.findViewById(R.id.edit);
        edit.setText("老师，浮力和深度有关吗？");
        // Sending is done through the editor's send action. While the whole class is muted, the
        // attempt is answered with the toast asserted next.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("全员禁言", ShadowToast.getTextOfLatestToast());
        // A message of type 104 from the teacher lifts the mute, as the toast awaited next shows.
        // The text is then set again and sent a second time.
        teacherSays("team102", "{\"type\":104,\"fromid\":\"20002\",\"im_type\":\"2\"}");
        waitUntil("chat allowed", () -> "全员可以发言".equals(ShadowToast.getTextOfLatestToast()));
        edit.setText("老师，浮力和深度有关吗？");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil("chat shown", () -> texts(root).contains("张小明：老师，浮力和深度有关吗？"));
        // The line must show both in the room's view and in the server's stored chats.
        waitUntil("chat stored", () -> stored("chats").toString().contains("老师，浮力和深度有关吗？"));
        assertEquals("own line once, not echoed back as received", 1, Collections.frequency(texts(root), "张小明：老师，浮力和深度有关吗？"));
    }

    @Test
    public void watchALiveLectureStream() {
        login();
        loadBaseData();
        // current_mode_is_double is set to false before OnlineMainActivity is built, after login
        // and the base data load.
        AppPreferences.getInstance().setBoolean("current_mode_is_double", false);
        OnlineMainActivity main = Robolectric.buildActivity(OnlineMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil("ongoing school lessons", () -> texts(root).contains("英语阅读方法讲座"));
        click(root, "英语阅读方法讲座");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // join over mobile data
        }
        // The player starts asynchronously after the click, so the wait polls for a pending
        // started activity before startNext takes it.
        waitUntil("player started", () -> shadowOf(app).peekNextStartedActivity() != null);
        LiveVideoPlayer2Activity player = startNext(LiveVideoPlayer2Activity.class);
        View screen = player.getWindow().getDecorView();
        // The lecture's join is recorded for lesson 104.
        waitUntil("joined", () -> stored("joins", "lesson_id", "104"));
        assertTrue(texts(screen).toString(), texts(screen).contains("英语阅读方法讲座  王老师"));
        player.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("left", () -> player.isFinishing());
    }

    @Test
    public void rateAnUnratedLessonBeforeJoiningTheNextOne() {
        // The score is removed before any screen loads, so the app finds lesson 103 unrated from
        // its first request.
        server.data().getAsJsonArray("lesson_scores").remove(0); // lesson 103, attended, not rated
        CourseOnGoingActivity course = openOngoingLesson("浮力");
        click(course.findViewById(R.id.tv_enter));
        // With an unrated lesson, entering starts the evaluation page instead of the live room.
        waitUntil("evaluation first", () -> shadowOf(app).peekNextStartedActivity() != null);
        EvaluateWebActivity evaluate = startNext(EvaluateWebActivity.class);
        WebView web = (WebView) find(evaluate.getWindow().getDecorView(), WebView.class);
        // The next line calls the JavaScript interface that the page registered as "android",
        // which Robolectric's WebView shadow keeps. Calling liveEvaluateResult directly plays the
        // page reporting success with a score of 4.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("liveLessonApp.html?auth="));
        ((EvaluateWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("android")).liveEvaluateResult("{\"success\":true,\"score\":4}");
        waitUntil("rated", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()) && evaluate.isFinishing());
        // The new score is expected first in the stored list, for lesson 103 with the value 4.
        JsonObject score = stored("lesson_scores").get(0).getAsJsonObject();
        assertEquals("103", score.get("lesson_id").getAsString());
        assertEquals(4, score.get("score").getAsInt());
    }
}
