/*
 * Shows the lesson files cached on the device as a vertical list, built from rows in the course
 * cache database, and resumes or restarts their downloads as it loads them. initView binds the
 * adapter to the shared lessons list; initListeners then clears notifications and calls
 * loadCachedLessons, so the adapter exists before any load runs. Taps act on a lesson's status:
 * status 0 pauses its task, 1 and 3 resume the download, and 2 opens the saved file. A long press
 * confirms, then deletes the task, file, database row and list entry. progressMap shares one
 * LessonDownloader per audio URL between the tap handler and loadCachedLessons.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.FileCacheAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCacheFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;

    /**
     * The adapter's backing list, passed by reference in initView; every change here must be
     * followed by an adapter notify call.
     */
    private List<LessonInfo> lessons = new ArrayList<>();
    private long lastClickTime;
    /**
     * Keyed by the raw, unnormalized audio URL, so a lesson reuses the same progress callback each
     * time its download is resumed.
     */
    private Map<String, LessonDownloader> progressMap = new HashMap<>();
    private FileCacheAdapter.OnItemClickListener itemListener = new FileCacheAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            /**
             * 处理快速点击时当前的触发逻辑
             */
            long currentTime = System.currentTimeMillis();
            // Debounce of 500 ms: with lastClickTime at 1000, a tap at 1300 is ignored and leaves
            // lastClickTime unchanged, so a tap at 1600 is accepted.
            if (currentTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTime;

            LessonInfo lessonInfo = lessons.get(position);
            if (null == lessonInfo) {
                return;
            }
            switch (lessonInfo.getStatus()) {
                case 0:
                    CacheTask task = lessonInfo.getTask();
                    if (null != task) {
                        FileDownloader.getImpl().pause(task.getTaskId());
                    }
                    break;
                case 1:
                case 3:
                    // URLs in the "notification_download" preference set are resumed into the
                    // cache directory with a progress callback; all others restart plainly to the
                    // lesson's own save path.
                    if (AppPreferences.getInstance().containsInStringSet("notification_download", lessonInfo.getLessonaudio_url())) {
                        String path = FileUtils.getCacheDir();
                        String filename = FileUtils.toLocalFileName(UrlUtils.normalizeUrl(lessonInfo.getLessonaudio_url()));
                        LessonDownloader progressCallback = new LessonDownloader("正在缓存");
                        // Reusing the stored callback keeps a single LessonDownloader per URL
                        // across repeated taps and reloads.
                        if (progressMap.containsKey(lessonInfo.getLessonaudio_url())) {
                            progressCallback = progressMap.get(lessonInfo.getLessonaudio_url());
                        } else {
                            progressMap.put(lessonInfo.getLessonaudio_url(), progressCallback);
                        }
                        DownloadHelper.startDownloadWithCallback(lessonInfo.getLessonaudio_url(), path, filename, progressCallback, null);

                    } else {
                        // Needs both a URL and a save path; if either is empty the tap does
                        // nothing.
                        if (!TextUtils.isEmpty(lessonInfo.getLessonaudio_url()) && !TextUtils.isEmpty(lessonInfo.getSavePath())) {
                            DownloadHelper.startDownload(lessonInfo.getLessonaudio_url(), lessonInfo.getSavePath());
                        }
                    }

                    break;
                case 2:
                    if (!TextUtils.isEmpty(lessonInfo.getSavePath())) {
                        activity.startActivity(FileUtils.getOpenFileIntent(lessonInfo.getSavePath()));
                    } else {
                        MessageUtils.showToast("无法打开此文件。");
                    }
                    break;
            }

        }

        @Override
        public void onItemLongClick(View v, final int position) {
            String text = "是否删除文件？";
            DialogUtils.createTwoButtonDialogWithText(activity,
                    text, "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 删除任务 和文件
                            LessonInfo lessonInfo = lessons.get(position);
                            if (null == lessonInfo) {
                                return;
                            }
                            CacheTask task = lessonInfo.getTask();
                            // Deletion only happens when a task, URL and save path all exist;
                            // otherwise the dialog closes with nothing changed.
                            if (null != task && !TextUtils.isEmpty(lessonInfo.getLessonaudio_url()) && !TextUtils.isEmpty(lessonInfo.getSavePath())) {
                                // Order of steps: clear the downloader's task and its data for
                                // that path, delete the file, drop the database row, then remove
                                // the row from the list and redraw.
                                FileDownloader.getImpl().clear(task.getTaskId(), lessonInfo.getSavePath());
                                FileUtils.deleteFile(lessonInfo.getSavePath(), false);
                                CourseCacheDBManager.getManager().deleteLessonByUrl(lessonInfo.getLessonaudio_url());
                                lessons.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).show();
        }
    };

    private FileCacheAdapter adapter;

    /**
     * The arguments bundle is empty, and initData ignores its arguments.
     */
    public static FileCacheFragment newInstance() {
        FileCacheFragment fr = new FileCacheFragment();
        Bundle b = new Bundle();
        fr.setArguments(b);

        return fr;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_cache;
    }

    /**
     * The null check covers calls made before initView has bound loadingView. An empty list shows
     * state 2; otherwise the loading view is hidden.
     */
    private void updateLoadingState() {
        if (loadingView == null) {
            return;
        }
        if (lessons.isEmpty() || lessons.size() == 0) {
            loadingView.showState(2);
        } else {
            loadingView.hide();
        }
    }

    /**
     * Matches by audio URL first. If that fails, it compares the first replay-file URL of both
     * entries, and only when both are non-empty. Because TextUtils.equals treats two nulls as
     * equal, two lessons with null audio URLs also match. Returns -1 when nothing matches.
     */
    private int findLessonIndex(List<LessonInfo> list, LessonInfo info) {
        for (int i = 0; i < list.size(); i++) {
            LessonInfo lessonInfo = list.get(i);
            if (TextUtils.equals(info.getLessonaudio_url(), lessonInfo.getLessonaudio_url())) {
                return i;
            } else if (info.getLessonInfo() != null &&
                    info.getLessonInfo().getReplay_file() != null &&
                    info.getLessonInfo().getReplay_file().size() > 0 &&
                    !TextUtils.isEmpty(info.getLessonInfo().getReplay_file().get(0).getUrl()) &&
                    lessonInfo.getLessonInfo() != null &&
                    lessonInfo.getLessonInfo().getReplay_file() != null &&
                    lessonInfo.getLessonInfo().getReplay_file().size() > 0 &&
                    !TextUtils.isEmpty(lessonInfo.getLessonInfo().getReplay_file().get(0).getUrl()) &&
                    TextUtils.equals(lessonInfo.getLessonInfo().getReplay_file().get(0).getUrl(), info.getLessonInfo().getReplay_file().get(0).getUrl())
            ) {
                return i;
            }
        }
        return -1;
    }

    public void loadCachedLessons() {
        // Scrolls to the top before the reload, and only when rows are already showing.
        if (lessons != null && lessons.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
        List<LessonInfo> dbLessons = CourseCacheDBManager.getManager().getCacheLesson(2);
        if (dbLessons != null) {
            // Before the in-memory list is dropped, each database task takes the larger byte
            // count. For example, database 1000 and memory 4000 gives 4000, so shown progress does
            // not move backwards on reload.
            for (LessonInfo info : dbLessons) {
                int index = findLessonIndex(lessons, info);
                if (index >= 0) {
                    CacheTask dbTask = info.getTask();
                    CacheTask memTask = lessons.get(index).getTask();
                    if (dbTask != null && memTask != null && dbTask.getSofarBytes() < memTask.getSofarBytes()) {
                        dbTask.setSofarBytes(memTask.getSofarBytes());
                    }
                    info.setTask(dbTask);
                }
            }
            // Clears and notifies before rebuilding, so the adapter never shows a mix of old and
            // new rows.
            lessons.clear();
            adapter.notifyDataSetChanged();

            for (LessonInfo info : dbLessons) {
                // Rows without an audio URL are skipped and never shown.
                if (TextUtils.isEmpty(info.getLessonaudio_url())) {
                    continue;
                }
                String url = info.getLessonaudio_url();
                if (AppPreferences.getInstance().containsInStringSet("notification_download", url)) {

                    String path = FileUtils.getCacheDir();
                    String filename = FileUtils.toLocalFileName(UrlUtils.normalizeUrl(url));
                    LessonDownloader progressCallback = new LessonDownloader("正在缓存");
                    if (progressMap.containsKey(url)) {
                        progressCallback = progressMap.get(url);
                    } else {
                        progressMap.put(url, progressCallback);
                    }
                    DownloadHelper.startDownloadWithCallback(url, path, filename, progressCallback, null);

                } else {
                    // Lessons not at status 2 are restarted. A lesson without a save path gets
                    // one, the cache directory plus the local file name of its normalized URL, and
                    // is recorded in the database with it before the download starts.
                    if (info.getStatus() != 2) {
                        if (TextUtils.isEmpty(info.getSavePath())) {
                            String path = FileUtils.getCacheDir();
                            String normalizedUrl = UrlUtils.normalizeUrl(url);
                            info.setSavePath(path + FileUtils.toLocalFileName(normalizedUrl));
                            DownloadHelper.startDownload(url, info.getSavePath());
                            CourseCacheDBManager.getManager().insert(info, normalizedUrl, info.getSavePath());
                        } else {
                            DownloadHelper.startDownload(url, info.getSavePath());
                        }
                    } else {
                        // A status 2 lesson whose save path is empty, or whose file no longer
                        // exists, has its database row deleted and is left out of the list.
                        if (info.getStatus() == 2) {
                            if (TextUtils.isEmpty(info.getSavePath())) {
                                if (!TextUtils.isEmpty(info.getLessonaudio_url())) {
                                    CourseCacheDBManager.getManager().deleteLessonByUrl(info.getLessonaudio_url());
                                }
                                continue;
                            } else {
                                File file = new File(info.getSavePath());
                                if (!file.exists()) {
                                    if (!TextUtils.isEmpty(info.getLessonaudio_url())) {
                                        CourseCacheDBManager.getManager().deleteLessonByUrl(info.getLessonaudio_url());
                                    }
                                    continue;
                                }
                            }
                        }

                    }
                }

                // Only entries that reach here are shown. This includes every resumed or restarted
                // download and each finished lesson whose file still exists.
                lessons.add(info);

            }
        }
        adapter.notifyDataSetChanged();
        updateLoadingState();
    }

    /**
     * Copies the task and status onto the existing list object rather than replacing it, then
     * redraws only that row. Input that matches no row is ignored.
     */
    public void updateLesson(LessonInfo lessonInfo) {
        int index = findLessonIndex(lessons, lessonInfo);
        if (index < 0) {
            return;
        }
        LessonInfo lesson = lessons.get(index);
        lesson.setTask(lessonInfo.getTask());
        lesson.setStatus(lessonInfo.getStatus());
        adapter.notifyItemChanged(index);
    }

    @Override
    public void initData(Bundle args) {

    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        // The adapter wraps the same lessons instance, so loadCachedLessons, updateLesson and
        // deletion update the screen through notify calls alone.
        adapter = new FileCacheAdapter(getContext(), itemListener, lessons);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        //取消所有提示消息
        NotificationManager notificationManager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels all notifications this app has shown, then loads the list.
        notificationManager.cancelAll();
        loadCachedLessons();
    }


}
