/*
 * Drives the live-room flows under Robolectric: opening an ongoing lesson from the main list,
 * entering the interactive room or the lecture player, and reacting to teacher messages. Teacher
 * messages are team text messages whose body is JSON with a numeric type, the student's userid and
 * the sender's fromid. They are delivered one at a time through MsgService in teacherSays, or as a
 * batch posted straight into the received observer list of MsgServiceObserve. The app's reactions
 * are read from toasts, view selection and enablement, records the server has stored, and private
 * fields reached with ReflectionHelpers.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.util.Map;

public class LiveRoomJobsTest extends LiveJobsBase {

    /** The teacher's message to the lesson's IM team arrives, through the IM stand-in. */
    static void teacherSays(String teamId, String json) {
        // Tests name the team "team" plus the lesson id, so team102 reaches lesson 102 (浮力) and
        // team104 the lecture.
        NIMClient.getService(MsgService.class).receiveMessage(MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, json));
    }

    /**
     * Waits until the details screen finishes before taking the next started activity, because
     * LiveActivity is only started as that screen closes.
     */
    LiveActivity enterOngoingLesson(String title) {
        CourseOnGoingActivity course = openOngoingLesson(title);
        click(course.findViewById(R.id.tv_enter));
        waitUntil("entering", () -> course.isFinishing());
        return startNext(LiveActivity.class);
    }

    /**
     * Returns only once the teacher info is filled in, which entering the lesson needs; the
     * mobile-data dialog is confirmed only when it shows.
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
        // The join record for lesson 102 on the server shows the room has joined before the header
        // and messages are checked.
        waitUntil("joined", () -> stored("joins", "lesson_id", "102"));
        // The header joins title and teacher with two spaces.
        assertTrue(texts(root).toString(), texts(root).contains("浮力  赵老师"));
        // Type 8 addressed to user 10001 grants the voice permission, announced by a toast.
        teacherSays("team102", "{\"type\":8,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}");
        waitUntil("voice permission", () -> "你已获得语音权限".equals(ShadowToast.getTextOfLatestToast()));
        // liveManager.shouldEvaluate turns true because this lesson has no score, which makes
        // leaving open the evaluation page.
        waitUntil("score status", () -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(live, "liveManager"), "shouldEvaluate")); // not rated: to be evaluated on leaving
        live.onBackPressed();
        // Leaving asks for confirmation in a dialog, so the back press alone does not finish the
        // room.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("left", () -> live.isFinishing());
        EvaluateWebActivity evaluate = startNext(EvaluateWebActivity.class);
        // The evaluation page receives the lesson just left, 102, as a serializable LessonInfo
        // extra.
        assertEquals("102", ((LessonInfo) evaluate.getIntent().getSerializableExtra("lesson_info")).getLesson_id());
    }

    /** The teacher grants the pen and the microphone in one batch of IM messages: the student gets both. */
    @Test
    public void receiveDrawAndVoicePermissionInOneBatch() {
        LiveActivity live = enterOngoingLesson("浮力");
        waitUntil("joined", () -> stored("joins", "lesson_id", "102"));
        // The received observer list is reached by reflection so that one post can carry two
        // messages, which MsgService.receiveMessage cannot do.
        ObserverList<List<IMMessage>> received = ReflectionHelpers.getField(NIMClient.getService(MsgServiceObserve.class), "received");
        received.post(Arrays.asList( // as MsgService.receiveMessage posts one message, here two together
                MessageBuilder.createTextMessage("team102", SessionTypeEnum.Team, "{\"type\":7,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}"),
                MessageBuilder.createTextMessage("team102", SessionTypeEnum.Team, "{\"type\":8,\"userid\":\"10001\",\"fromid\":\"20002\",\"im_type\":\"2\"}")));
        // Type 7 grants the pen and type 8 the microphone; both are read from the selected state
        // of their icons.
        waitUntil("pen granted", () -> live.findViewById(R.id.iv_pen).isSelected());
        // A selected microphone icon shows the second message of the batch was handled too, not
        // only the first.
        assertTrue("microphone granted in the same batch", live.findViewById(R.id.iv_mic).isSelected());
    }

    @Test
    public void chatDuringALiveLesson() {
        LiveActivity live = enterOngoingLesson("浮力");
        View root = live.getWindow().getDecorView();
        // Opening the notice panel loads the notice history, shown as 公告 plus two spaces and the
        // text.
        click(live.findViewById(R.id.iv_notice));
        waitUntil("notice history", () -> texts(root).contains("公告  同学们好，今天学习浮力。"));
        click(live.findViewById(R.id.iv_discuss));
        EditText edit = live.findViewById(R.id.edit);
        edit.setText("老师，浮力和深度有关吗？");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending while everyone is muted shows only the muted toast and nothing is sent.
        assertEquals("全员禁言", ShadowToast.getTextOfLatestToast());
        // Type 104 from the teacher lifts the mute for everyone, after which the same text can be
        // sent.
        teacherSays("team102", "{\"type\":104,\"fromid\":\"20002\",\"im_type\":\"2\"}");
        waitUntil("chat allowed", () -> "全员可以发言".equals(ShadowToast.getTextOfLatestToast()));
        edit.setText("老师，浮力和深度有关吗？");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil("chat shown", () -> texts(root).contains("张小明：老师，浮力和深度有关吗？"));
        waitUntil("chat stored", () -> stored("chats").toString().contains("老师，浮力和深度有关吗？"));
        // A count of one shows the sent line is not echoed back as a received one.
        assertEquals("own line once, not echoed back as received", 1, Collections.frequency(texts(root), "张小明：老师，浮力和深度有关吗？"));
    }

    /** The student watches a school lecture; the teacher lets the student chat, then stops it: the chat input follows. */
    @Test
    public void watchALiveLectureStream() {
        login();
        loadBaseData();
        AppPreferences.getInstance().setBoolean("current_mode_is_double", false);
        OnlineMainActivity main = Robolectric.buildActivity(OnlineMainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil("ongoing school lessons", () -> texts(root).contains("英语阅读方法讲座"));
        click(root, "英语阅读方法讲座");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // join over mobile data
        }
        // The player starts asynchronously after the tap, so the test waits for a started activity
        // before taking it.
        waitUntil("player started", () -> shadowOf(app).peekNextStartedActivity() != null);
        LiveVideoPlayer2Activity player = startNext(LiveVideoPlayer2Activity.class);
        View screen = player.getWindow().getDecorView();
        waitUntil("joined", () -> stored("joins", "lesson_id", "104"));
        assertTrue(texts(screen).toString(), texts(screen).contains("英语阅读方法讲座  王老师"));
        TextureView video = player.findViewById(R.id.live_texture);
        // Robolectric never draws the view, so the texture listener is called directly with a 640
        // by 360 surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360); // the view gets its surface once drawn
        Object decoder = player;
        // Walks liveManager, then liveView, then two nested fields both named player, to reach the
        // object that holds the decoder's surface.
        for (String field : Arrays.asList("liveManager", "liveView", "player", "player")) {
            decoder = ReflectionHelpers.getField(decoder, field);
        }
        assertNotNull("the stream plays into the screen's view", ReflectionHelpers.<Surface>getField(decoder, "surface"));
        EditText input = player.findViewById(R.id.edit);
        // Type 110 with permit 1 grants chat to user 10001 and enables the input; permit 0 revokes
        // it and disables the input.
        teacherSays("team104", "{\"type\":110,\"userid\":\"10001\",\"permit\":1,\"fromid\":\"20001\",\"im_type\":\"2\"}");
        waitUntil("chat granted", () -> "你可以发言了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("chat input enabled once granted", input.isEnabled());
        teacherSays("team104", "{\"type\":110,\"userid\":\"10001\",\"permit\":0,\"fromid\":\"20001\",\"im_type\":\"2\"}");
        waitUntil("chat revoked", () -> "你已被禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("chat input disabled once revoked", input.isEnabled());
        player.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("left", () -> player.isFinishing());
    }

    /** The page's request for a picture at the url fails, as the WebView reports it: a sub-resource, not the page. */
    private static void pictureFails(WebView web, String url) {
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    /** Before joining, the student rates the last lesson in the evaluation page, whose picture fails to load; the page calls back on its own thread. */
    @Test
    public void rateAnUnratedLessonBeforeJoiningTheNextOne() throws InterruptedException {
        // With lesson 103 left unrated, entering the next lesson opens the evaluation page first.
        server.data().getAsJsonArray("lesson_scores").remove(0); // lesson 103, attended, not rated
        CourseOnGoingActivity course = openOngoingLesson("浮力");
        click(course.findViewById(R.id.tv_enter));
        waitUntil("evaluation first", () -> shadowOf(app).peekNextStartedActivity() != null);
        EvaluateWebActivity evaluate = startNext(EvaluateWebActivity.class);
        WebView web = (WebView) find(evaluate.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("liveLessonApp.html?auth="));
        pictureFails(web, "http://img.unreachable.example/star.png");
        idle();
        // A failed sub-resource must not replace the rating form, so the last loaded URL is still
        // the evaluation page.
        assertTrue("the form stays: " + shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("liveLessonApp.html?auth="));
        // The page reaches the app through the JavaScript interface registered under the name
        // "android".
        EvaluateWebActivity.JsBridge bridge = (EvaluateWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("android");
        // The result is reported off the main thread, so the app must pass it to the main thread
        // before it shows the toast and finishes.
        Thread page = new Thread(() -> bridge.liveEvaluateResult("{\"success\":true,\"score\":4}")); // the WebView's JavaBridge thread
        page.start();
        // Joining ensures the callback has returned before the test waits for its effects.
        page.join();
        waitUntil("rated", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()) && evaluate.isFinishing());
        // The stored score must belong to lesson 103 and hold the 4 the page reported.
        JsonObject score = stored("lesson_scores").get(0).getAsJsonObject();
        assertEquals("103", score.get("lesson_id").getAsString());
        assertEquals(4, score.get("score").getAsInt());
    }
}
