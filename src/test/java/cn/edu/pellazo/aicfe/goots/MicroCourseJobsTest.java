/*
 * Runs the micro-course features end to end under Robolectric: each test logs in, reaches a course
 * screen through the app's own activities, drives widgets and shadows, and then waits on screen
 * text and on the records held by the test server. openRecommended leads to the detail screen in
 * three steps: a MainActivity is used only to launch the recommendation list, and a click on a
 * title there opens the detail. stored(...) results are read as JSON arrays of objects, and the
 * user's records are picked out by user_id 10001. Two tests write into server.data() before the
 * detail loads, so that the response already carries curriculum_criteria as an object.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIRecommendMicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2Activity;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetailDiscussFragment;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseFragment;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class MicroCourseJobsTest extends AiJobsBase {

    /** A resource's curriculum criteria as the server sends them (the detail beans' sample): an object. */
    private static final String CURRICULUM_CRITERIA = "{\"resource_weight\":{\"recommend\":0,\"recommend_time\":null,\"shuffle\":4},\"tags\":[]}";

    /** Opens the micro-course from the AI recommendations of a knowledge point (job 40) and waits for its detail. */
    private MicroCourseDetail2Activity openRecommended(String title) {
        // The MainActivity is only set up to act as the launching context, and startNext then
        // picks up the activity it started.
        AIRecommendMicroCourseActivity.startWithAbility(Robolectric.buildActivity(MainActivity.class).setup().get(), "K0801", "A", "A", "一次函数");
        AIRecommendMicroCourseActivity recommend = startNext(AIRecommendMicroCourseActivity.class);
        View list = recommend.getWindow().getDecorView();
        // The list fills asynchronously, so the test polls the decor view's texts until the title
        // shows, and only then clicks it.
        waitUntil("recommended", () -> texts(list).contains(title));
        click(list, title);
        MicroCourseDetail2Activity detail = startNext(MicroCourseDetail2Activity.class);
        // The title appears in the detail only after its data has arrived, so later lookups in the
        // detail find loaded views.
        waitUntil("detail", () -> texts(detail.getWindow().getDecorView()).contains(title));
        return detail;
    }

    @Test
    public void watchMicroCourseAndGiveFeedback() {
        login();
        MicroCourseDetail2Activity detail = openRecommended("一次函数的图像");
        click(detail.findViewById(R.id.start));
        // Idling the main looper runs the work posted by the start click, so the VideoView has its
        // URI before the shadow is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = detail.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // The URI is passed as the failure message, so a mismatch shows the path that was actually
        // set.
        assertTrue(player.getVideoURIString(), player.getVideoURIString().endsWith("files/video/R2001.mp4"));
        // ShadowVideoView never prepares by itself, so the prepared callback is fired by hand with
        // a null player, and the app's listener must cope with that null.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        waitUntil("play record", () -> stored("play_records").toString().contains("R2001"));
        player.getOnCompletionListener().onCompletion(null);
        // Completion is also fired by hand, and idling for one second runs any task posted with a
        // delay of up to a second, such as the feedback dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View stars = dialog.findViewById(R.id.rating_bar);
        // The tap lands at 70% of the rating bar's width, at y 5; the assertion on the evaluation
        // below expects this tap to store a rating of 4.
        float fourth = stars.getWidth() * 0.7f;
        // A DOWN and an UP at the same point make one tap on the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fourth, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fourth, 5, 0));
        click(dialog.getWindow().getDecorView(), "简单");
        click(dialog.getWindow().getDecorView(), "有用");
        // The two records are written separately, so the test waits until both have arrived before
        // it reads either.
        waitUntil("evaluation and feedback", () -> stored("guide_feedbacks").toString().contains("R2001")
                && stored("evaluates").toString().contains("\"user_id\":\"10001\""));
        // Other users' evaluations can share the collection, so the one by user 10001 is picked,
        // and its first item must hold the rating from the tap.
        JsonObject evaluate = StreamSupport.stream(stored("evaluates").spliterator(), false).map(e -> e.getAsJsonObject())
                .filter(e -> "10001".equals(e.get("user_id").getAsString())).findFirst().get();
        assertEquals(4, evaluate.getAsJsonArray("items").get(0).getAsJsonObject().get("value").getAsInt());
        JsonObject feedback = stored("guide_feedbacks").get(0).getAsJsonObject();
        assertEquals(1, feedback.get("is_effective").getAsInt());
        assertEquals("hss-ai", feedback.get("session_id").getAsString());
        // The values passed back to the calling screen are read from the result intent; a missing
        // level reads as the default 0 and fails.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, result.getIntExtra("micro_course_level", 0));
        assertTrue(result.getBooleanExtra("micro_course_watched", false));
    }

    /**
     * Joins the favorite_ids of user 10001 for one target with commas, so an empty string means
     * not favourited and any duplicates stay visible.
     */
    private String favouritesOf(String target) {
        return StreamSupport.stream(stored("favorites").spliterator(), false).map(e -> e.getAsJsonObject())
                .filter(f -> "10001".equals(f.get("user_id").getAsString()) && target.equals(f.get("target_id").getAsString()))
                .map(f -> f.get("favorite_id").getAsString()).collect(Collectors.joining(","));
    }

    @Test
    public void unfavouriteAndFavouriteMicroCourse() {
        login();
        MicroCourseDetail2Activity detail = openRecommended("一次函数的图像");
        TextView collect = detail.findViewById(R.id.tv_collect);
        // R2001 starts out favourited for this user, so the first click removes it and the second
        // one adds it back.
        waitUntil("favourite state", () -> "已收藏".equals(collect.getText().toString()));
        click(collect);
        assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
        // The toast is shown at once, but the server record goes away later, hence the wait.
        waitUntil("unfavourited", () -> favouritesOf("R2001").isEmpty());
        click(collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        waitUntil("favourited", () -> !favouritesOf("R2001").isEmpty());
        assertEquals("已收藏", collect.getText().toString());
        // The result is polled because the collect_change flag may be set after the second click
        // returns.
        waitUntil("change passed back", () -> shadowOf(detail).getResultIntent() != null
                && shadowOf(detail).getResultIntent().getBooleanExtra("collect_change", false));
    }

    /** The student downloads a micro-course's courseware; its curriculum criteria come as an object: the detail still shows. */
    @Test
    public void downloadCourseware() throws Exception {
        // Writes to the shared server data are made under its lock, and before login, so every
        // later response for R2001 (index 0 in resources) carries the object.
        synchronized (server.data()) { // the server sends R2001's curriculum criteria as an object
            server.data().getAsJsonArray("resources").get(0).getAsJsonObject().add("curriculum_criteria", JsonParser.parseString(CURRICULUM_CRITERIA));
        }
        login();
        // the system binds FileDownloader's service (Robolectric binds nothing by itself); it runs in this process, so its
        // message flow goes back to the app side, as it does when the service has a process of its own; the disk has room
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The service is created by Robolectric, and its binder is registered for its component,
        // so the app's bindService receives it.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // With a MessageSnapshotGate as receiver, the snapshots the in-process service sends reach
        // the app's download listeners.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        MicroCourseDetail2Activity detail = openRecommended("一次函数的图像");
        View courseware = detail.findViewById(R.id.rv_course);
        waitUntil("courseware listed", () -> texts(courseware).contains("一次函数课件.pdf"));
        click(courseware, "下载课件");
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        // Each poll idles the main looper by 10 ms, so download callbacks posted there can run,
        // until the completion toast appears.
        waitUntil("downloaded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return "教学课件下载完成".equals(ShadowToast.getTextOfLatestToast());
        });
        File file = new File(FileUtils.getCoursewareDir(), "一次函数课件.pdf");
        // The saved file must match the server's source file byte for byte; that path is relative
        // to the working directory.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/courseware/R2001.pdf").toPath()), Files.readAllBytes(file.toPath())));
        // Idling lets the list refresh after the download, so the item shows its view label in
        // place of the download label.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(courseware).contains("查看"));
        assertTrue(texts(detail.findViewById(R.id.rv_material)).contains("一次函数练习.pdf"));
    }

    @Test
    public void discussMicroCourse() {
        login();
        MicroCourseDetail2Activity detail = openRecommended("一次函数的图像");
        click(detail.findViewById(R.id.tab_layout), "讨论");
        shadowOf(Looper.getMainLooper()).idle();
        // The discussion list is the view of the MicroCourseDetailDiscussFragment that the tab
        // switch attached after the idle.
        View list = detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MicroCourseDetailDiscussFragment).findFirst().get().getView();
        waitUntil("comments", () -> texts(list).contains("讲得很清楚，图像一画就懂了。"));
        // Expanding the reply line loads that comment's replies, which are then matched in the
        // list's joined text.
        click(list, "展开1条回复");
        waitUntil("replies", () -> texts(list).toString().contains("王老师【回复】李小红：谢谢，记得多做练习。"));
        EditText input = detail.findViewById(R.id.edt_discuss);
        input.setText("我也画了图像，k 越大越陡。");
        // onEditorAction with IME_ACTION_SEND hands the action to the field's editor-action
        // listener, as the keyboard's send key would, and that posts the comment.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil("my comment", () -> texts(list).contains("我也画了图像，k 越大越陡。"));
        // Clicking another user's comment turns the next send into a reply to them, as the new
        // hint shows.
        click(list, "讲得很清楚，图像一画就懂了。");
        assertEquals("回复 李小红:", input.getHint().toString());
        input.setText("同意！");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil("my reply", () -> texts(list).toString().contains("张小明 【我】：同意！"));
        // Long-clicking the user's own comment opens a confirm dialog, and the deletion happens
        // only after confirm.
        clickable(list, "我也画了图像，k 越大越陡。").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("comment deleted", () -> !texts(list).contains("我也画了图像，k 越大越陡。"));
        // Deleting the user's own comment must remove it from the server but keep the reply just
        // posted to the other comment.
        assertFalse(stored("comments").toString().contains("我也画了图像"));
        assertTrue(stored("comments").toString().contains("同意！"));
    }

    @Test
    public void browseLibraryBySubjectAndExcellent() {
        login();
        loadBaseData();
        click(openAiTab().getView().findViewById(R.id.tv_more));
        MicroCourseActivity library = startNext(MicroCourseActivity.class);
        // The fragment whose "type" argument is 1 backs the newest tab; it is located by that
        // argument, not by position.
        View root = library.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MicroCourseFragment && f.getArguments().getInt("type") == 1).findFirst().get().getView();
        waitUntil("newest list", () -> texts(root).contains("一次函数的图像") && texts(root).contains("浮力的计算"));
        // The newest list must leave out that resource even though other resources show.
        assertFalse(texts(root).contains("勾股定理讲义"));
        click(root(library), "评分最高");
        // The fragment with type 3 backs the best-rated tab.
        View rated = library.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MicroCourseFragment && f.getArguments().getInt("type") == 3).findFirst().get().getView();
        // Best rated first: the physics course must come before the maths one in the list's text
        // order.
        waitUntil("best rated first", () -> LiveListJobsTest.before(texts(rated), "浮力的计算", "一次函数的图像"));
        click(library.findViewById(R.id.tv_excellent)); // ticked on this tab: 最新 then sends its one, excellent, request
        click(root(library), "最新");
        // With excellent ticked, only excellent resources stay, so the physics course drops out
        // and the maths one remains.
        waitUntil("excellent only", () -> !texts(root).contains("浮力的计算"));
        assertTrue(texts(root).contains("一次函数的图像"));
        // Unticking requests the unfiltered list again.
        click(library.findViewById(R.id.tv_excellent));
        waitUntil("all again", () -> texts(root).contains("浮力的计算"));
        click(library.findViewById(R.id.tv_filter));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup is idled before checking that it is showing, and picking the physics subject
        // then narrows the list to that subject.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "物理");
        waitUntil("physics only", () -> texts(root).contains("浮力的计算") && !texts(root).contains("一次函数的图像"));

        synchronized (server.data()) { // R2002, a plain resource, comes with its curriculum criteria as an object
            // Index 1 in resources is R2002; the object is set before the click so that the detail
            // response carries it.
            server.data().getAsJsonArray("resources").get(1).getAsJsonObject().add("curriculum_criteria", JsonParser.parseString(CURRICULUM_CRITERIA));
        }
        click(root, "浮力的计算");
        MicroCourseDetail2Activity detail = startNext(MicroCourseDetail2Activity.class);
        waitUntil("detail", () -> texts(detail.getWindow().getDecorView()).contains("浮力的计算"));
    }
}
