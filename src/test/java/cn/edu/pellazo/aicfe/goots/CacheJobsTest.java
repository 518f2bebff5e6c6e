/*
 * Drives lesson 103's offline caching end to end through the UI and then checks the cache database
 * and the files on disk. The replay page starts a download, and the download list in the mine area
 * shows, resumes, opens and deletes cached lessons and handouts. Every test that downloads binds
 * the download service first. downloadReplay holds the shared path: enter the main screen, open
 * the replay, click download and confirm the mobile-data dialog. Two tests force a failed download
 * before letting the list resume it, one by changing the server's lesson data and one by changing
 * the disk's reported free space.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.ui.mine.CourseCacheActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CacheJobsTest extends MineJobsBase {

    /** Caches lesson 103's replay and its handout from the replay page. */
    private ReplayActivity cacheLessonAndHandout() {
        // Bound before anything is downloaded, as in every downloading test in this class.
        bindDownloadService();
        ReplayActivity replay = downloadReplay();
        TextView download = replay.findViewById(R.id.tv_download);
        // The download button's label switching to the downloaded text marks the replay as cached,
        // so the success toast is only checked after that.
        waitUntil("replay cached", () -> "已下载".equals(download.getText().toString()));
        assertEquals("课件下载成功", ShadowToast.getTextOfLatestToast());
        // The handout is a separate download from the replay, with its own button and its own
        // success toast.
        waitUntil("handouts", () -> find(root(replay), "下载课件") != null);
        click(root(replay), "下载课件");
        waitUntil("handout downloaded", () -> "讲义下载成功".equals(ShadowToast.getTextOfLatestToast()));
        return replay;
    }

    @Test
    public void cacheReplayAndHandoutFromTheReplayPage() {
        ReplayActivity replay = cacheLessonAndHandout();
        // Clicking download on a lesson that is already cached still opens a confirm dialog, but
        // confirming it only shows the already-cached toast.
        click(replay.findViewById(R.id.tv_download));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals("课程已经缓存", ShadowToast.getTextOfLatestToast());
        // The view button launches an external viewer whose data URI ends in the handout's file
        // name, 103-1.png.
        click(root(replay), "查看");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("103-1.png"));
    }

    @Test
    public void manageDownloadsPlayAndDelete() {
        cacheLessonAndHandout();
        // Clears the activities started while caching, so the next started activity taken below is
        // the download list.
        shadowOf(app).clearNextStartedActivities();
        openMineItem("我的下载");
        CourseCacheActivity cache = startNext(CourseCacheActivity.class);
        // The live-course tab lists cached lessons, and the file tab clicked later lists cached
        // handouts.
        click(cache.findViewById(R.id.rb_live_course));
        waitUntil("cached lesson", () -> find(root(cache), "勾股定理复习") != null);
        clickItem(root(cache), "勾股定理复习");
        ReplayActivity replay = startNext(ReplayActivity.class);
        // A replay opened from the download list hides its collect button.
        assertEquals(View.GONE, replay.findViewById(R.id.iv_collect).getVisibility());
        replay.finish();

        click(cache.findViewById(R.id.rb_file));
        waitUntil("cached handout", () -> find(root(cache), "勾股定理复习.png") != null);
        clickItem(root(cache), "勾股定理复习.png");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Long-clicking a row asks for confirmation; confirming it removes both the row and the
        // handout's file in the cache directory.
        item(root(cache), "勾股定理复习.png").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("handout removed", () -> find(root(cache), "勾股定理复习.png") == null);
        assertFalse(new File(FileUtils.getCacheDir() + "103-1.png").exists());

        click(cache.findViewById(R.id.rb_live_course));
        // Idles the main looper so the lesson tab's rows exist before item looks one up, because
        // this step has no waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
        item(root(cache), "勾股定理复习").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("lesson removed", () -> find(root(cache), "勾股定理复习") == null);
        // Deleting the lesson clears both its database row and its segment folder, which is named
        // after the lesson title.
        assertNull(CourseCacheDBManager.getManager().getLessonById(103));
        assertFalse(new File(FileUtils.getSegmentDir() + "勾股定理复习").exists());
    }

    /** Gives lesson 103 these video segments (none: its replay is one file). */
    private void videoSegments(String urls) {
        // Index 2 of the stub server's lessons array holds lesson 103. The URLs are
        // comma-separated with a {base} prefix, and an empty string leaves a replay of a single
        // file.
        server.data().getAsJsonArray("lessons").get(2).getAsJsonObject().addProperty("lessonvedio_url", urls);
    }

    /** Lesson 103, cached from its replay page. */
    private ReplayActivity downloadReplay() {
        enterMainScreen(true);
        ReplayActivity replay = openReplay();
        click(replay.findViewById(R.id.tv_download));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm)); // download over mobile data
        return replay;
    }

    @Test
    public void aSegmentedLessonFailsWhileASegmentIsMissingAndFinishesFromTheList() throws Exception {
        bindDownloadService();
        videoSegments("{base}files/replay/103.mp4,{base}files/replay/103-2.mp4"); // no 103-2.mp4
        ReplayActivity replay = downloadReplay();
        waitUntil("failed", () -> "课件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载", ((TextView) replay.findViewById(R.id.tv_download)).getText().toString());
        // The failed download leaves the lesson in the database with status 1.
        assertEquals(1, CourseCacheDBManager.getManager().getLessonById(103).getStatus());
        replay.finish();
        // The missing segment is created by copying the first one. The finally block deletes it
        // again so the server's files are unchanged for later tests, whether or not the wait
        // succeeds.
        Path missing = Paths.get("stubs/server/files/replay/103-2.mp4");
        CourseCacheActivity cache;
        try {
            Files.copy(Paths.get("stubs/server/files/replay/103.mp4"), missing); // the segment is back on the server
            openMineItem("我的下载");
            cache = startNext(CourseCacheActivity.class);
            click(cache.findViewById(R.id.rb_live_course)); // the list resumes each segment
            // A visible time field on the lesson's row marks the resumed download as complete.
            waitUntil("downloaded", () -> item(root(cache), "勾股定理复习").findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
        } finally {
            Files.delete(missing);
        }
        File folder = new File(FileUtils.getSegmentDir() + "勾股定理复习");
        // Each segment is saved under its own file name inside the lesson's folder.
        assertTrue(new File(folder, "103.mp4").isFile() && new File(folder, "103-2.mp4").isFile());
        click(root(cache), "勾股定理复习");
        ReplayActivity cached = startNext(ReplayActivity.class);
        SeekBar seek = cached.findViewById(R.id.replay_seek_bar);
        // The seek bar's max reaching 5000 is taken as the cached video being prepared.
        waitUntil("video prepared", () -> seek.getMax() == 5000);
    }

    @Test
    public void resumeAFailedDownloadFromTheListAndReplayItOffline() {
        bindDownloadService();
        ShadowStatFs.registerStats("/", 100000, 0, 0); // the disk is full
        videoSegments(""); // a replay of one file: the audio and the whiteboard
        ReplayActivity replay = downloadReplay();
        waitUntil("failed", () -> "课件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The whiteboard path is saved even though the audio failed, and the offline replay at the
        // end plays against it.
        waitUntil("whiteboard saved", () -> CourseCacheDBManager.getManager().getLessonById(103).getPalettePath() != null);
        replay.finish();
        // Free space is restored before the list opens, so the download the list resumes can
        // succeed.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        openMineItem("我的下载");
        CourseCacheActivity cache = startNext(CourseCacheActivity.class);
        click(cache.findViewById(R.id.rb_live_course)); // the list resumes the download
        waitUntil("downloaded", () -> item(root(cache), "勾股定理复习").findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
        cache.finish();
        openMineItem("我的下载"); // the lesson stays in the list: its file is where the list keeps it
        CourseCacheActivity again = startNext(CourseCacheActivity.class);
        click(again.findViewById(R.id.rb_live_course));
        // Port 1 on localhost refuses connections, so every request fails and the replay has to
        // use local files.
        ServerConfig.setBase("http://127.0.0.1:1/"); // offline
        click(root(again), "勾股定理复习");
        ReplayActivity offline = startNext(ReplayActivity.class);
        // Registers a 5000 ms duration for the local lesson file only. A seek bar max of 5000
        // therefore shows the player opened that file and not a remote address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getLessonDir() + "103.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(offline.findViewById(R.id.start)); // plays the audio with the whiteboard saved at download time
        SeekBar seek = offline.findViewById(R.id.replay_seek_bar);
        waitUntil("audio prepared", () -> seek.getMax() == 5000);
    }
}
