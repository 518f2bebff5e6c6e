/*
 * Exercises one-to-one coaching calls started from the recommended teacher list. One test answers
 * a call, chats, ends the call and gives feedback. The other shows that an unscored earlier
 * coaching diverts the call to an evaluation web page. Checks read the stored conferences and
 * feedbacks, matched by the drawing id the app keeps in its preferences. The call activity is
 * built by hand from the started intent, so the test drives its lifecycle and destroys it before
 * taking the evaluation screen.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class CoachingJobsTest extends OneToOneTestBase {

    /** Clicks "call" on the teacher's row of the recommended list (confirming the mobile-network question). */
    private void callFromRecommendedList(String teacher) {
        waitUntil("teacher row", () -> row(page(1), teacher) != null);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        click(row(page(1), teacher).findViewById(R.id.tv_coach));
        // Calling first asks about joining over the mobile network; that dialog is found by its
        // string resource.
        click(dialogWith(app.getString(R.string.mobile_join)).findViewById(R.id.confirm));
    }

    private JsonObject conference(String drawingId) {
        for (JsonElement c : stored("conferences")) {
            // Returns the first conference whose drawing_id matches, or null. Callers dereference
            // the result directly, so a missing conference ends the test with an exception.
            if (drawingId.equals(c.getAsJsonObject().get("drawing_id").getAsString())) return c.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void callTeacherCoachOnTheBoardHangUpAndGiveFeedback() {
        openOne2OneTab();
        callFromRecommendedList("王老师");
        waitUntil("call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Built through an ActivityController rather than startNext so the test can pause, stop
        // and destroy it later.
        ActivityController<CoachActivity> calling = Robolectric.buildActivity(CoachActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        CoachActivity call = calling.get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.wait_view).getVisibility());

        // Simulates user 20001 joining the call, which is what hides the wait view.
        NERtcEx.getInstance().remoteUserJoined(20001); // the teacher answers
        waitUntil("call answered", () -> call.findViewById(R.id.wait_view).getVisibility() == View.GONE);
        String drawingId = AppPreferences.getInstance().getDrawingId();
        // Reads the private conferenceCreated flag on the call's coachManager by reflection. Only
        // once it is true is the stored conference checked for teacher 20001.
        waitUntil("app holds the created conference", () -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(call, "coachManager"), "conferenceCreated"));
        assertEquals("20001", conference(drawingId).get("teacher_id").getAsString());

        // A P2P text whose body is JSON of type 50 with the teacher's name and text. The chat
        // renders it as the name, a full-width colon and the message.
        NIMClient.getService(MsgService.class).receiveMessage(MessageBuilder.createTextMessage("20001", SessionTypeEnum.P2P,
                "{\"type\":50,\"message\":\"先看第一题\",\"name\":\"王老师\",\"role\":\"TEACHER\",\"fromid\":\"20001\"}"));
        click(call.findViewById(R.id.iv_discuss));
        waitUntil("teacher's chat", () -> texts(call.getWindow().getDecorView()).contains("王老师：先看第一题"));

        click(call.findViewById(R.id.tv_close));
        click(dialogWith("确定结束辅导？\n辅导结束后，请对老师评价哦").findViewById(R.id.confirm));
        // Advances the main looper by one second so the work posted by the confirmation runs
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
        calling.pause().stop().destroy();
        Evaluate2Activity evaluate = startNext(Evaluate2Activity.class);
        // Status 2 together with a scored field is what this test takes as the conference being
        // ended and scored on the server.
        waitUntil("conference ended and scored", () -> conference(drawingId).get("conference_status").getAsInt() == 2
                && conference(drawingId).has("scored"));

        View screen = evaluate.getWindow().getDecorView();
        assertTrue(texts(screen).contains("反馈"));
        click(row(screen, "听不到老师声音").findViewById(R.id.rb_evaluate_content));
        click(evaluate.findViewById(R.id.btn_submit));
        waitUntil("feedback sent", () -> evaluate.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Reads the most recent stored feedback, the last element of the array.
        JsonObject feedback = stored("feedbacks").get(stored("feedbacks").size() - 1).getAsJsonObject();
        // The feedback is posted with module 44. Its description is itself a JSON string whose
        // message field holds the chosen reason.
        assertEquals("44", feedback.get("module").getAsString());
        assertEquals("听不到老师声音", JsonParser.parseString(feedback.get("description").getAsString()).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void unscoredCoachingMustBeEvaluatedBeforeTheNextCall() {
        // Copies the first conference as id 502 with drawing id c502 and drops scored. The server
        // then holds an unscored coaching, and the next call is sent to evaluation instead.
        JsonObject last = server.data().getAsJsonArray("conferences").get(0).getAsJsonObject().deepCopy();
        last.addProperty("id", 502);
        last.addProperty("drawing_id", "c502");
        last.remove("scored");
        server.data().getAsJsonArray("conferences").add(last);
        openOne2OneTab();
        callFromRecommendedList("王老师");
        waitUntil("evaluation first", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("你有未评价的辅导", ShadowToast.getTextOfLatestToast());
        EvaluateWebActivity web = startNext(EvaluateWebActivity.class);
        String url = shadowOf((android.webkit.WebView) findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        // The evaluation page loads in a WebView whose URL carries an auth parameter.
        assertTrue(url, url.contains("guideApp.html?auth="));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree has none.
     */
    private static View findWebView(View view) {
        if (view instanceof android.webkit.WebView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
