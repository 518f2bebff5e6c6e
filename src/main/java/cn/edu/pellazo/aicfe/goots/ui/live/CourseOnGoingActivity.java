/*
 * Shows the detail page of a live or on-demand lesson and takes the user through the server checks
 * needed to join it. When the activity is created, initViews wires the widgets and then initData
 * picks a lesson id from the launch intent. The lesson detail and teacher profile are fetched and
 * drawn by the bind methods, and refreshAll redraws the knowledge, preview-file and resource
 * sections. Tapping the enter button runs a chain of Retrofit callbacks: unscored lessons, then
 * lesson status, then kick-out, then room capacity. The last step opens either the video player or
 * the live room, and asks for microphone permission before the live room. The loading dialog stays
 * up across the chain, and dismissing it drops a pending delayed start.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.StringAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.coach.LiveActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GradeUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import com.permissionx.guolindev.request.PermissionBuilder;
import com.wutong.imagesharelib.ImageLoader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 进行中的直播课
 */
public class CourseOnGoingActivity extends BaseActivity {

    /**
     * Intent extra key for the serialized lesson bean written by start and read back in initData.
     */
    private static String courseInfoKey = "course_info";
    /**
     * Intent extra key for a bare lesson id; when it is present and non-empty, initData prefers it
     * over the serialized bean.
     */
    private static String lessonIdKey = "lesson_id";
    /**
     * Request code passed to startActivityForResult by both static launchers.
     */
    public static int requestCode = 21000;

    /**
     * Current lesson shown on screen. It starts as the intent bean or null, and loadLessonDetail
     * replaces it. By then the knowledge codes have been swapped for display names.
     */
    private GootsNotStartLessonBean lessonBean;
    private String lessonId;
    /**
     * Set from the "lesson_to_teacher" extra; setupTeacherEntry uses it to decide whether the
     * teacher row opens the teacher page.
     */
    private boolean lessonToTeacher = false;

    private ImageView coverImage;
    private TextView courseTypeView, titleView, timeView, memberCountView;
    private TextView gradeView, recommendView;
    private TextView schoolView, teacherInfoView;
    private TextView briefView;
    private TextView knowledgeTitleView, extendView;
    private RecyclerView knowledgeRecycler;
    private StringAdapter knowledgeAdapter;
    private TextView previewTitleView;
    private RecyclerView previewRecycler;
    private TextView enterView;
    private ImageView headImage;
    private LinearLayout chapterRootLayout;
    private LinearLayout chapterGroupLayout;
    private LinearLayout resourceRootLayout;
    private LinearLayout resourceGroupLayout;

    /**
     * Backing list for the knowledge grid, changed in place so the adapter built in bindKnowledge
     * sees each fold or unfold.
     */
    private List<String> knowledgeList = new ArrayList<>();
    private List<PreviewFileEntity> previewFiles = new ArrayList<>();
    private CourseFileAdapter previewAdapter;
    /**
     * Teacher profile from loadTeacherInfo; enterLiveLesson attaches it to the lesson passed on,
     * so it stays null if that request has not yet succeeded.
     */
    private GuideTeacherInfo teacherInfo;

    /**
     * Message 1001 is the delayed start of the enter flow; it is removed when the loading dialog
     * is dismissed and in onDestroy, so a late message does not start network calls for a page the
     * user has left.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001){
                checkUnscoredLesson();
            }
        }
    };

    /**
     * Shared click handler for the teacher row and the enter button; the enter branch shows the
     * loading dialog that the later callbacks dismiss.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_teacher_info:
                    if (lessonBean == null) {
                        break;
                    }
                    TeacherInfoActivity.start(CourseOnGoingActivity.this, lessonBean.getTeacher_id());
                    break;
                case R.id.tv_enter:
                    if (lessonBean == null) {
                        MessageUtils.showToast(R.string.live_lesson_error);
                        break;
                    }
                    showLoading();
                    // Lecture-type lessons start the unscored check after a random wait, which
                    // spreads many users pressing enter at once over up to five seconds; other
                    // lesson types check straight away.
                    if (lessonBean.getLive_type() == lessonBean.LIVE_TYPE_COURSE_LECTURE) {
                        try {
                            // nextInt(5000) gives 0 to 4999 ms; an earlier pending message is
                            // removed first, so repeated taps keep one scheduled start.
                            int delayTime = new Random().nextInt(5000);
                            if (handler.hasMessages(1001)) {
                                handler.removeMessages(1001);
                            }
                            handler.sendEmptyMessageDelayed(1001, delayTime);
                            LogUtils.errorToFile("CourseOnGoingActivity delayTime="+delayTime);
                            LogUtils.errorToFile("CourseOnGoingActivity currentTime="+System.currentTimeMillis());
                        }catch (Exception e){
                            checkUnscoredLesson();
                        }
                    } else {
                        checkUnscoredLesson();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Last gate before opening a lesson, reached from checkKickOut. It asks the server for the
     * current member count and then branches on course type. An on-demand lesson (type 1) goes to
     * the player without a capacity test; any other type is checked against the room limit first.
     */
    private void checkEnterCapacity(LessonInfo lessonInfo) {
        Map<String, String> map = AppPreferences.getInstance().getLoginParams();
        map.put("lesson_id", lessonInfo.getId() + "");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonMemberCount(map).enqueue(new Callback<LessonMemberCountBean>() {
            @Override
            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                dismissLoading();
                if (response.isSuccessful() && response.body() != null) {
                    // The course type is only examined after a successful member-count response,
                    // so a network error blocks on-demand lessons too.
                    if (lessonInfo.getCourse_type() == 1) { // 点播课
                        openVideoPlayer(lessonInfo);
                    } else { // 直播课
                        LessonMemberCountBean memberCountBean = response.body();
                        // A lesson-specific limit of 0 falls back to the general limit, e.g.
                        // max_lesson_supported 0 and max_supported 200 gives 200.
                        int maxCount = memberCountBean.getMax_lesson_supported();
                        if (maxCount == 0) {
                            maxCount = memberCountBean.getMax_supported();
                        }
                        // Reaching the limit blocks entry: with 200 members and a limit of 200,
                        // the toast is shown and the live room is not opened.
                        if (memberCountBean.getMember_count() >= maxCount) { // 达到人数上限
                            MessageUtils.showToast(R.string.course_member_max);
                            return;
                        }
                        openLiveActivity(lessonInfo);
                    }
                } else {
                    MessageUtils.showToast(R.string.connect_error);
                }
            }

            @Override
            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * First network step of the enter flow, run by the handler or directly by the click handler. A
     * non-empty unscored-lesson list sends the user to evaluate its first entry instead of
     * entering. A successful empty answer continues to enterLiveLesson.
     */
    private void checkUnscoredLesson() {
        LogUtils.errorToFile("checkScore currentTime="+System.currentTimeMillis());
        Map<String, String> param = AppPreferences.getInstance().getLoginParams();

        // The suitable_area value depends on the mode preference, which defaults to true: in that
        // mode a fixed code is sent, otherwise the user's school id.
        if (!AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            param.put("suitable_area",AppPreferences.getInstance().getSchoolId());
        }else {
            param.put("suitable_area", "bjdts");
        }
        ServiceCreator.createBaseService(ClassroomApi.class).getUnscoredLessons(param).enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A response code other than 0, or a null lesson list, is treated as a failure
                    // and stops the flow with a toast.
                    if (response.body().getCode() == 0 && response.body().getLessons() != null) {
                        List<LessonInfo> lessonInfoList = response.body().getLessons();
                        // Only the first unscored lesson is opened for evaluation; the loading
                        // dialog is closed here because the flow ends on this branch.
                        if (lessonInfoList != null && lessonInfoList.size() > 0) {
                            dismissLoading();
                            Evaluate2Activity.startLessonEvaluate(activity2, lessonInfoList.get(0));
                            return;
                        }
                    } else {
                        dismissLoading();
                        MessageUtils.showToast(R.string.get_data_fail);
                        return;
                    }
                    // Reached only when the code is 0 and the list is empty; the loading dialog
                    // stays up while enterLiveLesson continues.
                    enterLiveLesson();
                } else {
                    dismissLoading();
                    MessageUtils.showToast(R.string.get_data_fail);
                }
            }

            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.get_data_fail);
            }
        });
    }

    /**
     * Handles taps on a preview file row: a file already on disk is opened with an external app,
     * an idle one is downloaded, and one mid-download is left alone.
     */
    private CourseFileAdapter.OnDownloadClickListener previewClickListener = new CourseFileAdapter.OnDownloadClickListener() {
        @Override
        public void onDownloadClick(int type, int position) {
            if (previewFiles == null || previewFiles.size() < position) {
                return;
            }
            try {
                // Any exception from the lookup or the path helpers lands in the outer catch and
                // is reported like an invalid file path.
                PreviewFileEntity fileEntity = previewFiles.get(position);
                if (fileEntity == null || TextUtils.isEmpty(fileEntity.getAccess_url())) {
                    MessageUtils.showToast("\u6587\u4ef6\u8def\u5f84\u5df2\u5931\u6548\uFF0C\u65e0\u6cd5\u4e0b\u8f7d\u6587\u4ef6\u3002"); //文件路径已失效，无法下载文件
                    return;
                }
                String fileDir = FileUtils.getDownloadDir();
                // The local name is derived from the access URL and file name, so the same entity
                // maps to the same path that downloadPreviewFile writes.
                String fileName = FileUtils.getLocalFileName(fileEntity.getAccess_url(), fileEntity.getFile_name());
                String localPath = fileDir + fileName;

                File downloadFile = new File(localPath);
                // A file counts as ready if it exists locally or its progress has reached 100,
                // even when the other condition is false.
                if (downloadFile.exists() || fileEntity.getProgress() == 100) {
                    try {
                        Intent intent = FileUtils.getOpenFileIntent(localPath);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        MessageUtils.showToast("\u672A\u627E\u5230\u6253\u5F00\u6587\u4EF6\u7684\u5E94\u7528\u7A0B\u5E8F"); //未找到打开文件的应用程序
                    }

                } else {
                    // Progress 0 means idle or failed (onError resets it to 0), so a tap starts or
                    // restarts the download; values from 1 to 99 mean a download is running and
                    // the tap is ignored.
                    if (fileEntity.getProgress() == 0) {
                        downloadPreviewFile(fileEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showToast("\u6587\u4ef6\u8def\u5f84\u5df2\u5931\u6548\uFF0C\u65e0\u6cd5\u4e0b\u8f7d\u6587\u4ef6\u3002"); //文件路径已失效，无法下载文件
            }
        }
    };


    /**
     * Records the file in the course cache database and starts a download that reports progress
     * back into the entity. It then refreshes the preview list, so each row's state follows the
     * download.
     */
    private void downloadPreviewFile(final PreviewFileEntity fileEntity) {
        if (fileEntity == null || TextUtils.isEmpty(fileEntity.getAccess_url())) {
            MessageUtils.showToast("\u6587\u4ef6\u8def\u5f84\u5df2\u5931\u6548\uFF0C\u65e0\u6cd5\u4e0b\u8f7d\u6587\u4ef6\u3002"); //文件路径已失效，无法下载文件
            return;
        }
        MessageUtils.showToast(R.string.add_download);
        String url = fileEntity.getAccess_url();

        String fileDir = FileUtils.getDownloadDir();
        String fileName = FileUtils.getLocalFileName(fileEntity.getAccess_url(), fileEntity.getFile_name());

        String localPath = fileDir + fileName;
        // Adds a separator only when neither side supplies one, e.g. "dl" and "a.pdf" give
        // "dl/a.pdf" while "dl/" and "a.pdf" give "dl/a.pdf" unchanged.
        if (!fileDir.endsWith("/") && !fileName.startsWith("/")) {
            localPath = fileDir + "/" + fileName;
        }
        // The cache entry is written before the download starts and stores the lesson title with
        // the URL and local path.
        CourseCacheDBManager.getManager().insert(fileEntity, lessonBean.getTitle(), url, localPath);
        DownloadHelper.startDownloadWithCallback(url, fileDir, fileName, null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                MessageUtils.showToast("\u6559\u5B66\u8BFE\u4EF6\u4E0B\u8F7D\u5B8C\u6210");
                fileEntity.setProgress(100);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                MessageUtils.showToast("\u6559\u5B66\u8BFE\u4EF6\u4E0B\u8F7D\u5931\u8D25");
                fileEntity.setProgress(0);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                // An unknown or zero total size is skipped, which avoids dividing by zero before
                // the length is known.
                if (task.getTotalBytes() <= 0) {
                    return;
                }
                // Multiplying by 100L first keeps the math in long and avoids truncating to 0,
                // e.g. 512 of 2048 bytes gives 25.
                int progress = (int) (task.getSoFarBytes() * 100L / task.getTotalBytes());
                LogUtils.errorToFile("downloadFile progress:" + progress);
                fileEntity.setProgress(progress);
                previewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Splits the lesson duration in seconds into hours, minutes and seconds and shows only the
     * largest non-zero part or parts. For example 3725 s gives 1 hour and 2 minutes, with the 5
     * seconds dropped. 90 s gives 1 minute, and 45 s gives 45 seconds.
     */
    private String formatDuration() {
        int totalDuration = lessonBean.getDuration();
        int totalHour = totalDuration / (60 * 60);
        int tempDuration = totalDuration - totalHour * 60 * 60;
        int totalMinute = tempDuration / 60;
        tempDuration = tempDuration - totalMinute * 60;
        int totalSecond = tempDuration;
        // With at least one hour the result shows hours and minutes, never seconds.
        if (totalHour > 0) {
            return totalHour + "\u5C0F\u65F6" + totalMinute + "\u5206\u949F";
        }
        if (totalMinute > 0) {
            return totalMinute + "\u5206\u949F";
        }
        return totalSecond + "\u79D2";
    }

    /**
     * Fetches the live lesson record by live_lesson_id. A finished lesson is reported and stops
     * the flow; any other status hands the record to the kick-out check.
     */
    private void enterLiveLesson() {
        if (lessonBean == null || TextUtils.isEmpty(lessonBean.getLive_lesson_id())) {
            MessageUtils.showToast(R.string.live_lesson_error);
            return;
        }
        // Shows the loading dialog again, since this method can also be reached when the dialog is
        // not visible.
        showLoading();
        Map<String, String> param = AppPreferences.getInstance().getLoginParams();
        param.put("lesson_id", lessonBean.getLive_lesson_id());
        ServiceCreator.createBaseService(ClassroomApi.class).getSlpLesson(param).enqueue(new Callback<LessonBaseInfo>() {
            @Override
            public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getLessons() != null) {
                    LessonBaseInfo lessonBaseInfo = response.body();
                    // Status 2 is treated as a finished lesson and ends the flow.
                    if (lessonBaseInfo.getLessons().getStatus() == 2) {
                        dismissLoading();
                        MessageUtils.showToast(R.string.live_lesson_finish);
                    } else {
                        // Gives the live lesson the teacher profile loaded for this page; it is
                        // null if loadTeacherInfo has not succeeded.
                        lessonBaseInfo.getLessons().setTeacherbrief(teacherInfo);
                        checkKickOut(lessonBaseInfo.getLessons());
                    }
                } else {
                    dismissLoading();
                    MessageUtils.showToast(R.string.live_lesson_error);
                }
            }

            @Override
            public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.live_lesson_error);
            }
        });
    }

    /**
     * Fetches the full lesson detail by lessonId, converting knowledge codes to display names
     * before storing and binding the result. refreshAll runs whatever the outcome, so on failure
     * the sections fall back to the intent data or to their empty states.
     */
    private void loadLessonDetail() {
        Callback<GootsNotStartLessonBean> callback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean bean = response.body();
                    if (bean != null) {
                        List<String> knowledgeNames = new ArrayList<String>();
                        // Each code is resolved through the knowledge database; codes without a
                        // name are dropped, so the list may shrink or become empty.
                        if (bean.getKnowledges() != null && bean.getKnowledges().size() > 0) {
                            for (String code : bean.getKnowledges()) {
                                String name = KnowledgeDBManager.getManager().getNameByCode(code);
                                if (!TextUtils.isEmpty(name)) {
                                    knowledgeNames.add(name);
                                }
                            }
                        }
                        bean.setKnowledges(knowledgeNames);
                        // The fetched bean replaces any intent bean, and bindLessonInfo redraws
                        // the header and starts a teacher request for it.
                        lessonBean = bean;
                        bindLessonInfo();
                    }
                }
                // Runs on every response, including unsuccessful ones and a null body.
                refreshAll();
            }
            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                refreshAll();
            }
        };
        // The same mode preference as checkUnscoredLesson, also defaulting to true, chooses the
        // live-lesson or school-lesson endpoint; both feed the same callback.
        if (AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            ServiceCreator.createBearerService(LessonApi.class).getLiveLesson(lessonId).enqueue(callback);
        } else {
            ServiceCreator.createBearerService(LessonApi.class).getSchoolLesson(lessonId).enqueue(callback);
        }
    }

    /**
     * Needs lessonBean to be set, because it reads the teacher id. A null body or an unsuccessful
     * response shows a toast and leaves the previous teacherInfo unchanged.
     */
    private void loadTeacherInfo() {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(lessonBean.getTeacher_id()).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    teacherInfo = response.body();
                    if (teacherInfo == null) {
                        MessageUtils.showToast("\u83B7\u53D6\u6570\u636E\u5931\u8D25");
                        return;
                    }
                    // Copies id into user_id when user_id is empty, so later users of the profile
                    // can rely on user_id.
                    if (TextUtils.isEmpty(teacherInfo.getUser_id())) {
                        teacherInfo.setUser_id(teacherInfo.getId());
                    }
                    bindTeacherInfo();
                } else {
                    MessageUtils.showToast("\u83B7\u53D6\u6570\u636E\u5931\u8D25");
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * Reads the launch intent and starts the first load; it must run after initViews because
     * bindLessonInfo and setupTeacherEntry use the views.
     */
    private void initData() {
        // A non-empty lesson id wins; the page then stays empty until loadLessonDetail answers.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(lessonIdKey))) {
            lessonId = getIntent().getStringExtra(lessonIdKey);
        } else {
            // Without a lesson id, the intent must carry the serialized bean, which is drawn at
            // once so the page has content before the network answer.
            lessonBean = (GootsNotStartLessonBean) getIntent().getSerializableExtra(courseInfoKey);
            lessonId = lessonBean.getLive_lesson_id();
            bindLessonInfo();
        }

        // The flag stays false when the intent has no extras.
        if (getIntent().getExtras() != null) {
            lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
        }
        // Runs in both cases, so a lesson from the intent is fetched again and redrawn with
        // fresher data.
        loadLessonDetail();

        setupTeacherEntry();
    }

    /**
     * The teacher row becomes clickable, and shows its arrow, only when the mode preference is on,
     * a student is logged in and the launcher asked for it. The enter button is wired in every
     * case.
     */
    private void setupTeacherEntry() {
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && AppPreferences.getInstance().isStudentLogin()) {
            if (lessonToTeacher) {
                findViewById(R.id.rl_teacher_info).setOnClickListener(actionClickListener);
                findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_next).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.iv_next).setVisibility(View.GONE);
        }
        enterView.setOnClickListener(actionClickListener);
    }
    /**
     * Looks up every view and sets up the preview list. Must run before initData, because the bind
     * methods use these fields and previewAdapter.
     */
    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        courseTypeView = (TextView) findViewById(R.id.tv_course_type);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        gradeView = (TextView) findViewById(R.id.tv_grade);
        recommendView = (TextView) findViewById(R.id.tv_recommend);

        RelativeLayout teacherLayout = (RelativeLayout) findViewById(R.id.rl_teacher_info);
        headImage = (ImageView) findViewById(R.id.iv_head_image);
        teacherInfoView = (TextView) findViewById(R.id.tv_teacher_info);
        schoolView = (TextView) findViewById(R.id.tv_school);
        ImageView arrowImage = (ImageView) findViewById(R.id.iv_next);

        briefView = (TextView) findViewById(R.id.tv_brief);
        knowledgeTitleView = (TextView) findViewById(R.id.tv_knowledge);
        knowledgeRecycler = (RecyclerView) findViewById(R.id.rv_knowledge);
        extendView = (TextView) findViewById(R.id.tv_extend);
        enterView = (TextView) findViewById(R.id.tv_enter);

        previewTitleView = (TextView) findViewById(R.id.tv_preview);
        previewRecycler = (RecyclerView) findViewById(R.id.rv_preview);
        chapterRootLayout = findViewById(R.id.gjj_not_start_chapter_ll_root);
        chapterGroupLayout = findViewById(R.id.gjj_not_start_chapter_ll_group);
        resourceRootLayout = findViewById(R.id.gjj_not_start_res_ll_root);
        resourceGroupLayout = findViewById(R.id.gjj_not_start_res_ll_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewRecycler.setLayoutManager(layoutManager);

        // The preview adapter is created once with the previewFiles list, which later binds refill
        // in place.
        previewAdapter = new CourseFileAdapter(this, 3);
        previewAdapter.setPreviewFiles(previewFiles);
        previewAdapter.setDownloadListener(previewClickListener);
        previewRecycler.setAdapter(previewAdapter);

        // The fold toggle switches the knowledge grid between the first three names plus "..." and
        // the full list.
        extendView.setOnClickListener(v -> toggleKnowledgeFold(v));

        // Closing the loading dialog removes a pending delayed start, so backing out during the
        // random wait cancels entry.
        loadingDialog.setOnDismissListener(di -> cancelEnterMessage(di));
    }

    /**
     * Opens the live room once microphone access is granted, finishing this page so the result
     * goes back to its launcher. Without the permission it asks first and returns;
     * onPermissionResult then continues or shows a toast.
     */
    private void openLiveActivity(LessonInfo lessonInfo) {
        if (lessonInfo == null) {
            MessageUtils.showToast("\u8BFE\u7A0B\u4FE1\u606F\u4E3A\u7A7A\uFF0C\u8FDB\u5165\u8BFE\u7A0B\u5931\u8D25"); //课程信息为空，进入课程失败
            return;
        }

        // Any exception raised while checking or requesting the permission is swallowed and the
        // code falls through to open the live room without it.
        try{
            // 直播课程
            if (!PermissionX.isGranted(context2, "android.permission.RECORD_AUDIO")) {
                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context2)
                        .permissions("android.permission.RECORD_AUDIO");
                permissionBuilder.explainReasonBeforeRequest();
                // An explanation dialog is shown before the system prompt because
                // explainReasonBeforeRequest was enabled.
                permissionBuilder.onExplainRequestReason((explainScope, permissions) -> {
                    explainScope.showRequestReasonDialog(permissions, "\u4E3A\u66F4\u597D\u7684\u8FDB\u884C\u76F4\u64AD\u95F4\u4E92\u52A8\uFF0C\u5b66\u4e60\u52a9\u624b\u9700\u8981\u60A8\u5F00\u542F\u4EE5\u4E0B\u6743\u9650","\u6211\u77E5\u9053\u4E86");
                });
                // The request returns at once; the live room is opened later from
                // onPermissionResult, not from this method.
                permissionBuilder.request((granted, deniedList, neverAskAgainList) -> onPermissionResult(lessonInfo, granted, deniedList, neverAskAgainList));
                return;
            }
        }catch (Exception e) {
        }
        // Reached only when the permission is already granted or the check threw.
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lessonInfo);
        LiveActivity.start(activity2, bundle);
        finish();

    }

    /**
     * Opens the on-demand player and closes this page; a lesson without a video URL shows a toast
     * and stays here.
     */
    private void openVideoPlayer(LessonInfo lessonInfo) {
        if (TextUtils.isEmpty(lessonInfo.getLessonvedio_url())) {
            MessageUtils.showToast("\u672A\u83B7\u53D6\u5230\u8BFE\u7A0B\u4FE1\u606F");
            return;
        }
        LiveVideoPlayer2Activity.start(context2, lessonInfo);
        finish();
    }

    /**
     * Flips the knowledge grid state by comparing the shown list with the full list. If they
     * differ, the grid is folded, so it expands to every name. If they are equal, it collapses
     * back to three names and "...". With three or fewer names the toggle is hidden instead.
     */
    private void toggleKnowledgeFold(View v){
        if (lessonBean != null && lessonBean.getKnowledges() != null && lessonBean.getKnowledges().size() > 3) {
            // List equality compares contents, so a folded list such as [a, b, c, "..."] never
            // equals a full list of four or more names.
            if (!knowledgeList.equals(lessonBean.getKnowledges())) {
                extendView.setText(R.string.unfold_all);
                Drawable rightDrawable = getResources().getDrawable(R.mipmap.icon_unfold_arrow);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                extendView.setCompoundDrawables(null, null, rightDrawable, null);
                knowledgeList.clear();
                knowledgeList.addAll(lessonBean.getKnowledges());
            } else {
                extendView.setText(R.string.fold_all);
                Drawable rightDrawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                extendView.setCompoundDrawables(null, null, rightDrawable, null);
                knowledgeList.clear();
                // Only the first three names are kept and the marker is added; this branch runs
                // only when there are more than three names, so the indexes are in range.
                knowledgeList.add(lessonBean.getKnowledges().get(0));
                knowledgeList.add(lessonBean.getKnowledges().get(1));
                knowledgeList.add(lessonBean.getKnowledges().get(2));
                knowledgeList.add("...");
            }
            knowledgeAdapter.notifyDataSetChanged();
        }else {
            extendView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the page with a full lesson bean, which is shown at once and then refreshed over the
     * network.
     */
    public static void start(final Activity activity, GootsNotStartLessonBean lessonInfo, boolean toTeacher) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseOnGoingActivity.class);
        intent.putExtra(courseInfoKey, lessonInfo);
        intent.putExtra("lesson_to_teacher", toTeacher);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the page with only a lesson id; the page fills in after loadLessonDetail answers.
     */
    public static void startByLessonId(final Activity activity, String lessonId, boolean toTeacher) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseOnGoingActivity.class);
        intent.putExtra(lessonIdKey, lessonId);
        intent.putExtra("lesson_to_teacher", toTeacher);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Redraws the chapter row and the recommended-resource links from lessonBean; each section is
     * hidden when it has no data.
     */
    private void bindResources() {
        if (lessonBean == null) return;
        chapterRootLayout.setVisibility(!TextUtils.isEmpty(lessonBean.getChapter_name())? View.VISIBLE: View.GONE);
        resourceRootLayout.setVisibility(lessonBean.getRecomend_resources()!=null&&lessonBean.getRecomend_resources().size()>0?View.VISIBLE:View.GONE);

        // Both groups are emptied first because refreshAll runs several times per page load, and
        // rows would otherwise be added twice.
        chapterGroupLayout.removeAllViews();
        resourceGroupLayout.removeAllViews();

        if (!TextUtils.isEmpty(lessonBean.getChapter_name())) {
            //添加章节
            View view = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout,null);
            TextView titleTv = view.findViewById(R.id.gjj_tv);
            titleTv.setText(lessonBean.getChapter_name());
            chapterGroupLayout.addView(view);
        }

        // Each resource gets its own inflated row, whose click handler branches on asset type.
        if (lessonBean.getRecomend_resources()!=null&&lessonBean.getRecomend_resources().size()>0) {
            for (GootsResourcesBean resource : lessonBean.getRecomend_resources()) {
                //添加推荐资源
                View view = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout,null);
                TextView titleTv = view.findViewById(R.id.gjj_tv);
                titleTv.setText(resource.getTitle());
                titleTv.setTextColor(Color.parseColor("#40d0ad"));
                titleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Video and audio open the micro-course detail; a document opens the image
                        // viewer, with empty strings for a missing id or asset id. An empty type
                        // shows a toast, and any other type does nothing.
                        if (!TextUtils.isEmpty(resource.getAsset_type())){
                            if (TextUtils.equals(resource.getAsset_type(),"video") || TextUtils.equals(resource.getAsset_type(),"audio")) {
                                MicroCourseNavigator.startMicroCourseDetail(activity2,resource,false,"");
                            }
                            if (TextUtils.equals(resource.getAsset_type(),"document")){
                                String imageId="";
                                if (!TextUtils.isEmpty(resource.getId())){
                                    imageId=resource.getId();
                                }
                                String imageUrl="";
                                if (!TextUtils.isEmpty(resource.getAsset_id())){
                                    imageUrl=resource.getAsset_id();
                                }
                                ImageViewbigActivity.start(activity2,imageId,imageUrl);
                            }
                        }else {
                            MessageUtils.showToast("很抱歉，暂不支持打开当前资源。");
                        }
                    }
                });
                resourceGroupLayout.addView(view);
            }
        }
    }
    /**
     * Draws the lesson header from lessonBean, starts the teacher request and redraws the lower
     * sections. It does nothing while lessonBean is null.
     */
    private void bindLessonInfo() {
        if (lessonBean == null) return;
        int coverHeight = ScreenUtils.getScreenWidth(this) * 9 / 16;
        ImageLoader.getInstance().loadImage(this,lessonBean.getCover_img(),R.mipmap.ic_course_1,coverImage);
        setTitleText(lessonBean.getTitle());
        titleView.setText(lessonBean.getTitle());

        // The start time is formatted to minute precision and followed by formatDuration's text.
        timeView.setText("\u5F00\u8BFE\u65F6\u95F4\uFF1A" + DateTimeUtils.formatDateMinute(DateTimeUtils.formatMillis(lessonBean.getStart_time(), null)) + "  \u9884\u8BA1" + formatDuration());

        StringBuilder gradeBuilder = new StringBuilder();
        // Grade names are joined with " / ", with no separator before the first, e.g. two grades
        // give "A / B".
        if (lessonBean.getGrade() != null && lessonBean.getGrade().size() > 0) {
            for (int i = 0; i < lessonBean.getGrade().size(); i++) {
                if (TextUtils.isEmpty(gradeBuilder.toString())) {
                    gradeBuilder.append(GradeUtils.getGradeName(lessonBean.getGrade().get(i)));
                } else {
                    gradeBuilder.append(" / ");
                    gradeBuilder.append(GradeUtils.getGradeName(lessonBean.getGrade().get(i)));
                }
            }
        }
        gradeView.setText("\u9762\u5411\u5E74\u7EA7\uFF1A" + gradeBuilder);

        // Lecture lessons get one badge style and every other live type the interactive style.
        if (lessonBean.getLive_type() == lessonBean.LIVE_TYPE_COURSE_LECTURE) {
            courseTypeView.setText(R.string.lecture_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);
            courseTypeView.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeView.setText(R.string.interactive_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeView.setTextColor(Color.parseColor("#B46CE3"));
        }
        memberCountView.setText(lessonBean.getEnroll_student_count() + "\u4EBA\u62A5\u540D");

        briefView.setText(lessonBean.getSynopsis());

        // The recommendation line appears only when the lesson is marked recommended and has a
        // non-empty reason.
        if (lessonBean.isRecommend() && !TextUtils.isEmpty(lessonBean.getRecommend_reason())) {
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText("\u63A8\u8350\u8BED\uFF1A" + lessonBean.getRecommend_reason());
        } else {
            recommendView.setVisibility(View.GONE);
        }

        // Each bind starts a new teacher request, so a page launched with a bean loads the teacher
        // twice.
        loadTeacherInfo();

        refreshAll();
    }

    /**
     * Draws the knowledge names in a grid sized by text length. An empty or missing list shows a
     * placeholder title instead. A list of more than three names starts folded to three plus "..."
     * and shows the toggle.
     */
    private void bindKnowledge() {
        if (lessonBean == null || lessonBean.getKnowledges() == null || lessonBean.getKnowledges().size() <= 0) {
            knowledgeRecycler.setVisibility(View.GONE);
            knowledgeTitleView.setVisibility(View.VISIBLE);
            knowledgeTitleView.setText(R.string.course_not);
            return;
        }

        if (lessonBean.getKnowledges().size() > 3) {
            extendView.setVisibility(View.VISIBLE);
            extendView.setText(R.string.fold_all);
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.icon_fold_arrow);
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            extendView.setCompoundDrawables(null, null, rightDrawable, null);
            knowledgeList.clear();
            knowledgeList.add(lessonBean.getKnowledges().get(0));
            knowledgeList.add(lessonBean.getKnowledges().get(1));
            knowledgeList.add(lessonBean.getKnowledges().get(2));
            knowledgeList.add("...");
        } else {
            extendView.setVisibility(View.GONE);
            knowledgeList.clear();
            knowledgeList.addAll(lessonBean.getKnowledges());
        }
        // The column count is about how many 16sp characters fit in the screen width less 47dp.
        // For example, 1080 px wide at 3x density gives (1080 - 141) / 48 = 19 columns.
        final int spanCount = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(47.0F)) / DensityUtils.sp2px(16.0F);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A name shorter than half the columns takes its length plus one: with 19 columns
                // the half is 9, so a 4-character name takes 5 spans. A name of 9 or more
                // characters takes the whole row.
                if (knowledgeList.get(position).length() < spanCount / 2) {
                    return knowledgeList.get(position).length() + 1;
                } else {
                    //让字数太多的字符串所在的item占满整行
                    return knowledgeList.get(position).length() + 1 > spanCount / 2 ?
                            spanCount : (spanCount / 2);
                }
            }
        });
        knowledgeRecycler.setLayoutManager(gridLayoutManager);
        // A new adapter is built on the shared knowledgeList each time, and toggleKnowledgeFold
        // later notifies this adapter.
        knowledgeAdapter = new StringAdapter(this, knowledgeList, 0);
        knowledgeRecycler.setAdapter(knowledgeAdapter);
        knowledgeRecycler.setNestedScrollingEnabled(false);
        knowledgeRecycler.setVisibility(View.VISIBLE);
        knowledgeAdapter.notifyDataSetChanged();
        knowledgeTitleView.setVisibility(View.GONE);
    }

    /**
     * Shows the preview file list for lessonBean, hiding the title and list when the lesson has no
     * files.
     */
    private void bindPreviewFiles() {
        if (lessonBean == null) return;
        if (lessonBean.getPreview_files() == null || lessonBean.getPreview_files().size() <= 0) {
            previewTitleView.setVisibility(View.GONE);
            previewRecycler.setVisibility(View.GONE);
            return;
        }
        previewTitleView.setVisibility(View.VISIBLE);
        previewRecycler.setVisibility(View.VISIBLE);
        // The list is emptied and refilled in place, so each redraw replaces the rows from an
        // earlier bind instead of adding to them.
        previewFiles.clear();
        previewAdapter.notifyDataSetChanged();

        previewFiles.addAll(lessonBean.getPreview_files());
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the teacher row from teacherInfo. The name, the subject and the first honorary title
     * are joined with " / ", and no separator is added while the text is still empty. Subject,
     * title and area codes are turned into names through the code database.
     */
    private void bindTeacherInfo() {
        StringBuilder teacherInfoBuilder = new StringBuilder();
        teacherInfoBuilder.append(teacherInfo.getReal_name());
        // If the name is empty, the subject name begins the text with no leading separator.
        if (!TextUtils.isEmpty(teacherInfoBuilder.toString())) {
            teacherInfoBuilder.append(" / ");
            teacherInfoBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
        } else {
            teacherInfoBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
        }
        // Only the first honorary title is shown, even when there are several.
        if (teacherInfo.getHonorary_titles() != null && teacherInfo.getHonorary_titles().size() > 0) {
            if (!TextUtils.isEmpty(teacherInfoBuilder.toString())) {
                teacherInfoBuilder.append(" / ");
                teacherInfoBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
            } else {
                teacherInfoBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
            }
        }
        teacherInfoView.setText(teacherInfoBuilder.toString());

        // The school line is the area name, a space, then the school name; an empty area name
        // leaves just the school name.
        StringBuilder schoolBuilder = new StringBuilder();
        schoolBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getArea()));
        if (!TextUtils.isEmpty(schoolBuilder.toString())) {
            schoolBuilder.append(" ");
            schoolBuilder.append(teacherInfo.getSchool_name());
        } else {
            schoolBuilder.append(teacherInfo.getSchool_name());
        }
        schoolView.setText(schoolBuilder.toString());
        // Only an exact match of the sex value picks the woman portrait; any other value,
        // including null, gets the man portrait.
        if ("\u5973".equals(teacherInfo.getSex())) {
            headImage.setImageResource(R.mipmap.icon_head_portrait_woman);
        } else {
            headImage.setImageResource(R.mipmap.icon_head_portrait_man);
        }
    }

    /**
     * Redraws the three data-driven sections from the current lessonBean; it is called after each
     * bind and again after every detail response.
     */
    private void refreshAll() {
        bindKnowledge();
        bindPreviewFiles();
        bindResources();
    }

    /**
     * Asks whether the user was kicked out of this lesson. A kick-out flag of 1 stops the flow
     * with a toast. Any other answer, even an unsuccessful response or a null body, continues to
     * the capacity check, and only a transport failure stops it.
     */
    private void checkKickOut(LessonInfo lessonInfo) {
        Map<String, String> param = AppPreferences.getInstance().getLoginParams();
        param.put("lesson_id", lessonInfo.getId() + "");
        ServiceCreator.createBaseService(ClassroomApi.class).checkKickOut(param).enqueue(new Callback<LessonKickOutBean>() {
            @Override
            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                // The flag must be exactly 1 to block; a missing body reads as not kicked out.
                if (response.isSuccessful() && response.body() != null && response.body().getIf_kickout() == 1) {
                    dismissLoading();
                    MessageUtils.showToast(R.string.join_live_kickoff);
                } else {
                    checkEnterCapacity(lessonInfo);
                }
            }

            @Override
            public void onFailure(Call<LessonKickOutBean> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * Sets the layout before initViews looks up views, then initViews runs before initData,
     * because data binding needs the views and the preview adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_course);
        initViews();
        initData();
    }

    /**
     * Removes a pending delayed start and drops the handler, so message 1001 cannot start the
     * network chain after the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            if (handler.hasMessages(1001)) {
                handler.removeMessages(1001);
            }
            handler = null;
        }
    }

    /**
     * Called when the loading dialog closes; it skips the work once onDestroy has cleared the
     * handler.
     */
    private void cancelEnterMessage(DialogInterface dialog) {
        if (handler != null) {
            if (handler.hasMessages(1001)) {
                handler.removeMessages(1001);
            }
        }
    }

    /**
     * Continues openLiveActivity after the permission prompt: a grant opens the live room and
     * finishes this page, and a denial shows a toast and leaves the user here.
     */
    private void onPermissionResult(LessonInfo lessonInfo, boolean allGranted, List<String> deniedList, List<String> neverAskAgainList) {
        if (allGranted) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lesson", lessonInfo);
            LiveActivity.start(context2, bundle);
            finish();
        } else {
            // Shown on denial, including permanent denial; the lesson is not opened and the user
            // has to press enter again after granting access in settings.
            MessageUtils.showToast("\u4e3a\u66f4\u597d\u7684\u8fdb\u884c\u76f4\u64ad\u95f4\u4e92\u52a8\uff0c\u5b66\u4e60\u52a9\u624b\u9700\u8981\u60a8\u5728\u8bbe\u7f6e-\u5e94\u7528\u7ba1\u7406-\u5b66\u4e60\u52a9\u624b-\u6743\u9650\u4e2d\u5f00\u542f\u9ea6\u514b\u98ce\u6743\u9650\u3002");
        }
    }
}
