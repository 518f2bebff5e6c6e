/*
 * Exercises the one-to-one coaching tab: teacher pages by type (1 recommended, 2 coached, 3
 * followed), the subject filter, the recommend dialog, a coaching request when no teacher is free,
 * search with order and filter, a teacher's profile, following and unfollowing, the followed list
 * under "mine", and a teacher list opened by ids. Most tests begin with openOne2OneTab, which logs
 * in, loads base data and opens tab 1. page(type) returns an empty View while that page is not yet
 * created, so waits on it keep polling until it is. The server's stored rows are checked through
 * stored(...).
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyFollowTeacherActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneFragment;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherListActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchFilterActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;


import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TeacherJobsTest extends OneToOneTestBase {

    @Test
    public void browseRecommendedCoachedAndFollowedTeachersBySubject() {
        One2OneFragment tab = openOne2OneTab();
        // Page 1 holds the recommended teachers, and the free status is shown beside them.
        waitUntil("recommended teachers", () -> texts(page(1)).contains("王老师"));
        assertTrue(texts(page(1)).contains("空闲"));
        // The page tabs are picked by their text inside the ctl tab bar.
        click(tab.getView().findViewById(R.id.ctl), "辅导过的");
        waitUntil("coached teachers", () -> texts(page(2)).contains("王老师"));
        click(tab.getView().findViewById(R.id.ctl), "我关注的");
        waitUntil("followed teachers", () -> texts(page(3)).contains("王老师"));
        click(tab.getView().findViewById(R.id.ctl), "推荐");
        pickSubject(tab, "英语");
        // Both the recommended page and the followed page must drop the maths teacher once English
        // is picked; the subject label then shows the choice.
        waitUntil("english filter", () -> !texts(page(1)).contains("王老师") && !texts(page(3)).contains("王老师"));
        assertEquals("英语", ((TextView) tab.getView().findViewById(R.id.tv_screen)).getText().toString());
    }

    @Test
    public void recommendTeacherForSubject() throws InterruptedException {
        One2OneFragment tab = openOne2OneTab();
        click(tab.getView().findViewById(R.id.ll_recommend));
        Dialog subjects = ShadowDialog.getLatestDialog();
        click(subjects.getWindow().getDecorView(), "英语");
        waitUntil("no teacher toast", () -> "该学科目前无合适推荐老师，请你选择其他学科老师进行推荐".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1000); // the app ignores a second request within a second
        click(tab.getView().findViewById(R.id.ll_recommend));
        // The subjects dialog captured before is clicked again instead of being looked up anew.
        click(subjects.getWindow().getDecorView(), "数学");
        waitUntil("recommend dialog", () -> dialogWith("孙老师") != null);
        // row finds the innermost list row in the recommend dialog that shows this teacher, so the
        // click lands on the row itself.
        click(row(dialogWith("孙老师").getWindow().getDecorView(), "王老师"));
        TeacherInfoActivity info = startNext(TeacherInfoActivity.class);
        waitUntil("profile", () -> texts(info.getWindow().getDecorView()).contains("王老师"));
    }

    @Test
    public void askAllTeachersOfASubjectWhenNoneIsFree() {
        One2OneFragment tab = openOne2OneTab();
        View send = tab.getView().findViewById(R.id.ll_send_message_to_teacher);
        // The send bar stays hidden until a subject has been picked.
        assertEquals("no subject chosen", View.GONE, send.getVisibility());
        pickSubject(tab, "物理");
        waitUntil("send request offered", () -> send.getVisibility() == View.VISIBLE);
        click(send);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已将辅导申请发送到教师，请耐心等待教师上线"));
        // The request must be stored on the server with course "physics".
        waitUntil("request stored for the physics teachers", () -> stored("coach_requests", "course", "physics"));
        // every check in flight now asks for physics, so only the maths check's own answer can hide the bar again
        pickSubject(tab, "物理");
        waitUntil("send request offered again", () -> send.getVisibility() == View.VISIBLE);
        pickSubject(tab, "数学");
        // Picking maths, where a teacher is free, hides the bar again.
        waitUntil("no request offered while a maths teacher is free", () -> send.getVisibility() == View.GONE);
        // Exactly one request is stored, and it names only teacher 20002.
        assertEquals("one open request, none while a maths teacher was free", 1, stored("coach_requests").size());
        assertEquals("[\"20002\"]", stored("coach_requests").get(0).getAsJsonObject().get("teacher_ids").toString());
    }

    /**
     * Opens the subject popup from tv_screen and clicks the subject's text in it.
     */
    private void pickSubject(One2OneFragment tab, String subject) {
        click(tab.getView().findViewById(R.id.tv_screen));
        click(popup(), subject);
    }

    @Test
    public void searchTeachersByNameAndFilter() {
        One2OneFragment tab = openOne2OneTab();
        click(tab.getView().findViewById(R.id.rl_closed));
        SearchActivity search = startNext(SearchActivity.class);
        View screen = search.getWindow().getDecorView();
        waitUntil("all teachers", () -> texts(screen).contains("赵老师") && texts(screen).contains("王老师"));
        // Waits for the list's two opening loads before changing the order, so that neither of
        // their answers replaces the ordered list.
        waitForOpeningLoads(search);
        click(search.findViewById(R.id.tv_order));
        click(popup(), "评分");
        // before (from LiveListJobsTest) holds when the first name comes earlier than the second
        // in the screen's texts.
        waitUntil("best rated first", () -> LiveListJobsTest.before(texts(screen), "孙老师", "王老师"));
        ((EditText) search.findViewById(R.id.search_edit)).setText("赵");
        click(search.findViewById(R.id.tv_search));
        waitUntil("name search", () -> texts(screen).contains("赵老师") && !texts(screen).contains("王老师"));

        click(tab.getView().findViewById(R.id.iv_screen));
        // Built by hand from the started intent, rather than with startNext, so the controller can
        // stop it while the filter screen is open and bring it back afterwards.
        ActivityController<SearchActivity> filtered = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitForOpeningLoads(filtered.get());
        // The filter screen is started by the filtered search screen, so it comes next in the
        // queue.
        SearchFilterActivity filter = startNext(SearchFilterActivity.class);
        filtered.pause().stop();
        click(filter.findViewById(R.id.cb_same_school));
        click(filter.findViewById(R.id.tv_confirm));
        // Confirming closes the filter screen.
        assertTrue(filter.isFinishing());
        // Restart, start and resume are the calls the search screen gets when the filter closes;
        // the filtered result is expected after them.
        filtered.restart().start().resume();
        View result = filtered.get().getWindow().getDecorView();
        waitUntil("same school teachers", () -> texts(result).contains("王老师") && !texts(result).contains("赵老师"));
    }

    /** A late answer to one of the result list's two opening loads (initView's, onStart's) would overturn a later list; each answer moves its offset a page on. */
    private void waitForOpeningLoads(SearchActivity search) {
        Object results = search.getSupportFragmentManager().findFragmentById(R.id.fl_result);
        // Reads the private offset of the result fragment; 20 is the value it reaches once both
        // opening answers are in.
        waitUntil("both opening loads answered", () -> ReflectionHelpers.<Integer>getField(results, "offset") == 20);
    }

    @Test
    public void teacherProfileShowsWhatTheServerKnows() {
        One2OneFragment tab = openOne2OneTab();
        waitUntil("recommended teachers", () -> row(page(1), "王老师") != null);
        // The profile shows knowledge points by name, so the code table filled by the base-data
        // sync must be ready first.
        waitUntil("knowledge points", () -> "勾股定理".equals(KnowledgeDBManager.getManager().getNameByCode("K0810")));
        click(row(page(1), "王老师"));
        TeacherInfoActivity info = startNext(TeacherInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        waitUntil("profile", () -> texts(screen).contains("王老师"));
        // The knowledge points appear joined by a comma in one text.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("北京市第一中学", "数学", "市级学科带头人", "9.0", "教龄：15",
                "一次函数,勾股定理")));
    }

    @Test
    public void followAndUnfollowTeacher() {
        server.data().getAsJsonObject("config").addProperty("refresh_interval", 0); // no minimum time between list refreshes
        One2OneFragment tab = openOne2OneTab();
        click(tab.getView().findViewById(R.id.ctl), "我关注的");
        waitUntil("followed teachers", () -> row(page(3), "王老师") != null);
        click(row(page(3), "王老师"));
        // Built by hand so that the profile can be destroyed further down, which returns control
        // to the tab.
        ActivityController<TeacherInfoActivity> info = Robolectric.buildActivity(TeacherInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView follow = info.get().findViewById(R.id.tv_follow);
        // A teacher loaded as followed shows "取消关注", whereas a follow made here shows "已关注"; both
        // labels are checked below.
        waitUntil("followed state", () -> "取消关注".contentEquals(follow.getText()));
        click(follow);
        waitUntil("unfollowed", () -> "关注".contentEquals(follow.getText()));
        // Each change must reach the server's stored follows, not only the button.
        assertFalse(stored("master_collections", "teacher_id", "20001"));
        click(follow);
        waitUntil("followed again", () -> "已关注".contentEquals(follow.getText()));
        assertTrue(stored("master_collections", "teacher_id", "20001"));
        click(follow);
        waitUntil("unfollowed again", () -> "关注".contentEquals(follow.getText()));
        info.pause().stop().destroy();
        // After the profile is closed, the followed page refreshes and no longer lists the
        // teacher; a refresh_interval of 0 lets that refresh run at once.
        waitUntil("followed tab refreshed", () -> !texts(page(3)).contains("王老师"));
    }

    @Test
    public void followedTeachersFromMine() {
        // Tab 4 is the mine tab.
        View mine = openMainTab(4);
        waitUntil("mine menu", () -> row(mine, "我关注的老师") != null);
        click(row(mine, "我关注的老师"));
        View screen = startNext(MyFollowTeacherActivity.class).getWindow().getDecorView();
        waitUntil("followed teachers", () -> texts(screen).contains("王老师"));
        assertFalse(texts(screen).contains("赵老师"));
    }

    @Test
    public void teacherListFromNotificationShowsTheNamedTeachers() {
        loginWithBaseData();
        // The teacher ids are given as one comma-separated string.
        Intent intent = new Intent(app, TeacherListActivity.class).putExtra("ids", "20001,20002");
        TeacherListActivity list = open(TeacherListActivity.class, intent).get();
        View screen = list.getWindow().getDecorView();
        waitUntil("teachers", () -> texts(screen).contains("王老师") && texts(screen).contains("赵老师"));
        assertFalse(texts(screen).contains("孙老师"));
        // The row for the second teacher also carries that teacher's offline status.
        assertTrue(texts(row(screen, "赵老师")).contains("离线"));
        click(row(screen, "王老师"));
        // Clicking a row opens that teacher's profile and passes the teacher's id as teacher_id.
        assertEquals("20001", startNext(TeacherInfoActivity.class).getIntent().getStringExtra("teacher_id"));
    }

    /** Opening the teacher list while the IM is not signed in signs in to it again and keeps the user signed in for the next start. */
    @Test
    public void teacherListKeepsTheUserSignedIn() {
        // Signs in through the login screen's own form, so login_success is set by the app itself.
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText("student01");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.cb_read));
        click(login.findViewById(R.id.tv_login));
        // Waits on the stored preference, which the login answer sets.
        waitUntil("signed in", () -> (boolean) AppPreferences.getInstance().getValue("login_success", false));
        NIMClient.setStatus(StatusCode.UNLOGIN); // the IM session has gone, as in a new app process opened from a notification
        TeacherListActivity list = open(TeacherListActivity.class, new Intent(app, TeacherListActivity.class).putExtra("ids", "20001,20002")).get();
        // the list loads on the answer to its own IM login, which comes after the answer to the re-login it asks first
        waitUntil("teachers", () -> texts(list.getWindow().getDecorView()).contains("王老师"));
        // The IM re-login must not clear the stored sign-in.
        assertTrue("still signed in after the IM re-login", (boolean) AppPreferences.getInstance().getValue("login_success", false));
    }
}
