/*
 * Tests the FAQ question detail screen as a logged-in student against the replacement server:
 * viewing an accepted answer, accepting and rating an answer, voting and taking the vote back,
 * submitting answers up to the count limit, and opening an answer's document, micro-course and
 * extension video. Each test opens a question from the FAQ centre's list on a given tab, then
 * waits on the main looper until its answers arrive. It acts through the click helpers and checks
 * both the visible texts and the server's stored JSON. Changes to the server's data are made
 * before the screen loads them, or inside blocks synchronized on the data object, so the server
 * answers only once the test releases it.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2Activity;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqAnswerQuestionActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class FaqAnswerJobsTest extends FaqTestBase {

    /**
     * Gson getters return the array element itself, not a copy, so tests can both read and change
     * what the server will serve for that answer.
     */
    JsonObject answer(String questionId, int index) {
        return question(questionId).getAsJsonArray("answers").get(index).getAsJsonObject();
    }

    @Test
    public void viewQuestionWithAcceptedAnswer() {
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_question_new, "一次函数的斜率怎么求？");
        View answers = detail.findViewById(R.id.anwers_line);
        // The answers fill in after the request returns, so the wait is on a known answer text
        // before the rest of the window is read.
        waitUntil("answers", () -> texts(answers).contains("斜率 k = (6-2)/(3-1) = 2。"));
        List<String> seen = texts(detail.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.contains("已知直线经过 (1,2) 和 (3,6) 两点，斜率怎么求？") && seen.contains("采纳回答")
                && seen.contains("两点式求斜率：纵坐标之差除以横坐标之差。") && seen.contains("15年教龄"));
        assertEquals(View.VISIBLE, answers.findViewById(R.id.iv_answer_accept).getVisibility());
    }

    @Test
    public void acceptAndRateAnAnswerToMyQuestion() {
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_my_answers, "二次根式怎么化简？");
        View answers = detail.findViewById(R.id.anwers_line);
        waitUntil("answer", () -> texts(answers).contains("√12 = √(4×3) = 2√3。"));
        // Before acceptance the accepted badge is hidden. The accept button leads to a confirm
        // dialog and then to a rating dialog.
        assertEquals(View.GONE, answers.findViewById(R.id.iv_answer_accept).getVisibility());
        click(answers.findViewById(R.id.iv_accept));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        Dialog rating = ShadowDialog.getLatestDialog();
        // Confirming with no stars is refused with a toast, and the dialog stays open. Only the
        // confirm after a 4-star rating submits.
        click(rating.findViewById(R.id.confirm));
        assertEquals(app.getString(R.string.slp_faq_answer_accept_dialog_stars_toast), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rb_normal)).setRating(4);
        click(rating.findViewById(R.id.confirm));
        waitUntil("accepted", () -> answers.findViewById(R.id.iv_answer_accept).getVisibility() == View.VISIBLE);
        // The server records acceptance and the rating on the answer, and marks the question
        // resolved.
        assertEquals(1, answer("3004", 0).get("is_accepted").getAsInt());
        assertEquals(4, answer("3004", 0).get("evaluate").getAsInt());
        assertEquals("resolved", question("3004").get("status").getAsString());
        assertEquals(View.GONE, answers.findViewById(R.id.iv_accept).getVisibility());
    }

    @Test
    public void voteForAnAnswerAndTakeTheVoteBack() {
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_question_new, "浮力的大小和什么有关？");
        View answers = detail.findViewById(R.id.anwers_line);
        waitUntil("answer", () -> texts(answers).contains("浸没后排开液体体积不变，浮力不变。"));
        click(answers.findViewById(R.id.tv_support_img));
        // The store is read under its lock, so the check cannot race a request that is changing
        // support_users.
        waitUntil("voted", () -> { synchronized (server.data()) { return answer("3002", 0).getAsJsonArray("support_users").toString().contains("10001"); } });
        // the user sees the vote (orange count) before taking it back
        waitUntil("vote shown", () -> ((TextView) answers.findViewById(R.id.tv_support)).getCurrentTextColor() == Color.parseColor("#f5a63b"));
        // A second tap on the same icon removes the vote, emptying support_users again.
        click(answers.findViewById(R.id.tv_support_img));
        waitUntil("vote taken back", () -> answer("3002", 0).getAsJsonArray("support_users").size() == 0);
    }

    /** The user gives the question its sixth answer: back on the detail, which reloads the question, a further answer is refused. */
    @Test
    public void submitMyOwnSolution() {
        synchronized (server.data()) { // four more answers than the data file's
            for (int i = 0; i < 4; i++) {
                // Each copy differs only in answer_id (4020 to 4023). The question then holds five
                // answers before the user's, so the user's lands at index 5.
                JsonObject other = answer("3002", 0).deepCopy();
                other.addProperty("answer_id", "402" + i);
                question("3002").getAsJsonArray("answers").add(other);
            }
        }
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_question_new, "浮力的大小和什么有关？");
        click(detail.findViewById(R.id.question_detail_answer_btn));
        IntentForResult answering = shadowOf(detail).getNextStartedActivityForResult();
        assertTrue("started for a result: " + answering.requestCode, answering.requestCode >= 0); // the system returns results only then
        FaqAnswerQuestionActivity answer = startNext(FaqAnswerQuestionActivity.class);
        // The detail is paused and stopped as the system would when the answer screen covers it.
        // Its later restart and resume then replay a real return.
        lifecycle(detail).pause().stop();
        click(answer.findViewById(R.id.base_right));
        // Submitting with both fields empty is refused with a toast asking for the solution steps.
        assertEquals("请输入解题步骤", ShadowToast.getTextOfLatestToast());
        // typed into the fields (the screen keeps the fields' texts from when it opened)
        ((EditText) answer.findViewById(R.id.edt_thinking)).getText().append("阿基米德原理：F浮 = ρ液 g V排。");
        ((EditText) answer.findViewById(R.id.edt_answer)).getText().append("浸没后 V排 不变，所以浮力不变。");
        click(answer.findViewById(R.id.base_right));
        // The answer screen finishes itself once the server accepts the submission.
        waitUntil("submitted", answer::isFinishing);
        assertEquals("提交我的回答成功。", ShadowToast.getTextOfLatestToast());
        // Index 5 is the sixth answer: one from the data file, four copies and the user's.
        JsonObject mine = answer("3002", 5);
        assertEquals("10001", mine.get("answer_user").getAsString());
        assertEquals("浸没后 V排 不变，所以浮力不变。", mine.get("content").getAsString());
        assertEquals("阿基米德原理：F浮 = ρ液 g V排。", mine.get("answer_idea").getAsString());

        synchronized (server.data()) { // the detail comes back to the front with the answer page's result
            lifecycle(detail).restart();
            shadowOf(detail).receiveResult(answering.intent, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
            lifecycle(detail).resume();
            // The lock keeps the server from replying, so the detail's reload request is seen in
            // flight before it can complete.
            waitUntil("reloading the question", this::asking);
        }
        // Once the reload has answered, the detail knows there are six answers. Its answer button
        // then shows the limit toast and starts no screen.
        waitUntil("reloaded", () -> !asking());
        click(detail.findViewById(R.id.question_detail_answer_btn));
        assertEquals("当前问题答案已超出数量限制，您可以看看其他问题", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openDocumentAndMicroCourseOfAnAnswer() {
        // A copy of the first resource is turned into video resource A2002 and appended before the
        // screen opens. The answer then lists both a document and a video.
        JsonObject video = answer("3001", 0).getAsJsonArray("expand_resources").get(0).getAsJsonObject().deepCopy();
        video.addProperty("asset_id", "A2002");
        video.addProperty("asset_type", "video");
        video.addProperty("source_file_name", "浮力的计算.mp4");
        answer("3001", 0).getAsJsonArray("expand_resources").add(video);
        FaqQuestionDetailActivity detail = openQuestion(faqCentre().getView(), R.id.slp_faq_rb_question_new, "一次函数的斜率怎么求？");
        View answers = detail.findViewById(R.id.anwers_line);
        waitUntil("resources", () -> texts(answers).contains("勾股定理讲义.pdf"));
        click(answers, "勾股定理讲义.pdf");
        // The pages screen starts only after an asynchronous load, so the test waits for the start
        // to be queued before taking it.
        waitUntil("document pages", () -> shadowOf(app).peekNextStartedActivity() != null);
        ImageViewbigActivity pages = startNext(ImageViewbigActivity.class);
        assertTrue(texts(pages.getWindow().getDecorView()).contains("1/1"));
        // The "document" extra carries the page image URLs; the single page is shown as 1/1.
        List<String> urls = (List<String>) pages.getIntent().getSerializableExtra("document");
        assertTrue(urls.toString(), urls.get(0).endsWith("files/courseware/103-1.png"));

        // The recommended resource opens the micro-course detail with asset A2001. startNext must
        // leave that screen not finishing after creation.
        click(answers.findViewById(R.id.line_recommend).findViewById(R.id.slp_faq_res_img));
        Intent course = shadowOf(app).peekNextStartedActivity();
        assertEquals(MicroCourseDetail2Activity.class.getName(), course.getComponent().getClassName());
        assertEquals("A2001", course.getStringExtra("asset_id"));
        assertFalse(startNext(MicroCourseDetail2Activity.class).isFinishing());

        click(answers, "浮力的计算.mp4"); // an extension video plays on the micro-course screen
        MicroCourseDetailActivity extension = startNext(MicroCourseDetailActivity.class);
        // The screen loads videoUrl in the background, so play is tapped only after the field
        // differs from the empty string.
        waitUntil("video address", () -> !"".equals(ReflectionHelpers.getField(extension, "videoUrl"))); // loaded in the background
        click(extension.findViewById(R.id.start));
        idle();
        // The VideoView receives the video file's URL from the server's files.
        assertTrue(shadowOf((VideoView) extension.findViewById(R.id.video_view)).getVideoURIString().endsWith("files/video/R2002.mp4"));
    }
}
