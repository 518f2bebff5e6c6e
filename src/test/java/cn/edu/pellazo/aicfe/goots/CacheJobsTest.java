package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseCacheActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CacheJobsTest extends MineJobsBase {

    /** Caches lesson 103's replay and its handout from the replay page. */
    private ReplayActivity cacheLessonAndHandout() {
        bindDownloadService();
        enterMainScreen(true);
        ReplayActivity replay = openReplay();
        TextView download = replay.findViewById(R.id.tv_download);
        click(download);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // download over mobile data
        waitUntil("replay cached", () -> "已下载".equals(download.getText().toString()));
        assertEquals("课件下载成功", ShadowToast.getTextOfLatestToast());
        waitUntil("handouts", () -> find(root(replay), "下载课件") != null);
        click(root(replay), "下载课件");
        waitUntil("handout downloaded", () -> "讲义下载成功".equals(ShadowToast.getTextOfLatestToast()));
        return replay;
    }

    @Test
    public void cacheReplayAndHandoutFromTheReplayPage() {
        ReplayActivity replay = cacheLessonAndHandout();
        click(replay.findViewById(R.id.tv_download));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("课程已经缓存", ShadowToast.getTextOfLatestToast());
        click(root(replay), "查看");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("103-1.png"));
    }

    @Test
    public void manageDownloadsPlayAndDelete() {
        cacheLessonAndHandout();
        shadowOf(app).clearNextStartedActivities();
        openMineItem("我的下载");
        CourseCacheActivity cache = startNext(CourseCacheActivity.class);
        click(cache.findViewById(R.id.rb_live_course));
        waitUntil("cached lesson", () -> find(root(cache), "勾股定理复习") != null);
        clickItem(root(cache), "勾股定理复习");
        ReplayActivity replay = startNext(ReplayActivity.class);
        assertEquals(View.GONE, replay.findViewById(R.id.iv_collect).getVisibility());
        replay.finish();

        click(cache.findViewById(R.id.rb_file));
        waitUntil("cached handout", () -> find(root(cache), "勾股定理复习.png") != null);
        clickItem(root(cache), "勾股定理复习.png");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        item(root(cache), "勾股定理复习.png").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("handout removed", () -> find(root(cache), "勾股定理复习.png") == null);
        assertFalse(new File(FileUtils.getCacheDir() + "103-1.png").exists());

        click(cache.findViewById(R.id.rb_live_course));
        shadowOf(Looper.getMainLooper()).idle();
        item(root(cache), "勾股定理复习").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("lesson removed", () -> find(root(cache), "勾股定理复习") == null);
        assertNull(CourseCacheDBManager.getManager().getLessonById(103));
        assertFalse(new File(FileUtils.getSegmentDir() + "勾股定理复习").exists());
    }
}
