/*
 * Drives the home screen's live lesson lists under Robolectric by tapping their controls and
 * waiting until the list's visible texts show the expected lessons in the expected order. Each
 * test starts from openMain() and picks a list with list(main, n). Lessons are told apart only by
 * their title texts. One test adds an enrolment to the shared server data under its lock. Another
 * holds that lock so the server cannot answer until the screen has been torn down.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.ui.live.AllSpecialActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.SlpSpecialActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;

import cn.edu.pellazo.aicfe.goots.hd.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class LiveListJobsTest extends LiveJobsBase {

    /**
     * True only when both titles are listed and a comes first; indexOf takes the first match, so
     * texts [x, a, b] give 1 < 2 and true, while a missing title gives false instead of comparing
     * -1.
     */
    static boolean before(List<String> texts, String a, String b) {
        return texts.contains(a) && texts.contains(b) && texts.indexOf(a) < texts.indexOf(b);
    }

    @Test
    @Config(qualifiers = "+h2000dp-large") // a large screen loads a list's second page at once; tall enough to show both not-started lessons
    public void browseTheLiveCourseLists() throws InterruptedException {
        // The ongoing list loading first shows the main screen is ready before its tabs are
        // switched.
        MainActivity main = openMain();
        waitUntil("ongoing list", () -> texts(list(main, 200)).contains("浮力"));
        click(main.findViewById(R.id.rb_not_start));
        View notStarted = list(main, 204);
        // Default order on this tab puts 一次函数的图像与性质 above 光的折射; the 最热 sort below must reverse
        // exactly this pair.
        waitUntil("not started list", () -> before(texts(notStarted), "一次函数的图像与性质", "光的折射"));
        click(notStarted.findViewById(R.id.tv_sort));
        click(popup(), "最热");
        waitUntil("sorted by applications", () -> before(texts(notStarted), "光的折射", "一次函数的图像与性质"));
        // The enrolment must be in the server data before tv_apply is tapped, since the
        // enrolled-only list is fetched on that tap.
        JsonObject enrolment = new JsonObject(); // the student has enrolled in it meanwhile, as in the ongoing 浮力
        enrolment.addProperty("live_lesson_id", "101");
        enrolment.addProperty("user_id", "10001");
        // Server data is shared with the thread that answers requests, so it is changed only while
        // holding its lock.
        synchronized (server.data()) {
            server.data().getAsJsonArray("applies").add(enrolment);
        }
        // The first tap narrows the list to enrolled lessons and the second tap at the next click
        // restores every lesson.
        click(notStarted.findViewById(R.id.tv_apply));
        waitUntil("enrolled only", () -> texts(notStarted).contains("一次函数的图像与性质") && !texts(notStarted).contains("光的折射"));
        // Lesson 101 is the not-started one enrolled above; 浮力 is enrolled but ongoing, so it must
        // stay off this tab.
        assertFalse("the enrolled ongoing lesson is not one of the not-started ones", texts(notStarted).contains("浮力"));
        click(notStarted.findViewById(R.id.tv_apply));
        waitUntil("all lessons again", () -> texts(notStarted).containsAll(List.of("一次函数的图像与性质", "光的折射")));
        click(notStarted.findViewById(R.id.tv_filter));
        View filter = popup();
        // Choosing 数学 and then confirming leaves only the maths lesson, as the wait below checks.
        click(filter, "数学");
        click(filter.findViewById(R.id.tv_confim));
        waitUntil("maths only", () -> texts(notStarted).contains("一次函数的图像与性质") && !texts(notStarted).contains("光的折射"));
        click(main.findViewById(R.id.rb_complete));
        View finished = list(main, 201);
        waitUntil("finished list", () -> texts(finished).contains("勾股定理复习"));
        Thread.sleep(500); // the second page, asked for after the last lesson's start_time, has come
        idle();
        // Exactly one copy shows that the second page, fetched from the last lesson's start_time,
        // did not list that lesson again.
        assertEquals("listed once", 1, Collections.frequency(texts(finished), "勾股定理复习"));
        assertFalse(texts(finished).contains("浮力"));
    }

    /** The student turns to the not-started lessons and leaves the app before today's poster comes: it is dropped, not shown on the gone screen. */
    @Test
    public void leaveBeforeTodaysPosterComes() {
        MainActivity main = openMain();
        waitUntil("ongoing list", () -> texts(list(main, 200)).contains("浮力"));
        // Waiting for the special-topics request to finish means the only request the lock below
        // holds back is the one the not-started tab makes.
        waitUntil("specials", () -> !asking());
        synchronized (server.data()) { // the server answers only once the user has left
            click(main.findViewById(R.id.rb_not_start));
            // The tab's request is now in flight and blocked on the lock, so the activity is
            // finished and destroyed before any answer.
            waitUntil("asked", this::asking);
            main.onBackPressed();
            lifecycle(main).pause().stop().destroy();
        }
        waitUntil("answered", () -> !asking());
        // Runs the queued main-thread work, so the late answer has been handled before the dialog
        // check.
        idle();
        // Passes whether no dialog was ever made or one exists but is not showing.
        assertTrue("no poster over the gone screen", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browseSpecialTopics() throws Exception {
        MainActivity main = openMain();
        waitUntil("specials banner", () -> main.findViewById(R.id.iv_special).getVisibility() == View.GONE); // the placeholder gives way
        click(main.findViewById(R.id.tv_all_special));
        AllSpecialActivity all = startNext(AllSpecialActivity.class);
        View root = all.getWindow().getDecorView();
        waitUntil("all specials", () -> texts(root).containsAll(List.of("初二数学重点专题", "初二物理浮力专题")));
        Thread.sleep(1000); // the app ignores a second list request within a second
        click(all.findViewById(R.id.tv_sort_subject));
        click(popup(), "物理");
        waitUntil("physics specials", () -> texts(root).contains("初二物理浮力专题") && !texts(root).contains("初二数学重点专题"));
        // Tapping the physics special opens its page in a WebView; the URL must carry id=2 and an
        // auth parameter.
        click(root, "初二物理浮力专题");
        SlpSpecialActivity special = startNext(SlpSpecialActivity.class);
        WebView web = (WebView) find(special.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("specialApp.html?id=2&auth="));
    }

    @Test
    public void searchLessons() {
        MainActivity main = openMain();
        click(main.findViewById(R.id.rb_not_start));
        View notStarted = list(main, 204);
        waitUntil("not started list", () -> texts(notStarted).containsAll(List.of("一次函数的图像与性质", "光的折射")));
        click(notStarted.findViewById(R.id.rl_search));
        SearchActivity search = startNext(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("函数");
        click(search.findViewById(R.id.tv_search));
        // Tapping tv_search ends SearchActivity with a result instead of searching in place.
        assertTrue(search.isFinishing());
        // Robolectric does not route a finished activity's result back, so the search result
        // intent is handed to the main activity by hand.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil("search result", () -> texts(notStarted).contains("一次函数的图像与性质") && !texts(notStarted).contains("光的折射"));
        // The keyword itself stays visible on the list screen while the search applies.
        assertTrue(texts(notStarted).contains("函数"));
        // Clearing the search brings back both not-started lessons.
        click(notStarted.findViewById(R.id.search_del_img));
        waitUntil("search cleared", () -> texts(notStarted).containsAll(List.of("一次函数的图像与性质", "光的折射")));
    }
}
