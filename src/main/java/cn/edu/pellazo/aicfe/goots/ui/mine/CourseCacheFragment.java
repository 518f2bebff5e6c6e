/*
 * Lists the cached lessons of one kind, read from CourseCacheDBManager, and restarts any downloads
 * that have not finished. newInstance puts "type" in the arguments, initData reads it, and
 * initView binds the adapter to the shared lessons list. initListeners clears all notifications
 * and then calls reloadCacheList, which rebuilds that list and starts downloads. A download either
 * reports through a per-URL LessonDownloader, when its URL is in the "notification_download"
 * preference set, or goes through a plain DownloadHelper.startDownload. Item clicks pause, retry
 * or open a replay according to the lesson status, and a long press deletes the lesson after
 * confirmation.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CachedCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.ui.replay.CoachReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.SegmentAdapter.Segment;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the in-memory lesson list, the downloader map and the click timestamp that the list
 * rebuild, the click handlers and the download starters all share.
 */
public class CourseCacheFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private CachedCourseAdapter adapter;
    /**
     * Backs the adapter directly, so every rebuild clears and refills this same instance instead
     * of replacing it, and then calls notifyDataSetChanged.
     */
    private List<LessonInfo> lessons = new ArrayList<>();
    // 课程类型，0表示课程视频，1表示直播课资源
    private int type = 0;
    private LoadingView loadingView;

    /**
     * 每次下载任务需对应一个下载通知视图，才能在通知栏显示单独的通知项
     */
    private Map<String,LessonDownloader> downloadNotices = new HashMap<>();

    /**
     * Time of the last click that was accepted; it starts at 0, so the first click always passes
     * the 500 ms check.
     */
    private long lastClickTime;
    /**
     * Chooses an action from the lesson status: 0 pauses the task, 1 and 3 retry the download, and
     * 2 opens the finished lesson for replay.
     */
    CachedCourseAdapter.OnItemActionListener itemListener = new CachedCourseAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            long currentTime = System.currentTimeMillis();
            // 预防点击过快，点击500ms以内，点击事件无效
            if(currentTime - lastClickTime < 500){
                return;
            }
            lastClickTime = currentTime;
            // Position indexes straight into the shared lessons list that the adapter was built
            // with.
            LessonInfo info = lessons.get(position);
            switch (info.getStatus()){
                case 0:
                    CacheTask task = info.getTask();
                    if (null != task) {
                        // Pauses by the stored task id; a lesson with no task is left as it is.
                        FileDownloader.getImpl().pause(task.getTaskId());
                    }
                    break;
                case 1:
                case 3:
                    // 重试下载
                    if(!startVideoSegmentDownload(info)){
                        // 需要通过通知栏的方式展示下载进度
                        if(AppPreferences.getInstance().containsInStringSet("notification_download",info.getLessonaudio_url())) {
                            // Notification-backed retries save into the cache root, under the file
                            // name taken from the last segment of the audio URL.
                            String savePath = FileUtils.getCacheRootDir();
                            String name = UrlUtils.getLastSegment(info.getLessonaudio_url());
                            name = FileUtils.getFileNameFromUrl(name);
                            String description = "正在缓存";
                            if(type == 1){
                                description = "正在下载“" + info.getName() + "”直播课资源";
                            }
                            // A new downloader is built on every retry but is dropped if the map
                            // already has one for this URL, so each URL keeps a single
                            // notification downloader across retries.
                            LessonDownloader lessonDownloader  = new LessonDownloader(description);
                            if(downloadNotices.containsKey(info.getLessonaudio_url())){
                                lessonDownloader = downloadNotices.get(info.getLessonaudio_url());
                            }
                            else{
                                downloadNotices.put(info.getLessonaudio_url(), lessonDownloader);
                            }
                            // No completion callback is passed, so a finished file is not reported
                            // back to this fragment here.
                            DownloadHelper.startDownloadWithCallback(info.getLessonaudio_url(),savePath,name,lessonDownloader,null);
                        }
                        // 进入到列表列表界面进行下载的
                        else if(!TextUtils.isEmpty(info.getLessonaudio_url())){
                            // Without a saved path the retry does nothing, because the plain
                            // download needs a target file.
                            if(!TextUtils.isEmpty(info.getSavePath())){
                                DownloadHelper.startDownload(info.getLessonaudio_url(),info.getSavePath());
                            }
                        }
                    }
                    break;
                case 2:
                    // Type 0 opens the regular replay screen; any other type is turned into a
                    // CoachHistoryInfo for the live-class replay screen.
                    if (info.getType() == 0) {
                        ReplayActivity.startWithCollect(getActivity(), info, false, false);
                    } else {
                        //直播课
                        CoachHistoryInfo info1 = convertToCoachHistory(info);
                        CoachReplayActivity.start(getActivity(), info1);
                    }
                    break;
            }
        }


        @Override
        public void onItemLongClick(View view, final int position) {
            // The deletion runs only when the dialog's delete button is pressed.
            DialogUtils.createTwoButtonDialogWithText(activity,
                    "是否删除课程？", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LessonInfo info = lessons.get(position);
                            // A lesson with no task or no save path cannot be cleared, so the
                            // dialog closes and the entry stays in the list.
                            if(null == info || null == info.getTask() || TextUtils.isEmpty(info.getSavePath())){
                                return;
                            }
                            CacheTask task = info.getTask();
                            // Clears the downloader's record for the task and path, then deletes
                            // the file, then the database row, and finally removes the list entry,
                            // so nothing is left pointing at a missing file.
                            FileDownloader.getImpl().clear(task.getTaskId(), info.getSavePath());
                            // 删除sd卡内的缓存文件
                            FileUtils.deleteFile(info.getSavePath(), false);
                            CourseCacheDBManager.getManager().deleteLessonByLessonId(info.getId());
                            lessons.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
        }
    };

    /**
     * Copies the fields that CoachReplayActivity needs. Subject falls back to the lesson name when
     * it is null or empty; for example, subject "" with name "Math" gives subject "Math". Teacher
     * fields are copied only when a teacher brief exists, and replay files only when the nested
     * lesson info has them.
     */
    private CoachHistoryInfo convertToCoachHistory(LessonInfo info) {
        CoachHistoryInfo coachInfo = new CoachHistoryInfo();
        coachInfo.setLessonaudio_url(info.getLessonaudio_url());
        coachInfo.setAnswer_time(info.getStart_time());
        coachInfo.setEndtime(info.getEnd_time());
        coachInfo.setId(info.getId());
        if (info.getSubject() != null && !info.getSubject().equals("")) {
            coachInfo.setSubject(info.getSubject());
        } else if (info.getName() != null && !info.getName().equals("")) {
            coachInfo.setSubject(info.getName());
        }

        coachInfo.setDrawing_id(info.getDrawing_id());
        GuideTeacherInfo teacherBrief = info.getTeacherbrief();
        if (teacherBrief != null) {
            coachInfo.setTeacher_name(teacherBrief.getReal_name());
            coachInfo.setSchool_name(teacherBrief.getSchool_name());
        }
        if (info.getLessonInfo() != null && info.getLessonInfo().getReplay_file() != null) {
            coachInfo.setReplay_file(info.getLessonInfo().getReplay_file());
        }
        return coachInfo;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Relies on the arguments bundle that newInstance sets; a fragment built any other way has
        // no arguments.
        type = getArguments().getInt("type");
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Paging and pull-to-refresh are switched off because the list comes wholly from the local
        // database.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new CachedCourseAdapter(getContext(), itemListener, lessons);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        // Cancels every notification this app has posted before reloadCacheList restarts the
        // downloads, which post their own notifications again.
        NotificationManager nm = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        reloadCacheList();
    }

    // 此方法在更新界面状态时候调用
    private void updateEmptyState(){
        // Guards against a call made before initView has looked up the view.
        if(null == loadingView){
            return;
        }
        if(lessons.isEmpty() || lessons.size() == 0){
            // 显示无内容状态
            loadingView.showState(2);
        }else{
            loadingView.showContent();
        }
    }

    public void reloadCacheList(){
        // Scrolls back to the top only when rows already exist to scroll through.
        if(this.lessons != null && this.lessons.size() > 0){
            recyclerView.smoothScrollToPosition(0);
        }
        // This local list shadows the field; "this.lessons" is the old on-screen list and
        // "lessons" is the fresh one from the database.
        List<LessonInfo> lessons = new ArrayList<>();
        if (type == 0) {
            // Type 0 queries getCacheLesson(1) and every other type queries getCacheLesson(0).
            lessons = CourseCacheDBManager.getManager().getCacheLesson(1);
        } else {
            lessons = CourseCacheDBManager.getManager().getCacheLesson(0);
        }
        // A null result leaves the old list on screen untouched; only the final notify and the
        // empty-state check run.
        if(null != lessons){
            for(LessonInfo lessonInfo : lessons){
                // Progress is merged before the old list is cleared, because the in-memory tasks
                // may be ahead of the stored ones.
                int index = indexOfLesson(this.lessons,lessonInfo);
                if(-1 != index){
                    // 合并下载进度
                    CacheTask task = lessonInfo.getTask();
                    CacheTask mTask = this.lessons.get(index).getTask();
                    // Keeps the larger byte count so progress does not go backwards; for example,
                    // 1000 stored and 5000 in memory gives 5000.
                    if(null != task && null != mTask && task.getSofarBytes() < mTask.getSofarBytes()){
                        task.setSofarBytes(mTask.getSofarBytes());
                    }
                    lessonInfo.setTask(task);
                }
            }
            // Cleared only after the merge loop, which needs the old entries.
            this.lessons.clear();
            adapter.notifyDataSetChanged();
            for (LessonInfo info : lessons) {
                // A finished lesson is kept only when its saved path is set and the file still
                // exists; otherwise its database row is deleted and the lesson is left out.
                if (info.getStatus() == 2) { //已下载
                    // 如果数据库找不到数据则删除
                    if(TextUtils.isEmpty(info.getSavePath())){
                        CourseCacheDBManager.getManager().deleteLessonByLessonId(info.getId());
                        continue;
                    }
                    File file = new File(info.getSavePath());
                    if(!file.exists()){
                        CourseCacheDBManager.getManager().deleteLessonByLessonId(info.getId());
                        continue;
                    }
                    this.lessons.add(info);
                } else { //加入下载队列
                    // An unfinished lesson with a video URL is downloaded in pieces. A
                    // comma-separated URL such as "a.mp4,b.mp4" makes two downloadCacheFile calls
                    // titled 片段1 and 片段2.
                    if(null != info && null != info.getLessonInfo() &&
                            !TextUtils.isEmpty(info.getLessonInfo().getLessonvedio_url())){
                        String url = info.getLessonInfo().getLessonvedio_url();
                        if(url.contains(",")){
                            String[] urls = url.split(",");
                            int size = urls.length;
                            // A URL made only of commas splits into an empty array, so it falls
                            // back to downloading the whole string as 片段1.
                            if(size > 0){
                                for(int i = 0 ; i < size;i++){
                                    String address = urls[i];
                                    if(address.contains(",")){
                                        address = address.replace(",","");
                                    }
                                    String title = "片段" + (i + 1);
                                    downloadCacheFile(info,title,address);
                                }
                            }else{
                                downloadCacheFile(info,"片段1",url);
                            }
                        }else{
                            downloadCacheFile(info,"片段1",url);
                        }
                    }else{
                        // Without a video URL, the source is the first replay file URL, then the
                        // audio URL; a lesson with neither has its row deleted and is not shown.
                        String downloadUrl = "";
                        if(null != info && null != info.getLessonInfo() &&
                                null != info.getLessonInfo().getReplay_file() &&
                                info.getLessonInfo().getReplay_file().size() > 0 &&
                                !TextUtils.isEmpty(info.getLessonInfo().getReplay_file().get(0).getUrl())){
                            downloadUrl = info.getLessonInfo().getReplay_file().get(0).getUrl();
                        }else if(!TextUtils.isEmpty(info.getLessonaudio_url())){
                            downloadUrl = info.getLessonaudio_url();
                        }else{
                            try {
                                CourseCacheDBManager.getManager().deleteLessonByLessonId(info.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        // Same notification path as the click retry, keyed by the chosen download
                        // URL instead of always by the audio URL.
                        if(AppPreferences.getInstance().containsInStringSet("notification_download",downloadUrl)) {
                            String savePath = FileUtils.getCacheRootDir();
                            String name = UrlUtils.getLastSegment(downloadUrl);
                            name = FileUtils.getFileNameFromUrl(name);
                            String description = "正在缓存";
                            if(type == 1){
                                description = "正在下载“" + info.getName() + "”直播课资源";
                            }
                            LessonDownloader lessonDownloader  = new LessonDownloader(description);
                            if(downloadNotices.containsKey(downloadUrl)){
                                lessonDownloader = downloadNotices.get(downloadUrl);
                            }
                            else{
                                downloadNotices.put(downloadUrl,lessonDownloader);
                            }
                            DownloadHelper.startDownloadWithCallback(downloadUrl,savePath,name,lessonDownloader,
                                    null);
                        }
                        // 进入到列表列表界面进行下载的
                        else if(info.getStatus() != 2){
                            // 如果数据库找不到数据则保存URL并开始下载
                            if(TextUtils.isEmpty(info.getSavePath())){
                                // Builds the path from the cache root and the URL's file name,
                                // starts the download, and stores the lesson together with that
                                // path so the next rebuild finds it.
                                String savePath = FileUtils.getCacheRootDir();
                                String name = UrlUtils.getLastSegment(downloadUrl);
                                info.setSavePath(savePath + FileUtils.getFileNameFromUrl(name));
                                DownloadHelper.startDownload(downloadUrl,info.getSavePath());
                                // 信息存储到数据库当中
                                CourseCacheDBManager.getManager().insert(info, name, info.getSavePath());
                            }else{
                                DownloadHelper.startDownload(downloadUrl,info.getSavePath());
                            }
                        }
                    }
                    // Unfinished lessons are listed whether or not a download could be started for
                    // them.
                    this.lessons.add(info);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Runs after the notify so the empty state matches the rebuilt list.
        updateEmptyState();
    }

    /**
     * 重新从数据库加载缓存列表，只保留有可用下载地址的课程
     */
    public void refreshListAfterUpdate(LessonInfo info){
        // Acts only when the given lesson is currently listed; a lesson not in the list leaves the
        // screen unchanged.
        int index = indexOfLesson(lessons,info);
        if(index < 0){
            return;
        }
        List<LessonInfo> lessons = new ArrayList<>();
        if (type == 0) {
            lessons = CourseCacheDBManager.getManager().getCacheLesson(1);
        } else {
            lessons = CourseCacheDBManager.getManager().getCacheLesson(0);
        }
        // Unlike reloadCacheList, this rebuild merges no progress, starts no downloads and does
        // not update the empty state.
        this.lessons.clear();
        adapter.notifyDataSetChanged();
        for(LessonInfo item : lessons){
            // Lessons without a usable first replay URL stay only if they have an audio URL; the
            // rest have their rows deleted inside a try, so a failed delete just skips the row.
            if(null == item || null == item.getLessonInfo() || null == item.getLessonInfo().getReplay_file()
                || item.getLessonInfo().getReplay_file().size() <= 0
                    || TextUtils.isEmpty(item.getLessonInfo().getReplay_file().get(0).getUrl())){
                if(null != item && !TextUtils.isEmpty(item.getLessonaudio_url())){
                    this.lessons.add(item);
                }else{
                    try {
                        if(null != item){
                            CourseCacheDBManager.getManager().deleteLessonByLessonId(item.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            this.lessons.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads one video piece of a lesson, through a notification downloader or a plain
     * download.
     */
    private void downloadCacheFile(LessonInfo info, String title, String address) {
        // 在通知栏中进行下载状态的显示
        if(AppPreferences.getInstance().containsInStringSet("notification_download",address)) {
            // Notification-backed pieces go into a folder named after the lesson under the
            // download root, one file per piece URL.
            String savePath = FileUtils.getDownloadRootDir() + info.getName();
            String name = FileUtils.getFileNameFromUrl(address);
            String description = "正在缓存";
            if(type == 1){
                description = "正在下载“" + info.getName() + "”直播课资源" + title;
            }
            LessonDownloader lessonDownloader  = new LessonDownloader(description);
            if(downloadNotices.containsKey(address)){
                lessonDownloader = downloadNotices.get(address);
            }
            else{
                downloadNotices.put(address,lessonDownloader);
            }
            DownloadHelper.startDownloadWithCallback(address,savePath,name,lessonDownloader,
                    null);
        }
        // 进入到列表列表界面进行下载的
        else if(info.getStatus() != 2){
            // 如果数据库找不到数据则保存URL并开始下载
            if(TextUtils.isEmpty(info.getSavePath())){
                // The first piece that finds no saved path sets it to the cache root plus its own
                // file name and inserts the lesson, storing the piece URL with it; a path that is
                // already set is used as it is.
                String savePath = FileUtils.getCacheRootDir();
                String name = FileUtils.getFileNameFromUrl(address);
                info.setSavePath(savePath + name);
                DownloadHelper.startDownload(address,info.getSavePath());
                // 信息存储到数据库当中
                CourseCacheDBManager.getManager().insert(info, address, info.getSavePath());
            }else{
                DownloadHelper.startDownload(address,info.getSavePath());
            }
        }
    }

    /**
     * Starts a sequential piece download only when the lesson's video URL is non-empty and
     * contains ".mp4", and returns false otherwise so the caller can fall back to the audio or
     * notification download.
     */
    private boolean startVideoSegmentDownload(LessonInfo info) {
        List<Segment> segments = new ArrayList<>();
        if(!TextUtils.isEmpty(info.getLessonvedio_url()) && info.getLessonvedio_url().contains(".mp4")){
            // For example, "x.mp4,y.mp4" becomes two segments titled 片段1 and 片段2, downloaded one
            // after the other.
            String[] urls = info.getLessonvedio_url().split(",");
            if(urls.length > 0){
                for(int i = 0 ; i < urls.length ;i++){
                    String image = urls[i];
                    if(image.contains(",")){
                        image = image.replace(",","");
                    }
                    Segment segment  = new Segment(image,"片段" + (i + 1));
                    segments.add(segment);
                }
            }else{
                Segment segment  = new Segment(info.getLessonvedio_url(),"片段1");
                segments.add(segment);
            }
        }
        if(segments.size() > 0){
            // The chain always starts at index 0, which sets up the folder and the database row.
            downloadSegment(info, segments, 0);
            return true;
        }
        return false;
    }

    /**
     * 依次下载直播课视频片段，当前片段下载完成后继续下载下一个片段
     */
    private void downloadSegment(final LessonInfo info, final List<Segment> segments, final int index) {
        final Segment segment = segments.get(index);
        if(segment == null){
            return;
        }
        // The first piece prepares shared state: type 0, a per-lesson folder under the download
        // root, and a database row. The row is inserted when the lesson is unknown or the folder
        // is empty, so an earlier attempt that saved nothing is recorded again.
        if (index == 0) {
            info.setType(0);
            String savePath = FileUtils.getDownloadRootDir();
            LogUtils.d("startDownload 0 url:" + segment.getKey());
            String name = info.getName();
            LogUtils.d("startDownload 0 name:" + name);
            info.setSavePath(savePath + name);
            File path = new File(info.getSavePath());
            if (!path.exists()) {
                path.mkdir();
            }
            // 如果没有下载完成过则需要重走一遍流程
            if (!CourseCacheDBManager.getManager().hasLesson(info.getLesson_id())
                    || FileUtils.getFolderSize(path) == 0) {
                CourseCacheDBManager.getManager().insert(info,segment.getKey(), savePath + name);
            }
        }
        LogUtils.d("startDownload index=indexurl:" + segment.getKey());
        String description = "正在下载“" + info.getName() + "”直播课资源" + " 片段" + (index + 1);
        // Every piece gets its own LessonDownloader, and so its own notification, and is saved in
        // the lesson folder under its URL's file name.
        DownloadHelper.startDownloadWithCallback(segment.getKey(), info.getSavePath(),
                FileUtils.getFileNameFromUrl(segment.getKey()), new LessonDownloader(description),
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(final BaseDownloadTask task) {

                    }

                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        // Finds this piece's position by looking it up in the list, not through
                        // the captured index, and then starts the next piece.
                        int currentIndex = segments.indexOf(segment);
                        if (currentIndex != segments.size() - 1 && null != segments.get(currentIndex + 1)) {
                            downloadSegment(info,segments, currentIndex + 1);
                        }else{
                            // After the last piece the lesson is marked state 2, keyed by the
                            // first piece's URL, which is the key the index-0 insert stored.
                            CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getKey(), 2);
                        }
                    }

                    // Errors are not handled, so a failed piece ends the chain and the later
                    // pieces are never started.
                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {

                    }
                });
    }

    /**
     * 找到对应的链接在一级列表中的下标，在列表中处理下载进度
     */
    private int indexOfLesson(List<LessonInfo> lessons, LessonInfo info) {
        // A match is equal audio URLs or equal non-empty first replay URLs. TextUtils.equals
        // treats two nulls as equal, so two lessons without audio URLs match at the first such
        // entry.
        int size = lessons.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(info.getLessonaudio_url(), lessons.get(i).getLessonaudio_url())) {
                return i;
            }
            else if(null != info && null != info.getLessonInfo() && null != info.getLessonInfo().getReplay_file()
                && info.getLessonInfo().getReplay_file().size() > 0
                && !TextUtils.isEmpty(info.getLessonInfo().getReplay_file().get(0).getUrl())
                && null != lessons.get(i).getLessonInfo()
                && null != lessons.get(i).getLessonInfo().getReplay_file()
                && lessons.get(i).getLessonInfo().getReplay_file().size() > 0
                && !TextUtils.isEmpty(lessons.get(i).getLessonInfo().getReplay_file().get(0).getUrl())
                && TextUtils.equals(lessons.get(i).getLessonInfo().getReplay_file().get(0).getUrl(), info.getLessonInfo().getReplay_file().get(0).getUrl())) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_cache;
    }

    /**
     * Stores the type in the arguments bundle so that initData can read it back.
     */
    public static CourseCacheFragment newInstance(int type) {
        CourseCacheFragment fragment = new CourseCacheFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

}
