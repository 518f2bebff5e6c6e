/*
 * Tests the live-lesson jobs: enrolling in a not-started lesson and cancelling, refusal when a
 * lesson is full, cancelling from the online classroom, downloading and opening courseware, and
 * the lists of enrolled, interactive and teacher lessons. The tests start from openMain or build
 * the online or holiday main screen themselves, pick rows by visible text, and poll with
 * waitUntil. The waitUntil of LiveJobsBase also moves the looper clock on for delayed work. Server
 * state is checked with stored(...) or edited through server.data().
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.ui.holiday.HolidayMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseApplyActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.teacher.TeacherCourseActivity;
import cn.edu.pellazo.aicfe.goots.view.FragmentTabHost;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class LessonJobsTest extends LiveJobsBase {

    /**
     * Switches to the not-started tab, waits for the title in the list fragment whose type
     * argument is 204, taps it and returns the detail screen it starts.
     */
    CourseNotStartActivity openNotStarted(MainActivity main, String title) {
        click(main.findViewById(R.id.rb_not_start));
        View list = list(main, 204);
        waitUntil("not started list", () -> texts(list).contains(title));
        click(list, title);
        return startNext(CourseNotStartActivity.class);
    }

    @Test
    public void enrolInANotStartedLessonAndCancel() {
        MainActivity main = openMain();
        CourseNotStartActivity lesson = openNotStarted(main, "一次函数的图像与性质");
        TextView enter = lesson.findViewById(R.id.tv_enter);
        waitUntil("lesson details", () -> texts(lesson.getWindow().getDecorView()).contains("王老师 / 数学 / 市级学科带头人") && "报名".contentEquals(enter.getText())
                && !texts(lesson.getWindow().getDecorView()).contains("K0801")); // the list's knowledge code, named by the details answer
        // The enrolment count starts at zero and must go up to one after enrolling.
        assertTrue(texts(lesson.getWindow().getDecorView()).contains("0人报名"));
        click(enter);
        waitUntil("enrolled", () -> "取消报名".contentEquals(enter.getText()));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // The toast alone does not prove the change, so the enrolment record is also checked on
        // the server.
        assertTrue(stored("applies", "live_lesson_id", "101"));
        assertTrue(texts(lesson.getWindow().getDecorView()).contains("1人报名"));
        click(enter);
        waitUntil("enrolment cancelled", () -> "报名".contentEquals(enter.getText()));
        assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("applies", "live_lesson_id", "101"));
    }

    @Test
    public void aFullLessonRefusesEnrolment() {
        MainActivity main = openMain();
        // Locked so the config changes while the server is not reading it.
        synchronized (server.data()) {
            // With a limit of one and one person already enrolled, the next enrolment must be
            // refused.
            server.data().getAsJsonObject("config").addProperty("apply_max", 1);
        }
        CourseNotStartActivity lesson = openNotStarted(main, "光的折射");
        TextView enter = lesson.findViewById(R.id.tv_enter);
        waitUntil("lesson details", () -> texts(lesson.getWindow().getDecorView()).contains("1人报名"));
        click(enter);
        waitUntil("refused", () -> "报名失败,报名人数已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored("applies", "live_lesson_id", "106"));
    }

    @Test
    public void cancelAnEnrolmentInTheOnlineClassroom() {
        login();
        loadBaseData();
        // Single mode, matching the online main screen that is built by hand below.
        AppPreferences.getInstance().setBoolean("current_mode_is_double", false);
        OnlineMainActivity main = Robolectric.buildActivity(OnlineMainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_not_start));
        waitUntil("school lessons", () -> texts(main.getWindow().getDecorView()).contains("串联和并联"));
        click(main.getWindow().getDecorView(), "串联和并联");
        CourseNotStartActivity lesson = startNext(CourseNotStartActivity.class);
        TextView enter = lesson.findViewById(R.id.tv_enter);
        // This student is already enrolled in the lesson, so the button first reads as cancel.
        waitUntil("enrolled, lesson details", () -> "取消报名".contentEquals(enter.getText()) && !texts(lesson.getWindow().getDecorView()).contains("K0920"));
        click(enter);
        waitUntil("enrolment cancelled", () -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()) && "报名".contentEquals(enter.getText()));
        assertFalse(stored("applies", "live_lesson_id", "105"));
    }

    @Test
    public void downloadAndOpenTheCoursewareOfALesson() throws Exception {
        // The download service must be bound before the download button can queue anything.
        bindDownloadService();
        MainActivity main = openMain();
        CourseNotStartActivity lesson = openNotStarted(main, "一次函数的图像与性质");
        View root = lesson.getWindow().getDecorView();
        waitUntil("preview files, lesson details", () -> texts(root).containsAll(List.of("一次函数预习单.pdf", "下载课件")) && !texts(root).contains("K0801"));
        click(root, "下载课件");
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        waitUntil("downloaded", () -> "教学课件下载完成".equals(ShadowToast.getTextOfLatestToast()) && texts(root).contains("查看"));
        String url = "http://127.0.0.1:" + server.port() + "/files/courseware/101-preview.pdf";
        // The expected local path is built from the served URL and the shown file name through
        // FileUtils, the same helper the app uses to name downloads.
        File file = new File(FileUtils.getDownloadDir() + FileUtils.getFileName(url, "一次函数预习单.pdf"));
        // Byte-for-byte equality with the served file shows that the whole file was written.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/courseware/101-preview.pdf")), Files.readAllBytes(file.toPath()));
        click(root, "查看");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent must point at the downloaded file.
        assertEquals(file.getName(), new File(open.getData().getPath()).getName());
    }

    @Test
    public void seeMyEnrolledLessons() {
        MainActivity main = openMain();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTab(4);
        // Lets the tab switch settle before "我的报名" is searched for by text.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getWindow().getDecorView(), "我的报名");
        CourseApplyActivity applied = startNext(CourseApplyActivity.class);
        View root = applied.getWindow().getDecorView();
        waitUntil("enrolled lessons", () -> texts(root).contains("串联和并联"));
        click(applied.findViewById(R.id.tv_filter));
        click(popup(), "进行中");
        // The enrolled lesson has not started, so the ongoing filter must hide it and the
        // not-started filter must show it again.
        waitUntil("no ongoing enrolled lesson", () -> !texts(root).contains("串联和并联"));
        click(applied.findViewById(R.id.tv_filter));
        click(popup(), "未开始");
        waitUntil("not started enrolled lesson", () -> texts(root).contains("串联和并联"));
        click(root, "串联和并联");
        // The detail gets the lesson through the course_info extra, and its id must be that of the
        // row tapped.
        assertEquals("105", ((GootsNotStartLessonBean) startNext(CourseNotStartActivity.class).getIntent()
                .getSerializableExtra("course_info")).getLive_lesson_id());
    }

    @Test
    public void seeMyInteractiveLessonsAndATeachersLessons() {
        login();
        loadBaseData();
        AppPreferences.getInstance().setBoolean("current_mode_is_double", true);
        HolidayMainActivity holiday = Robolectric.buildActivity(HolidayMainActivity.class).setup().get();
        click(holiday.getWindow().getDecorView(), "我的互动课堂");
        CourseActivity mine = startNext(CourseActivity.class);
        View root = mine.getWindow().getDecorView();
        waitUntil("my lessons", () -> texts(root).contains("勾股定理复习"));
        click(mine.findViewById(R.id.tv_filter));
        click(popup(), "物理");
        waitUntil("no physics lesson of mine", () -> !texts(root).contains("勾股定理复习"));

        // Opens the teacher page straight from its static starter, without going through a list.
        TeacherInfoActivity.start(holiday, "20001");
        TeacherInfoActivity teacher = startNext(TeacherInfoActivity.class);
        waitUntil("teacher page", () -> teacher.findViewById(R.id.rl_course_history) != null && texts(teacher.getWindow().getDecorView()).contains("王老师")
                && texts(teacher.getWindow().getDecorView()).contains("历史辅导1次")); // the count that lets the tap open the lessons
        click(teacher.findViewById(R.id.rl_course_history));
        TeacherCourseActivity lessons = startNext(TeacherCourseActivity.class);
        waitUntil("teacher's lessons", () -> texts(lessons.getWindow().getDecorView()).contains("勾股定理复习"));
        click(lessons.getWindow().getDecorView(), "勾股定理复习");
        // A finished lesson in the teacher's list opens the replay screen.
        assertEquals(ReplayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
