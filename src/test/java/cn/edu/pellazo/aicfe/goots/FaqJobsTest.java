/*
 * Tests the FAQ centre's main jobs as the logged-in student against the replacement server. These
 * jobs are browsing and filtering the newest, task and own question lists; asking a question with
 * a photo past the similar-question screen; editing and deleting an own question; the rules that
 * refuse asking; and the textbook chapter picker with its national resource library lookup. Tests
 * drive the real screens through the shared helpers (click, popup, startNext, waitUntil) and read
 * results from the visible texts and the server's JSON store. A screen started for a result is
 * built from its recorded intent, and its result intent is fed back by hand. Holding the lock on
 * the server's data keeps replies waiting, which lets tests leave a screen before its answer
 * arrives.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqAskModifyQuestion2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqCenterFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionListMineActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;

import java.util.List;

public class FaqJobsTest extends FaqTestBase {

    @Test
    public void browseNewestTasksAndMyQuestionsWithFilters() {
        View v = faqCentre().getView();
        View list = v.findViewById(R.id.recycler_view);
        // The list fills after its request answers, so the wait is on a known title. The
        // unanswered 勾股定理逆定理 question belongs on the task tab, not the newest tab.
        waitUntil("newest questions", () -> texts(list).contains("一次函数的斜率怎么求？"));
        assertTrue(texts(list).contains("浮力的大小和什么有关？"));
        assertFalse("unanswered questions are tasks", texts(list).contains("勾股定理逆定理怎么用？"));

        // The subject filter is a popup list. Choosing 物理 reloads the list with physics questions
        // only.
        click(v.findViewById(R.id.line_subject_select));
        click(popup(), "物理");
        waitUntil("physics only", () -> !texts(list).contains("一次函数的斜率怎么求？"));
        assertTrue(texts(list).contains("浮力的大小和什么有关？"));

        // Switching to tasks keeps the physics filter, so the physics question disappears.
        // Choosing 全部学科 then brings back tasks of every subject, including the unanswered maths
        // one.
        click(v.findViewById(R.id.slp_faq_rb_task));
        waitUntil("no physics task", () -> !texts(list).contains("浮力的大小和什么有关？"));
        click(v.findViewById(R.id.line_subject_select));
        click(popup(), "全部学科");
        waitUntil("tasks", () -> texts(list).contains("勾股定理逆定理怎么用？"));

        // My questions shows both answered and unanswered questions of the student, each with its
        // status label, and none asked by others.
        click(v.findViewById(R.id.slp_faq_rb_my_answers));
        waitUntil("my questions", () -> texts(list).contains("一次函数的斜率怎么求？"));
        List<String> mine = texts(list);
        assertTrue(mine.toString(), mine.contains("勾股定理逆定理怎么用？") && mine.contains("已解决") && mine.contains("待回答"));
        assertFalse("asked by another student", mine.contains("浮力的大小和什么有关？"));
        // The state filter popup narrows the list to resolved questions and writes the chosen
        // state into tv_state.
        click(v.findViewById(R.id.line_state));
        click(popup(), "已解决");
        waitUntil("resolved only", () -> !texts(list).contains("勾股定理逆定理怎么用？"));
        assertEquals("已解决", ((android.widget.TextView) v.findViewById(R.id.tv_state)).getText().toString());
        assertTrue(texts(list).contains("一次函数的斜率怎么求？"));
    }

    @Test
    public void askQuestionWithPhotoPastSimilarQuestions() throws Exception {
        FaqCenterFragment centre = faqCentre();
        // Base data fills the local code table that maps subject names to codes. The posted
        // question's course is checked as math below.
        loadBaseData();
        click(centre.getView().findViewById(R.id.iv_quiz));
        waitUntil("ask screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        FaqAskModifyQuestion2Activity ask = startNext(FaqAskModifyQuestion2Activity.class);
        ((EditText) ask.findViewById(R.id.et_questionTitle)).setText("一次函数斜率的求法");
        ((EditText) ask.findViewById(R.id.et_questionDescribe)).setText("直线过 (0,1) 和 (2,5)，斜率是多少？");
        click(ask.findViewById(R.id.line_subject));
        waitUntil("subjects", () -> shadowOf(app).getLatestPopupWindow() != null);
        click(popup(), "数学");
        assertEquals("数学", ((TextView) ask.findViewById(R.id.tv_subject)).getText().toString());

        File photo = new File(app.getCacheDir(), "question.png");
        // The photo is copied from the stub server's files into the app cache, so the chooser can
        // return a file URI for it.
        Files.copy(Paths.get("stubs/server/files/problems/pythagoras.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        click(((RecyclerView) ask.findViewById(R.id.rv_picture)).getChildAt(0).findViewById(R.id.image));
        // Lets main-looper work due within the next 200 ms run before the photo-source popup is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(popup().findViewById(R.id.answer_map));
        // The image picker, and the chooser it starts, are both played by hand. The chooser's
        // result gives the file URI to the picker, and the picker's own result is then delivered
        // to the ask screen.
        IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(ask).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Clears the picker and chooser starts, so the next peek sees only the similar-questions
        // screen.
        shadowOf(app).clearNextStartedActivities();
        idle();

        click(ask.findViewById(R.id.title_right));
        waitUntil("confirm", () -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok) != null);
        click(popup().findViewById(R.id.btn_ok));
        waitUntil("similar questions", () -> shadowOf(app).peekNextStartedActivity() != null);
        SlpFaqRecommendQuestionActivity similar = startNext(SlpFaqRecommendQuestionActivity.class);
        waitUntil("similar listed", () -> texts(similar.findViewById(R.id.myRecyclerView)).contains("一次函数的斜率怎么求？"));
        // Choosing "not solved" on the similar-questions screen posts the question and finishes
        // both screens.
        click(similar.findViewById(R.id.slp_faq_tv_no_solve));
        waitUntil("posted", () -> ask.isFinishing() && similar.isFinishing());
        assertEquals(app.getString(R.string.slp_faq_post_question_ok_new), ShadowToast.getTextOfLatestToast());
        JsonObject q = null;
        for (JsonElement e : server.data().getAsJsonArray("questions"))
            if ("一次函数斜率的求法".equals(e.getAsJsonObject().get("title").getAsString())) q = e.getAsJsonObject();
        assertEquals("math", q.get("course").getAsString());
        assertEquals("10001", q.get("ask_user_id").getAsString());
        String url = q.getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString();
        // The attachment URL must lie under the /ks3/goots/ path and keep the file name, which
        // shows the photo was uploaded before the question was posted.
        assertTrue(url, url.contains("/ks3/goots/") && url.endsWith("question.png"));

        View mine = centre.getView().findViewById(R.id.recycler_view);
        click(centre.getView().findViewById(R.id.slp_faq_rb_my_answers));
        waitUntil("my new question", () -> texts(mine).contains("一次函数斜率的求法"));
        long newest = 0; // the rows end with "/<n>个回答/<asked at>", in the device's time
        for (String t : texts(mine)) {
            // Each row's last slash-separated part is parsed as yyyy-MM-dd HH:mm:ss in the default
            // time zone. The latest parsed time must be within 120000 ms of now.
            if (t.contains("个回答/")) newest = Math.max(newest, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.substring(t.lastIndexOf('/') + 1)).getTime());
        }
        assertTrue("asked just now: " + texts(mine), Math.abs(System.currentTimeMillis() - newest) < 120_000);
    }

    @Test
    public void editThenDeleteMyQuestion() throws Exception {
        View centre = faqCentre().getView();
        FaqQuestionDetailActivity answered = openQuestion(centre, R.id.slp_faq_rb_my_answers, "二次根式怎么化简？");
        // This question already has an answer, so both 修改 and 删除 are refused with their own
        // toasts.
        click(answered.getWindow().getDecorView(), "管理");
        click(popup(), "修改");
        assertEquals(app.getString(R.string.slp_faq_question_list_mine_cannot_edit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // "管理" answers one click a second
        click(answered.getWindow().getDecorView(), "管理");
        click(popup(), "删除");
        assertEquals(app.getString(R.string.slp_faq_question_list_mine_cannot_delete), ShadowToast.getTextOfLatestToast());

        synchronized (server.data()) {
            question("3003").addProperty("target_range", "teacher_visible"); // asked for the teachers' eyes only
        }
        FaqQuestionDetailActivity detail = openQuestion(centre, R.id.slp_faq_rb_my_answers, "勾股定理逆定理怎么用？");
        click(detail.getWindow().getDecorView(), "管理");
        click(popup(), "修改");
        // 修改 starts the edit screen for a result. The edit screen is built from the recorded
        // intent, and the start list is cleared so that later peeks see only new starts.
        IntentForResult editing = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        FaqAskModifyQuestion2Activity edit = Robolectric.buildActivity(FaqAskModifyQuestion2Activity.class, editing.intent).setup().get();
        EditText title = edit.findViewById(R.id.et_questionTitle);
        assertEquals("勾股定理逆定理怎么用？", title.getText().toString());
        // The edit screen must restore the question's teacher-only visibility from the server's
        // data.
        assertTrue("shown as asked for the teachers", ((RadioButton) edit.findViewById(R.id.slp_faq_student_question_teacher)).isChecked());
        title.setText("勾股定理的逆定理如何判断直角？");
        click(edit.findViewById(R.id.title_right));
        waitUntil("confirm", () -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok) != null);
        click(popup().findViewById(R.id.btn_ok));
        waitUntil("saved", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("勾股定理的逆定理如何判断直角？", question("3003").get("title").getAsString());
        assertEquals("math", question("3003").get("course").getAsString());
        assertEquals("the edit keeps who may see it", "teacher_visible", question("3003").get("target_range").getAsString());
        // The edit screen's result is handed back to the detail by hand, as the system would on
        // return.
        shadowOf(detail).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Thread.sleep(1100); // "管理" answers one click a second

        click(detail.getWindow().getDecorView(), "管理");
        click(popup(), "删除");
        // 删除 asks for confirmation in a popup; confirming finishes the detail.
        click(popup().findViewById(R.id.btn_ok));
        waitUntil("deleted", detail::isFinishing);
        // Deletion marks the question with is_del 1, and the row stays in the store.
        assertEquals(1, question("3003").get("is_del").getAsInt());
    }

    /** Leaving a question's detail at once: its answer, which comes after the screen has gone, is dropped quietly. */
    @Test
    public void leaveQuestionDetailBeforeItsAnswerComes() {
        View list = faqCentre().getView().findViewById(R.id.recycler_view);
        ActivityController<FaqQuestionDetailActivity> detail;
        synchronized (server.data()) { // the server answers only once the user has left the screen
            click(list, "一次函数的斜率怎么求？");
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(FaqQuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
            detail = Robolectric.buildActivity(FaqQuestionDetailActivity.class, opened).setup();
            // The detail is closed and destroyed while its request still waits on the lock.
            detail.get().onBackPressed();
            assertTrue(detail.get().isFinishing());
            detail.pause().stop().destroy();
        }
        RecyclerView question = detail.get().findViewById(R.id.myRecyclerView);
        // After the lock is released, the late reply is handled by the destroyed screen's list.
        // Any exception it threw on the main looper would surface through waitUntil's idling.
        waitUntil("the late answer", () -> question.getAdapter().getItemCount() == 1);
    }

    @Test
    public void askingIsRefusedOutsideOpenHoursOverQuotaOrWithAShortTitle() {
        View v = faqCentre().getView();
        JsonObject config = server.data().getAsJsonObject("config");
        JsonArray open = config.getAsJsonArray("faq_open_time");
        // With faq_open_time emptied, the quiz button shows the closed toast and starts no screen.
        config.add("faq_open_time", new JsonArray());
        click(v.findViewById(R.id.iv_quiz));
        waitUntil("closed", () -> "当前不在开放时间，请在开放时间提问。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // The original open times are put back before the quota check.
        config.add("faq_open_time", open);
        JsonArray questions = server.data().getAsJsonArray("questions");
        // Three copies of the waiting question 3003, with ids 3900 to 3902, put the student over
        // the open-question quota. A dialog then offers the student's own list instead of the ask
        // screen.
        for (int i = 0; i < 3; i++) {
            JsonObject waiting = question("3003").deepCopy();
            waiting.addProperty("question_id", "390" + i);
            questions.add(waiting);
        }
        click(v.findViewById(R.id.iv_quiz));
        waitUntil("quota dialog", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.slp_faq_student_question_dialog)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        FaqQuestionListMineActivity mine = startNext(FaqQuestionListMineActivity.class);
        waitUntil("my questions", () -> texts(mine.getWindow().getDecorView()).contains("二次根式怎么化简？"));

        // Removing the three copies drops the student back under the quota, and the ask screen
        // opens.
        for (int i = 0; i < 3; i++) questions.remove(questions.size() - 1);
        click(v.findViewById(R.id.iv_quiz));
        waitUntil("ask screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        FaqAskModifyQuestion2Activity ask = startNext(FaqAskModifyQuestion2Activity.class);
        ((EditText) ask.findViewById(R.id.et_questionTitle)).setText("斜率？");
        ((EditText) ask.findViewById(R.id.et_questionDescribe)).setText("直线过 (0,1) 和 (2,5)，斜率是多少？");
        // The title 斜率？ is too short and is refused with the title-limit toast. The store still
        // holds 4 questions, so nothing was posted.
        click(ask.findViewById(R.id.title_right));
        waitUntil("refused", () -> app.getString(R.string.slp_faq_post_question_title_limit).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, questions.size());
    }

    @Test
    public void pickTextbookChapterOrLookUpAnotherTextbook() {
        FaqAskModifyQuestion2Activity ask = askWithMathsChapters();
        View picker = ask.findViewById(R.id.filter_container);
        // Picking a chapter and confirming writes it as the only text in the chapter row.
        click(picker, "第十九章 一次函数");
        click(picker.findViewById(R.id.tv_sure));
        idle();
        assertEquals(List.of("第十九章 一次函数"), texts(ask.findViewById(R.id.slp_faq_add_chapter_ll)));

        click(ask.findViewById(R.id.slp_faq_add_chapter_ll));
        waitUntil("chapters again", () -> picker.findViewById(R.id.tv_more_textbook) != null);
        // More textbooks switches the picker from chapters to the library's period, grade, subject
        // and edition tags.
        click(picker.findViewById(R.id.tv_more_textbook));
        // the national resource library's textbooks, searched with the token decrypted and signed by FaqCryptoUtil
        waitUntil("ndr textbooks", () -> texts(picker).contains("人教版数学八年级下册"));
        assertTrue(texts(picker).toString(), texts(picker).containsAll(List.of("初中", "初二", "数学", "人教版", "八年级下册")));
        click(picker.findViewById(R.id.tv_sure));
        // Confirming the library textbook returns to its chapter list, and the grade tags leave
        // the screen.
        waitUntil("back to the chapters", () -> texts(picker).contains("第十九章 一次函数") && !texts(picker).contains("八年级下册"));

        synchronized (server.data()) { // 高中, a period without a grade level: its subjects come right under it
            // P3 is added as a child of the root TB cascade, and a cascade for TB/P3 is added with
            // only a subject level holding 数学 and 化学.
            cascade("TB").getAsJsonArray("hierarchies").get(0).getAsJsonObject().getAsJsonArray("children")
                    .add(JsonParser.parseString("{'tag_id': 'P3', 'global_tag_name': {'zh-CN': '高中'}}"));
            server.data().getAsJsonArray("ndr_tag_cascades").add(JsonParser.parseString("{'tag_path': 'TB/P3', 'hierarchies': [{"
                    + "'global_hierarchy_name': {'zh-CN': '学科'}, 'children': [{'tag_id': 'MA', 'global_tag_name': {'zh-CN': '数学'}},"
                    + " {'tag_id': 'CH', 'global_tag_name': {'zh-CN': '化学'}}]}]}"));
        }
        waitUntil("both chapter loads answered", () -> !asking()); // the picker's own and the confirmed textbook's
        click(picker.findViewById(R.id.tv_more_textbook));
        waitUntil("ndr textbooks again", () -> texts(picker).contains("人教版数学八年级下册"));
        // Under 高中 only the new cascade's subjects show: 化学 and 数学, with no 物理 and no grade row
        // such as 初二.
        click(picker, "高中");
        waitUntil("high school subjects", () -> texts(picker).contains("化学"));
        assertTrue(texts(picker).toString(), texts(picker).contains("数学") && !texts(picker).contains("物理") && !texts(picker).contains("初二"));
    }

    /** Leaving the textbook filter while a grade's subjects load, then the chapter picker while its chapters load: the late answers are dropped quietly. */
    @Test
    public void leaveTextbookPickersBeforeTheirAnswersCome() {
        synchronized (server.data()) { // 初一 has the subjects of 初二
            // A copy of the K8 cascade under path TB/P2/K7 gives 初一 subjects to request.
            JsonObject k7 = cascade("TB/P2/K8").deepCopy();
            k7.addProperty("tag_path", "TB/P2/K7");
            server.data().getAsJsonArray("ndr_tag_cascades").add(k7);
        }
        FaqAskModifyQuestion2Activity ask = askWithMathsChapters();
        View picker = ask.findViewById(R.id.filter_container);
        click(picker.findViewById(R.id.tv_more_textbook));
        waitUntil("ndr textbooks", () -> texts(picker).contains("人教版数学八年级下册"));

        synchronized (server.data()) { // the server answers only once the user has left both pickers
            click(picker, "初一");
            // The request for 初一's subjects is seen in flight, but it cannot be answered while the
            // lock is held.
            waitUntil("asked for the subjects", this::asking);
            click(picker.findViewById(R.id.tv_cancel)); // back in the chapter picker, which asks for its chapters again
            // The second cancel waits until the chapter picker has been laid out again, since
            // click requires a shown view with a size.
            waitUntil("chapter picker laid out", () -> picker.findViewById(R.id.tv_more_textbook).getWidth() > 0);
            click(picker.findViewById(R.id.tv_cancel));
        }
        waitUntil("answered", () -> !asking());
        idle();
        // After both late replies arrive, the picker shows no text, so neither reply brought a
        // picker back.
        assertEquals(List.of(), texts(picker));
    }

    /** Opens the ask screen, picks 数学 and its textbook's chapter picker, and waits for the chapters. */
    private FaqAskModifyQuestion2Activity askWithMathsChapters() {
        FaqCenterFragment centre = faqCentre();
        // Base data is needed for the subject list and its codes before 数学 can be chosen.
        loadBaseData();
        click(centre.getView().findViewById(R.id.iv_quiz));
        waitUntil("ask screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        FaqAskModifyQuestion2Activity ask = startNext(FaqAskModifyQuestion2Activity.class);
        click(ask.findViewById(R.id.line_subject));
        waitUntil("subjects", () -> shadowOf(app).getLatestPopupWindow() != null);
        click(popup(), "数学");
        // Adding a textbook opens the chapter picker inside filter_container. A known chapter
        // title shows the chapters have loaded.
        click(ask.findViewById(R.id.line_add_textbook));
        waitUntil("chapters", () -> texts(ask.findViewById(R.id.filter_container)).contains("第十九章 一次函数"));
        return ask;
    }

    /** The textbook filter's tag cascade for the path (the tag_cascades route's data). */
    private JsonObject cascade(String path) {
        // A linear search by tag_path. It returns the stored object itself, so callers' changes
        // reach the server, or null when no cascade matches.
        for (JsonElement c : server.data().getAsJsonArray("ndr_tag_cascades"))
            if (path.equals(c.getAsJsonObject().get("tag_path").getAsString())) return c.getAsJsonObject();
        return null;
    }
}
