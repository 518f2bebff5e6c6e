/*
 * Shows one lesson's detail card (title, time, grades, class type, teacher), its shared handout
 * files and, when the video address holds .mp4 parts, a list of replay segments, and lets the user
 * download the replay or single handouts. initData reads the lesson from the arguments and
 * registers with EventBus; initView builds the views, the segment list and the teacher card;
 * initListeners restores the cached download state from CourseCacheDBManager and requests the
 * handouts. Whole-lesson progress comes back as LessonInfo events in onDownloadEvent, while
 * segment downloads run one after another, each started from the previous one's completion
 * callback. A host screen receives segment taps through CourseSegmentListener and can highlight
 * one with selectSegmentByUrl.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonCourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.DrawingApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.SegmentAdapter;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileHashUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GradeUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ThreadPoolUtils;
import cn.edu.pellazo.aicfe.goots.view.RoundProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the segment "more" row, the teacher row and the download
 * button; lessonInfo, the segment lists and the handout lists are shared between these clicks and
 * the network callbacks.
 */
public class CourseIntroduceFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Download button for the whole lesson; its text also shows the finished state, and it is
     * swapped with downloadProgress while an in-progress event arrives.
     */
    private TextView downloadText;
    private TextView nameText;
    /**
     * Progress ring shown in place of downloadText while onDownloadEvent reports status 4 for this
     * lesson's replay URL.
     */
    private RoundProgressBar downloadProgress;
    private LinearLayout courseFileLayout;
    private XRecyclerView courseFileList;
    /**
     * Lesson being shown, taken from the "lesson" argument; its status, save path, type, grades
     * and palette path are changed in place as the fragment works, and it is what gets stored in
     * the cache DB.
     */
    private LessonInfo lessonInfo;
    private CourseFileAdapter courseFileAdapter;
    private TextView courseTypeText;
    private TextView titleText;
    private TextView timeText;
    private TextView memberCountText;
    private TextView teacherInfoText;
    private TextView gradeText;
    private TextView schoolText;
    private ImageView headImage;

    /**
     * Every handout from the server with a non-empty imgurl, in response order; shownCourseFiles
     * is filled from it.
     */
    private List<CourseFiles> allCourseFiles = new ArrayList<>();
    /**
     * The same list instance is handed to CourseFileAdapter, so the code clears and refills it
     * instead of assigning a new list, otherwise the adapter would keep showing the old one.
     */
    private List<CourseFiles> shownCourseFiles = new ArrayList<>();
    /**
     * Footer state read when the footer is built; true means all handouts are listed.
     */
    private boolean expanded = false;
    /**
     * Handouts whose download has been started, used to ignore repeated taps; membership relies on
     * CourseFiles equality.
     */
    private List<CourseFiles> downloadingFiles = new ArrayList<>();
    /**
     * From the "lesson_to_teacher" argument; decides whether the teacher row opens the teacher
     * page.
     */
    private boolean teacherClickable = false;

    // 回放列表相关控件
    private LinearLayoutCompat segmentLayout;
    /**
     * "See all" row; only made visible when there are more than three segments.
     */
    private LinearLayoutCompat moreLayout;
    private RecyclerView segmentRecyclerView;
    private TextView extendText;
    private SegmentAdapter segmentAdapter;
    /**
     * Host callback for segment taps; may stay null, in which case taps are only logged.
     */
    private CourseSegmentListener segmentListener;

    // 回放段落数据
    private List<SegmentAdapter.Segment> segments = new ArrayList<>();
    /**
     * Rows bound to segmentAdapter: the first three of segments or all of them; segments itself
     * holds every part in address order and is what downloads and selectSegmentByUrl walk.
     */
    private List<SegmentAdapter.Segment> shownSegments = new ArrayList<>(); // 显示的段落

    @Override
    public void initData(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; EventBus throws if the same object registers
        // twice.
        EventBus.getDefault().register(this);
        //获取activity传入的数据
        if (getArguments() != null) {
            // initView dereferences lessonInfo without a null check, so a "lesson" argument must
            // be present.
            lessonInfo = (LessonInfo) getArguments().getSerializable("lesson");
            teacherClickable = getArguments().getBoolean("lesson_to_teacher", false);
            if (lessonInfo != null) {
                // Starts as 0 every time; initListeners raises it back to 2 only if the DB record
                // says finished and the saved file still exists.
                lessonInfo.setStatus(0);
                // When the nested lesson has the same non-empty name as the outer one, the nested
                // object replaces it and all later reads use its fields; e.g. outer "A" with inner
                // "A" swaps to inner, inner "" keeps outer.
                if (lessonInfo.getLessonInfo() != null && !TextUtils.isEmpty(lessonInfo.getLessonInfo().getName())
                        && TextUtils.equals(lessonInfo.getLessonInfo().getName(), lessonInfo.getName())) {
                    lessonInfo = lessonInfo.getLessonInfo();
                }
            }
            LogUtils.errorToFile("info = " + lessonInfo);

        }
    }

    @Override
    public void initView() {
        downloadText = (TextView) rootView.findViewById(R.id.tv_download);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        downloadText.setOnClickListener(this);
        downloadProgress = (RoundProgressBar) rootView.findViewById(R.id.progress_course);
        // 课件
        courseFileLayout = (LinearLayout) rootView.findViewById(R.id.ll_course_file);
        courseFileList = (XRecyclerView) rootView.findViewById(R.id.rv_course_file);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseFileList.setLayoutManager(layoutManager);
        courseFileAdapter = new CourseFileAdapter(getContext(), shownCourseFiles);
        courseFileAdapter.setCourseFileListener(courseFileClickListener);
        courseFileList.setAdapter(courseFileAdapter);
        courseFileList.setPullRefreshEnabled(false);
        courseFileList.setLoadingMoreEnabled(false);

        // Outside "double" mode the lesson download controls are hidden; onDownloadEvent
        // re-applies the same check because it changes their visibility.
        boolean isDoubleMode = AppPreferences.getInstance().getBoolean("current_mode_is_double");
        if (!isDoubleMode) {
            downloadText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }

        // 课程信息卡片控件
        courseTypeText = (TextView) rootView.findViewById(R.id.tv_course_type);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        memberCountText = (TextView) rootView.findViewById(R.id.tv_member_count);
        teacherInfoText = (TextView) rootView.findViewById(R.id.tv_teacher_info);
        gradeText = (TextView) rootView.findViewById(R.id.tv_grade);
        schoolText = (TextView) rootView.findViewById(R.id.tv_school);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head_image);

        // The arrow icon and the click handler follow the same flag, so a row without arrow is
        // never clickable.
        if (teacherClickable) {
            rootView.findViewById(R.id.rl_teacher_info).setOnClickListener(this);
            rootView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_next).setVisibility(View.GONE);
        }

        segmentLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_segment);
        moreLayout = (LinearLayoutCompat) rootView.findViewById(R.id.ll_more);
        segmentRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_segment);
        extendText = (TextView) rootView.findViewById(R.id.tv_extend);

        // 判断是否是MP4
        if (!TextUtils.isEmpty(lessonInfo.getLessonvedio_url()) && lessonInfo.getLessonvedio_url().contains(".mp4")) {
            segmentLayout.setVisibility(View.VISIBLE);

            // 如果视频地址包含逗号
            String[] length = lessonInfo.getLessonvedio_url().split(",");
            if (length.length > 0) {
                for (int i = 0; i < length.length; i++) {
                    String url = length[i];
                    if (url.contains(",")) {
                        url = url.replace(",", "");
                    }
                    SegmentAdapter.Segment segment = new SegmentAdapter.Segment(url, "片段" + (i + 1));
                    segments.add(segment);
                }
            } else {
                SegmentAdapter.Segment segment = new SegmentAdapter.Segment(lessonInfo.getLessonvedio_url(), "片段1");
                segments.add(segment);
            }

            // E.g. five segments show three rows plus the "more" row; three or fewer show all with
            // no toggle, so onClick's subList(0, 3) is only reached when at least four exist.
            if (segments.size() > 3) {
                shownSegments.addAll(segments.subList(0, 3));
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setOnClickListener(this);
            } else {
                shownSegments.addAll(segments);
                moreLayout.setVisibility(View.GONE);
            }
            // Taps are forwarded to onSegmentClick with the segment at that row; nested scrolling
            // is off so the list moves with the outer page instead of scrolling by itself.
            segmentAdapter = new SegmentAdapter(context, shownSegments, (position, segment) -> onSegmentClick(position, segment));
            segmentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            segmentRecyclerView.setAdapter(segmentAdapter);
            segmentRecyclerView.setNestedScrollingEnabled(false);
        } else {
            segmentLayout.setVisibility(View.GONE);
        }

        titleText.setText(lessonInfo.getName());
        // Falls back to the raw schedule text when there is no start time; otherwise DateTimeUtils
        // formats the start and end into one range.
        if (TextUtils.isEmpty(lessonInfo.getStart_time())) {
            timeText.setText("开课时间：" + lessonInfo.getSchedule());
        } else {
            timeText.setText("开课时间：" + DateTimeUtils.formatMinuteRange(lessonInfo.getStart_time(), lessonInfo.getEnd_time()));
        }
        memberCountText.setText(lessonInfo.getMember_count() + "人上课");
        StringBuilder gradeBuild = new StringBuilder();
        // If the grade list is empty but the comma-separated grade string is present, the string
        // is split and stored back on lessonInfo, so later readers see the list form.
        if ((lessonInfo.getGrades() == null || lessonInfo.getGrades().size() <= 0) && !TextUtils.isEmpty(lessonInfo.getGrade())) {
            String[] tips = lessonInfo.getGrade().split(",");
            List<String> gradeList = new ArrayList<String>(Arrays.asList(tips));
            lessonInfo.setGrades(gradeList);
        }
        if (lessonInfo.getGrades() != null && lessonInfo.getGrades().size() > 0) {
            for (int i = 0; i < lessonInfo.getGrades().size(); i++) {
                // The separator is added only after a non-empty builder; e.g. grades ["7", "8"]
                // give "面向年级：" plus the name for 7, " / ", then the name for 8.
                if (TextUtils.isEmpty(gradeBuild.toString())) {
                    gradeBuild.append(GradeUtils.getGradeName(lessonInfo.getGrades().get(i)));
                } else {
                    gradeBuild.append(" / ");
                    gradeBuild.append(GradeUtils.getGradeName(lessonInfo.getGrades().get(i)));
                }
            }
        }
        gradeText.setText("面向年级：" + gradeBuild.toString());

        // Only the lecture constant gets the lecture label and colors; every other course type is
        // shown as interactive.
        if (lessonInfo.getCourse_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            courseTypeText.setText(R.string.lecture_class);
            courseTypeText.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            courseTypeText.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeText.setText(R.string.interactive_class);
            courseTypeText.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeText.setTextColor(Color.parseColor("#B46CE3"));
        }

        // Fills the teacher card from the lesson's own brief first, then refreshes it from the
        // server.
        loadTeacherInfo();
    }

    @Override
    public void initListeners() {

        // Stops here without a lesson, so no cache check, duration probe or handout request runs.
        if (lessonInfo == null) {
            MessageUtils.showToast("课程信息有误");
            return;
        }
        nameText.setText(lessonInfo.getName());
        // The DB state is reused only when status is 2, the path is non-empty and the file is on
        // disk; a record whose file was deleted is treated as not downloaded.
        if (CourseCacheDBManager.getManager().hasLesson(lessonInfo.getId())) {
            LessonInfo oldLesson = CourseCacheDBManager.getManager().getLessonById(lessonInfo.getId());
            if (oldLesson != null && oldLesson.getStatus() == 2 && !TextUtils.isEmpty(oldLesson.getSavePath()) && new File(oldLesson.getSavePath()).exists()) {
                lessonInfo.setSavePath(oldLesson.getSavePath());
                lessonInfo.setStatus(oldLesson.getStatus());
                downloadText.setText("已下载");
                downloadText.setTextColor(Color.parseColor("#666666"));
            }
        }
        // The duration probe prefers the local copy over the remote replay address; its result is
        // only logged.
        if (!TextUtils.isEmpty(lessonInfo.getSavePath())) {
            loadVideoDuration(lessonInfo.getSavePath());
        } else if (!TextUtils.isEmpty(getReplayUrl())) {
            loadVideoDuration(getReplayUrl());
        }
        // Starts the asynchronous handout request; the list section appears only once the response
        // has at least one usable file.
        loadCourseFiles();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_introduce;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more: {
                // Collapses when every segment is already shown, otherwise expands, so one row
                // serves as both "see all" and "collapse".
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    if (shownSegments.size() == segments.size()) {
                        // 收起
                        updateSegmentToggle(R.string.see_all, R.mipmap.icon_more, segments.subList(0, 3));
                    } else {
                        // 展开
                        updateSegmentToggle(R.string.collapse, R.mipmap.icon_up, segments);
                    }
                }
                break;
            }
            case R.id.rl_teacher_info: {
                String id;
                // Teacher id prefers user_id and falls back to id; with neither the tap does
                // nothing.
                if (lessonInfo != null && lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id())) {
                    id = lessonInfo.getTeacherbrief().getUser_id();
                } else if (lessonInfo != null && lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getId())) {
                    id = lessonInfo.getTeacherbrief().getId();
                } else {
                    return;
                }
                // Assumes the hosting context is an Activity.
                TeacherInfoActivity.start((Activity) context, id);
                break;
            }
            case R.id.tv_download: {
                if (lessonInfo == null) {
                    MessageUtils.showToast("当前课程信息有误");
                    return;
                }

                // No network stops here; on mobile data the user must confirm before downloading,
                // on Wi-Fi it starts at once.
                if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                    MessageUtils.showToast(R.string.no_net);
                    return;
                }
                if (!NetworkUtils2.isWifiConnected(getActivity())) {
                    DialogUtils.createTwoButtonDialog(getActivity(), getResources().getString(R.string.mobile_download), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog listener receives both buttons, so only the confirm id
                            // proceeds.
                            if (R.id.confirm == view.getId()) {
                                downloadLesson();
                            }
                        }
                    });
                } else {
                    downloadLesson();
                }
            }
            default:
                break;
        }
    }

    /**
     * Sets the toggle label and trailing arrow, then swaps the visible segment rows to the given
     * list.
     */
    private void updateSegmentToggle(int text, int icon, List<SegmentAdapter.Segment> collapse) {
        extendText.setText(text);
        Drawable upDrawable = context.getResources().getDrawable(icon);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are
        // sized here to 12 by 6 dp via DensityUtils.
        upDrawable.setBounds(0, 0, DensityUtils.dp2px(12.0F), DensityUtils.dp2px(6.0F));
        extendText.setCompoundDrawables(null, null, upDrawable, null);
        // Copying into shownSegments keeps it independent of segments even when the argument is a
        // subList view of it.
        shownSegments.clear();
        shownSegments.addAll(collapse);
        segmentAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a handout tap: first makes sure storage read and write are granted, then opens a
     * finished file or starts a download.
     */
    private CourseFileAdapter.OnCourseFileClickListener courseFileClickListener = new CourseFileAdapter.OnCourseFileClickListener() {
        @Override
        public void onCourseFileClick(CourseFiles courseFiles) {
            try {
                //判断是否获取权限
                if (!PermissionX.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionX.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // When either permission is missing, PermissionX shows a reason dialog and
                    // asks; the tap itself is dropped after the request, so the user must tap
                    // again once granted.
                    PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionBuilder.explainReasonBeforeRequest();
                    permissionBuilder.onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                        scope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了");
                    });
                    permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                        if (!allGranted) {
                            MessageUtils.showToast("海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启存储权限。");
                        }
                    });
                    return;
                }
            } catch (Exception e) {
            }
            // 100 opens the file and 0 starts a download; any value in between is ignored, so taps
            // during a download do nothing.
            if (courseFiles.getProgress() == 100) {
                try {
                    String url = UrlUtils.normalizeUrl(courseFiles.getImgurl());
                    // The local path is cache dir plus the file name from the normalized address
                    // with its extension, the same rule isFileDownloaded uses to mark a file as
                    // present.
                    Intent intent = FileUtils.openFileIntent(FileUtils.getCacheDir() + FileUtils.withExtension(FileUtils.getFileNameFromUrl(url)));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    MessageUtils.showToast("未找到打开文件的应用程序");
                }
            } else if (courseFiles.getProgress() == 0) {
                downloadCourseFile(courseFiles);
            }
        }
    };

    /**
     * 下载课件文件
     */
    private void downloadCourseFile(CourseFiles courseFile) {
        if (courseFile == null) return;
        // The toast appears before the duplicate check, so a repeated tap still shows it.
        MessageUtils.showToast(R.string.add_download);

        String url = UrlUtils.normalizeUrl(courseFile.getImgurl());
        String dest = FileUtils.getCacheDir();
        String name = FileUtils.withExtension(FileUtils.getFileNameFromUrl(url));

        // A handout already in downloadingFiles is not started a second time.
        if (downloadingFiles.contains(courseFile)) return; // 已在下载中
        downloadingFiles.add(courseFile);

        // Joins with one slash when needed; e.g. dest "/cache" and name "a.pdf" give
        // "/cache/a.pdf", while "/cache/" stays as is. This joined path goes only to the DB; the
        // downloader receives dest and name separately.
        String cacheDir = dest + name;
        // 若 dest 不以 / 结尾且 name 不以 / 开头，补一个 /
        if (!dest.endsWith("/") && !name.startsWith("/")) cacheDir = dest + "/" + name;

        // The DB record is written before the transfer starts, with the lesson name, normalized
        // address and local path.
        CourseCacheDBManager.getManager().insert(courseFile, lessonInfo.getName(), url, cacheDir);

        DownloadHelper.startDownloadWithCallback(
                url,
                dest,
                name,
                new LessonDownloader("正在下载讲义资源"),
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onProgress(BaseDownloadTask task) {
                        // An unknown size (total 0 or less) skips the update; the long multiply
                        // avoids int overflow, e.g. 30,000,000 of 40,000,000 bytes gives
                        // 3,000,000,000 before dividing to 75.
                        int total = task.getTotalBytes();
                        int sofar = task.getSoFarBytes();
                        if (total <= 0) {
                            return;
                        }
                        LogUtils.errorToFile("downloadFile progress:" + (sofar * 100L) / total);
                        courseFile.setProgress((int) ((sofar * 100L) / total));
                        // 更新 UI
                        courseFileAdapter.notifyDataSetChanged();
                    if (downloadingFiles != null) {
                            downloadingFiles.remove(courseFile);
                        }
                    }

                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        MessageUtils.showToast(R.string.course_handout_success);
                        // Setting 100 makes the next tap open the file instead of downloading.
                        courseFile.setProgress(100);
                        courseFileAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {
                        MessageUtils.showToast(R.string.course_handout_fail);
                        // Resetting to 0 and removing the file from downloadingFiles lets a later
                        // tap try again.
                        courseFile.setProgress(0);
                        courseFileAdapter.notifyDataSetChanged();
                    if (downloadingFiles != null) {
                            downloadingFiles.remove(courseFile);
                        }
                    }
                }
        );
    }

    /**
     * EventBus subscriber on the main thread for download events; only events whose task address
     * equals this lesson's replay URL change the button or the ring.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(LessonInfo fs) {
        try {
            if (TextUtils.equals(fs.getTask().getUrl(), getReplayUrl())) {
                // Status 4 shows the ring with the percent, status 2 shows the finished text, any
                // other status restores the button; e.g. 50 of 200 bytes gives 25. A zero total
                // throws ArithmeticException, which the catch below swallows, leaving the views as
                // they were.
                if (fs.getStatus() == 4) {
                    downloadText.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress((int) (fs.getTask().getSofarBytes() * 100L / fs.getTask().getTotalBytes()));
                } else if (fs.getStatus() == 2) {
                    downloadText.setText("已下载");
                    downloadText.setTextColor(Color.parseColor("#666666"));
                    downloadText.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadProgress.setProgress((int) (fs.getTask().getSofarBytes() * 100L / fs.getTask().getTotalBytes()));
                } else {
                    downloadText.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                }
            }

            // Re-hides both controls outside double mode, overriding whatever the branch above
            // made visible.
            boolean isDoubleMode = AppPreferences.getInstance().getBoolean("current_mode_is_double");
            if (!isDoubleMode) {
                downloadText.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two paths: segmented replays download each .mp4 part in turn, otherwise the single replay or
     * audio file is downloaded.
     */
    private void downloadLesson() {
        if (lessonInfo == null) return;
        // 如果是分段回放的
        if (segments.size() > 0) {
            // A DB record with status 0 means it is already queued; status 2 with its file on disk
            // reuses that path. A null saved path makes new File throw, which is logged and the
            // download proceeds.
            LessonInfo oldLesson = CourseCacheDBManager.getManager().getLessonById(lessonInfo.getId());
            if (oldLesson != null) {
                if (oldLesson.getStatus() == 0) {
                    MessageUtils.showToast("已在缓存列表中");
                    return;
                } else {
                    try {
                        if (oldLesson.getStatus() == 2 && new File(oldLesson.getSavePath()).exists()) {
                            lessonInfo.setSavePath(oldLesson.getSavePath());
                            MessageUtils.showToast("课程已经缓存");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only the first part is started here; each later part is started from the previous
            // part's completion callback.
            if (segments.get(0) != null) {
                downloadSegment(segments.get(0));
            }
        } else {
            // getReplayUrl returns "" when the lesson has neither replay file nor audio address,
            // and nothing is downloaded.
            String url = getReplayUrl();
            if (TextUtils.isEmpty(url)) {
                MessageUtils.showToast("当前课程无音频资料");
                return;
            }
            // A local copy already on disk ends here before the DB is consulted.
            if (!TextUtils.isEmpty(lessonInfo.getSavePath()) && new File(lessonInfo.getSavePath()).exists()) {
                MessageUtils.showToast("课程已经缓存");
                return;
            }
            LessonInfo oldLesson = CourseCacheDBManager.getManager().getLessonById(lessonInfo.getId());
            if (oldLesson != null) {
                if (oldLesson.getStatus() == 0) {
                    MessageUtils.showToast("已在缓存列表中");
                    return;
                } else {
                    try {
                        if (oldLesson.getStatus() == 2 && new File(oldLesson.getSavePath()).exists()) {
                            lessonInfo.setSavePath(oldLesson.getSavePath());
                            MessageUtils.showToast("课程已经缓存");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The save path is the lesson dir plus the file name from the address, set on
            // lessonInfo and written to the DB before the transfer starts.
            lessonInfo.setType(0);
            MessageUtils.showToast(R.string.add_download);
            String requestDir = FileUtils.getLessonDir();
            LogUtils.errorToFile("startDownload url:" + url);
            String name = FileUtils.getFileNameFromUrl(url);
            LogUtils.errorToFile("startDownload name:" + name);
            lessonInfo.setSavePath(requestDir + name);
            CourseCacheDBManager.getManager().insert(lessonInfo, url, requestDir + name);
            // Notification title with the lesson name filled into the %s.
            String translateName = "正在下载“%s”直播课资源";
            translateName = String.format(translateName, lessonInfo.getName());

            // 获取回放白板数据并保存
            fetchReplayPalette();

            // The whiteboard request just above runs alongside this download; neither waits for
            // the other.
            DownloadHelper.startDownloadWithCallback(
                    url,
                    requestDir,
                    name,
                    new LessonDownloader(translateName),
                    new DownloadHelper.DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            // 下载完成
                            if (downloadText != null) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadProgress.setVisibility(View.GONE);
                                downloadText.setText("已下载");
                                downloadText.setTextColor(Color.parseColor("#666666"));
                            }
                            // The DB row is keyed by the replay address: 2 after success here, 1
                            // after failure below.
                            CourseCacheDBManager.getManager().updateLessonState(url, 2);
                            MessageUtils.showToast(R.string.course_download_success);
                        }

                        @Override
                        public void onError(BaseDownloadTask task, Throwable e) {
                            CourseCacheDBManager.getManager().updateLessonState(url, 1);
                            downloadText.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.GONE);
                            MessageUtils.showToast(R.string.course_download_fail);
                        }

                        @Override
                        public void onProgress(BaseDownloadTask task) {
                        }
                    }
            );
        }
    }

    /**
     * 获取回放白板数据，保存到本地并记录路径
     */
    private void fetchReplayPalette() {
        // Requests the replay whiteboard actions for the lesson's drawing_id, sorts them by time,
        // writes them as JSON through FileUtils.savePaletteFile and records the file path on
        // lessonInfo and in the DB, keyed by the replay address.
        if (lessonInfo == null) return;
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", lessonInfo.getDrawing_id());

        ClassroomApi classroomApi = ServiceCreator.createBaseService(ClassroomApi.class);
        classroomApi.getLessonReplay(params).enqueue(new Callback<ReplayBean>() {
            @Override
            public void onResponse(Call<ReplayBean> call, Response<ReplayBean> response) {
                // An unsuccessful response, an empty body or an empty action list saves nothing
                // and records no path.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                List<ReplayAction> actions = response.body().getReplay();
                if (actions == null || actions.isEmpty()) return;

                // 按照时间升序排序
                Collections.sort(actions, new Comparator<ReplayAction>() {
                    @Override
                    public int compare(ReplayAction o1, ReplayAction o2) {
                        // Ascending by time; e.g. actions at 1200 and 800 give a positive result,
                        // so 800 comes first.
                        return o1.getTime() - o2.getTime();
                    }
                });

                FileUtils.savePaletteFile(GsonUtils.toJson(actions), lessonInfo.getDrawing_id());
                // The path is rebuilt here from the cache dir and the MD5 of the drawing id rather
                // than returned by savePaletteFile, so both must use the same naming.
                String palettePath = FileUtils.getCacheDir() + FileHashUtils.md5(lessonInfo.getDrawing_id());
                lessonInfo.setPalettePath(palettePath);
                String url = getReplayUrl();
                if (TextUtils.isEmpty(url)) return;
                CourseCacheDBManager.getManager()
                        .insertPaletteData(lessonInfo, url, palettePath);
            }

            @Override
            public void onFailure(Call<ReplayBean> call, Throwable t) {
                // On a network failure the same path is still set on the lesson and stored in the
                // DB, without any file being written here.
                String palettePath = FileUtils.getCacheDir() + FileHashUtils.md5(lessonInfo.getDrawing_id());
                lessonInfo.setPalettePath(palettePath);
                String url = getReplayUrl();
                if (TextUtils.isEmpty(url)) return;
                CourseCacheDBManager.getManager()
                        .insertPaletteData(lessonInfo, url, palettePath);
            }
        });
    }

    /**
     * Downloads one segment and, on success, calls itself for the next, so parts download strictly
     * in list order; an empty key ends the whole chain as a failure.
     */
    private void downloadSegment(SegmentAdapter.Segment segment) {
        if (TextUtils.isEmpty(segment.getKey())) {
            onSegmentDownloadFailed();
            return;
        }
        int index = segments.indexOf(segment);
        // Only the first part sets up the download: a folder named after the lesson under the
        // segment dir (mkdir creates just that one level), and a DB row keyed by the first
        // segment's address, which every later state update also uses.
        if (index == 0) {
            // 下载第一段
            lessonInfo.setType(0);
            MessageUtils.showToast(R.string.add_download);
            String requestDir = FileUtils.getSegmentDir();
            LogUtils.errorToFile("startDownload 0 url:" + segment.getKey());
            String name = lessonInfo.getName();
            LogUtils.errorToFile("startDownload 0 name:" + name);
            lessonInfo.setSavePath(requestDir + name);
            File saveDir = new File(lessonInfo.getSavePath());
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            CourseCacheDBManager.getManager().insert(lessonInfo, segment.getKey(), requestDir + name);
        }

        // Every part is saved into the lesson folder under the file name taken from its own
        // address.
        LogUtils.errorToFile("startDownload index=indexurl:" + segment.getKey());
        String name = lessonInfo.getName();
        // Part number is index plus one, e.g. index 2 shows 片段3; the lesson name fills the %s.
        String translateName = "正在下载“%s”直播课资源 片段" + (index + 1);
        translateName = String.format(translateName, name);

        DownloadHelper.startDownloadWithCallback(
                segment.getKey(),                                  // url
                lessonInfo.getSavePath(),                          // savePath
                FileUtils.getFileNameFromUrl(segment.getKey()),    // fileName
                new LessonDownloader(translateName),
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        // 如果当前下载的是最后一个片段，则认为全部下载完成
                        int currentIndex = segments.indexOf(segment);
                        if (currentIndex == segments.size() - 1 || segments.get(currentIndex + 1) == null) {
                            // 全部下载完成
                            if (downloadText != null) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadProgress.setVisibility(View.GONE);
                                downloadText.setText("已下载");
                                downloadText.setTextColor(Color.parseColor("#666666"));
                            }
                            CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getKey(), 2);
                            MessageUtils.showToast(R.string.course_download_success);
                            return;
                        }
                        // 否则，递归下载下一个片段
                        downloadSegment(segments.get(currentIndex + 1));
                    }

                    // A failed part stops the chain; later parts are not tried.
                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {
                        // 下载失败后的统一处理
                        onSegmentDownloadFailed();
                    }

                    @Override
                    public void onProgress(BaseDownloadTask task) {
                    }
                }
        );
    }

    /**
     * Marks the lesson state 1 under the first segment's address and restores the button; the
     * catch covers an empty segment list or missing views.
     */
    private void onSegmentDownloadFailed() {
        try {
            CourseCacheDBManager.getManager().updateLessonState(segments.get(0).getKey(), 1);
            downloadText.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            MessageUtils.showToast(R.string.course_download_fail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载课件
     */
    private void loadCourseFiles() {
        // drawing_id is sent only when present; the request goes through the alternate base
        // service.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(lessonInfo.getDrawing_id())) {
            params.put("drawing_id", lessonInfo.getDrawing_id());
        }
        DrawingApi drawingApi = ServiceCreator.createAltBaseService(DrawingApi.class);

        drawingApi.getSharedFileList(params).enqueue(new Callback<LessonCourseFiles>() {
            @Override
            public void onResponse(Call<LessonCourseFiles> call, Response<LessonCourseFiles> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                // Only a response code of 0 with a non-null file list fills the list; anything
                // else leaves the section as it was.
                if (response.body().getCode() != 0) return;
                if (response.body().getFiles() == null) {
                    return;
                }
                for (CourseFiles courseFiles : response.body().getFiles()) {
                    if (courseFiles == null || TextUtils.isEmpty(courseFiles.getImgurl())) {
                        continue;
                    }

                    // A handout whose cached file already exists starts at 100 so a tap opens it
                    // directly.
                    int progressStatus = 0;
                    if (isFileDownloaded(courseFiles.getImgurl())) {
                        progressStatus = 100;
                    }
                    courseFiles.setProgress(progressStatus);

                    allCourseFiles.add(courseFiles);
                }
                // With at least one usable file the section is shown with the first two; with none
                // it is hidden.
                if (allCourseFiles.size() > 0) {
                    showCourseFiles();

                    courseFileLayout.setVisibility(View.VISIBLE);
                } else {
                    courseFileLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<LessonCourseFiles> call, Throwable t) {
                MessageUtils.showToast("获取讲义失败");
            }
        });
    }

    /**
     * Refills the visible handouts: more than two shows the first two plus an expand footer,
     * otherwise all of them; e.g. five files show two, two files show both with no footer.
     */
    public void showCourseFiles() {
        try {
            shownCourseFiles.clear();
            // The adapter is notified after clearing and again after refilling.
            courseFileAdapter.notifyDataSetChanged();
            if (allCourseFiles.size() > 2) {
                for (int i = 0; i < 2; i++) {
                    CourseFiles item = allCourseFiles.get(i);
                    shownCourseFiles.add(item);
                }
            } else {
                shownCourseFiles.addAll(allCourseFiles);
            }
            if (allCourseFiles.size() > 2) {
                addExpandFooter();
            }

            courseFileAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the expand/collapse footer, with its initial label and arrow taken from expanded, and
     * appends it to the handout list.
     */
    private void addExpandFooter() {
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview_layout, null);
        TextView tvOpen = (TextView) footView.findViewById(R.id.tv_open);
        Drawable drawable = null;
        if (expanded) {
            tvOpen.setText("收起");
            drawable = getActivity().getResources().getDrawable(R.mipmap.ic_up);
        } else {
            tvOpen.setText("展开");
            drawable = getActivity().getResources().getDrawable(R.mipmap.ic_down);
        }
        // Bounds must be set because setCompoundDrawables draws with the drawable's current
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvOpen.setCompoundDrawables(null, null, drawable, null);
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = null;
                // The current state is read from the label text, so this literal must match the
                // "展开" set elsewhere in this method.
                if (tvOpen.getText().equals("展开")) {
                    expanded = true;
                    tvOpen.setText("收起");
                    drawable = getActivity().getResources().getDrawable(R.mipmap.ic_up);
                    shownCourseFiles.clear();
                    courseFileAdapter.notifyDataSetChanged();
                    // Expanding shows every handout; collapsing below goes back to the first two,
                    // guarded by the size check.
                    shownCourseFiles.addAll(allCourseFiles);
                    courseFileAdapter.notifyDataSetChanged();
                } else {
                    expanded = false;
                    tvOpen.setText("展开");
                    drawable = getActivity().getResources().getDrawable(R.mipmap.ic_down);
                    if (allCourseFiles.size() > 2) {
                        shownCourseFiles.clear();
                        courseFileAdapter.notifyDataSetChanged();
                        shownCourseFiles.add(allCourseFiles.get(0));
                        shownCourseFiles.add(allCourseFiles.get(1));
                        courseFileAdapter.notifyDataSetChanged();
                    }
                }
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvOpen.setCompoundDrawables(null, null, drawable, null);
            }
        });
        courseFileList.addFootView(footView);
    }

    /**
     * Fills the card at once from the lesson's teacher brief, then fetches full details by
     * user_id, or id when user_id is empty, and redraws; with neither id only the local brief is
     * shown.
     */
    private void loadTeacherInfo() {
        if (lessonInfo != null && lessonInfo.getTeacherbrief() != null) {
            showTeacherInfo(lessonInfo.getTeacherbrief());
        }

        String teacherId;
        if (lessonInfo != null && lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getUser_id())) {
            teacherId = lessonInfo.getTeacherbrief().getUser_id();
        } else if (lessonInfo != null && lessonInfo.getTeacherbrief() != null && !TextUtils.isEmpty(lessonInfo.getTeacherbrief().getId())) {
            teacherId = lessonInfo.getTeacherbrief().getId();
        } else {
            return;
        }

        LessonApi lessonApi = ServiceCreator.createTokenService(LessonApi.class);
        lessonApi.getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                // A successful response with no body and an HTTP error both show the same failure
                // toast.
                if (response.isSuccessful()) {
                    GuideTeacherInfo info = response.body();
                    if (info == null) {
                        MessageUtils.showToast("获取数据失败");
                        return;
                    }
                    // 显示讲师信息
                    showTeacherInfo(info);

                } else {
                    MessageUtils.showToast("获取数据失败");
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * Nothing is drawn when the info has neither user_id nor id.
     */
    private void showTeacherInfo(GuideTeacherInfo info) {
        if (TextUtils.isEmpty(info.getUser_id()) && TextUtils.isEmpty(info.getId())) {
            return;
        }
        StringBuilder teacherBuild = new StringBuilder();
        // Builds "name / subject / first honorary title", resolving codes through CodeDBManager; a
        // part whose code resolves to empty is skipped, and the separator is used only after
        // non-empty text.
        teacherBuild.append(info.getReal_name());
        if (!TextUtils.isEmpty(info.getCourse()) && !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(info.getCourse()))) {
            if (!TextUtils.isEmpty(teacherBuild.toString())) {
                teacherBuild.append(" / ");
                teacherBuild.append(CodeDBManager.getManager().getNameByCode(info.getCourse()));
            } else {
                teacherBuild.append(CodeDBManager.getManager().getNameByCode(info.getCourse()));
            }
        }
        if (info.getHonorary_titles() != null && info.getHonorary_titles().size() > 0 && !TextUtils.isEmpty(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)))) {
            if (!TextUtils.isEmpty(teacherBuild.toString())) {
                teacherBuild.append(" / ");
                teacherBuild.append(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)));
            } else {
                teacherBuild.append(CodeDBManager.getManager().getNameByCode(info.getHonorary_titles().get(0)));
            }
        }
        teacherInfoText.setText(teacherBuild.toString());

        // School line is the area name, a space, then the school name, or just the school name
        // when the area resolves empty.
        StringBuilder schoolBuild = new StringBuilder();
        schoolBuild.append(CodeDBManager.getManager().getNameByCode(info.getArea()));
        if (!TextUtils.isEmpty(schoolBuild.toString())) {
            schoolBuild.append(" ");
            schoolBuild.append(info.getSchool_name());
        } else {
            schoolBuild.append(info.getSchool_name());
        }
        schoolText.setText(schoolBuild.toString());

        // Only "女" selects the woman portrait; any other value, null included, gets the man
        // portrait.
        if ("女".equals(info.getSex())) {
            headImage.setImageResource(R.mipmap.icon_head_portrait_woman);
        } else {
            headImage.setImageResource(R.mipmap.icon_head_portrait_man);
        }
    }

    /**
     * Replay address: the first replay file's URL if set, else the audio address, else ""; both
     * are run through UrlUtils.encodeUrl, and onDownloadEvent compares event addresses with this
     * encoded form.
     */
    private String getReplayUrl() {
        if (lessonInfo.getReplay_file() != null && lessonInfo.getReplay_file().size() > 0 &&
                lessonInfo.getReplay_file().get(0) != null && !TextUtils.isEmpty(lessonInfo.getReplay_file().get(0).getUrl())) {
            return UrlUtils.encodeUrl(lessonInfo.getReplay_file().get(0).getUrl());
        }

        if (!TextUtils.isEmpty(lessonInfo.getLessonaudio_url())) {
            return UrlUtils.encodeUrl(lessonInfo.getLessonaudio_url());
        }

        return "";
    }

    /**
     * Reads the media duration on a pool thread with MediaMetadataRetriever; addresses starting
     * with "http" (https too) are opened with a header map, anything else as a local path, and the
     * duration is only logged.
     */
    public void loadVideoDuration(final String source) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    if (source != null) {
                        HashMap<String, String> headers = new HashMap();
                        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                        if (source.startsWith("http")) {
                            media.setDataSource(source, headers);
                        } else {
                            media.setDataSource(source);
                        }
                    }
                    String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    LogUtils.errorToFile("duration = " + duration);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        media.release();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * A handout counts as downloaded when a file exists at cache dir plus the name from its
     * address with extension.
     */
    private boolean isFileDownloaded(String fileUrl) {
        String cacheDir = FileUtils.getCacheDir();
        String fileName = FileUtils.withExtension(FileUtils.getFileNameFromUrl(fileUrl));
        File file = new File(cacheDir + fileName);

        return file.exists();
    }

    /**
     * Forwards the segment address to the host only when it is non-empty and a listener is set;
     * otherwise the tap is only logged.
     */
    private void onSegmentClick(int position, SegmentAdapter.Segment segment) {
        if (segment != null && !TextUtils.isEmpty(segment.getKey())) {
            LogUtils.errorToFile("CourseSegmentAdapter onItemClick segment:" + GsonUtils.toJson(segment));
            if (segmentListener != null) {
                segmentListener.onSegmentSelected(segment.getKey());
            }
        } else {
            LogUtils.errorToFile("CourseSegmentAdapter onItemClick segment null:" + segment);
        }
    }

    public void setSegmentListener(CourseSegmentListener listener) {
        this.segmentListener = listener;
    }

    /**
     * 设置回调，当用户点击某个回放段落时返回对应 url
     */
    public interface CourseSegmentListener {
        /**
         * Receives the tapped segment's address as stored in its key.
         */
        void onSegmentSelected(String url);
    }

    /**
     * 连续回放，根据URL选中列表回放
     */
    public void selectSegmentByUrl(String url) {
        // Finds the first segment whose address matches; with no match it selects position 0. The
        // position counts from the start of segments, so it lines up with the adapter's rows for
        // the first three or when the list is expanded.
        if (segmentAdapter != null) {
            int position = 0;
            for (int i = 0; i < segments.size(); i++) {
                if (TextUtils.equals(url, segments.get(i).getKey())) {
                    position = i;
                    break;
                }
            }
            segmentAdapter.setSelectedIndex(position);
        }
    }

    /**
     * 创建 CourseIntroduceFragment，并通过参数传入课程信息
     */
    public static CourseIntroduceFragment newInstance(LessonInfo lessonInfo, boolean teacherClickable) {
        // The argument keys here must match those read in initData; the lesson is stored as
        // Serializable.
        CourseIntroduceFragment fragment = new CourseIntroduceFragment();
        Bundle args = new Bundle();
        args.putSerializable("lesson", lessonInfo);
        args.putBoolean("lesson_to_teacher", teacherClickable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this fragment, pairing with the register in initData.
        EventBus.getDefault().unregister(this);
    }
}
