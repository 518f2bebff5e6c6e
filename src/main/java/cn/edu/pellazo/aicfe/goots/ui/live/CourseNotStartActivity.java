/*
 * Shows the detail screen for a live lesson that has not started yet and lets the user enroll in
 * it or cancel an enrollment. The launching intent carries either a bare lesson id or a whole
 * serialized lesson bean. initData binds the bean right away when it has one, then
 * loadLessonDetail always fetches a fresh copy, turns its knowledge codes into names and redraws
 * the screen through bindLessonInfo and refreshAll. The fields lessonBean and enrollCount carry
 * state between the binders and the enroll and cancel callbacks, and each successful enroll or
 * cancel triggers another detail reload. Preview files are opened from disk or downloaded with
 * progress shown in their list. The "current_mode_is_double" preference picks between the
 * live-lesson and school-lesson endpoints.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.StringAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseCode;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.GootsErrorCode;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.GradeUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.HttpBodyUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.wutong.imagesharelib.ImageLoader;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 未开始直播课详情
 */
public class CourseNotStartActivity extends BaseActivity {

    /**
     * Request code that launch passes to startActivityForResult; the caller uses it to match the
     * RESULT_OK that onBackPressed sets.
     */
    public static int REQUEST_CODE = 21000;

    /**
     * Intent extra key for a bare lesson id. When this extra is non-empty, initData prefers it
     * over the serialized bean stored under COURSE_INFO_KEY.
     */
    private static String LESSON_ID_KEY = "lesson_id";

    private ImageView coverImage;
    private TextView courseTypeView;
    private TextView titleView;
    private TextView timeView;
    private TextView memberCountView;
    private TextView teacherInfoView;
    private TextView briefView;
    private TextView knowledgeLabel;
    private RecyclerView knowledgeRecycler;
    private TextView extendView;
    private TextView enrollButton;
    private TextView gradeView;

    private StringAdapter knowledgeAdapter;

    private TextView schoolView;
    private ImageView headImageView;
    private TextView recommendView;
    private TextView previewLabel;
    private RecyclerView previewRecycler;
    private CourseFileAdapter previewAdapter;
    private LinearLayout chapterRootLayout;
    private LinearLayout chapterGroupLayout;
    private LinearLayout chapterResRootLayout;
    private LinearLayout chapterResGroupLayout;

    /**
     * Intent extra key for the serialized lesson bean written by launch. onBackPressed also uses
     * this key to return an empty string.
     */
    private static String COURSE_INFO_KEY = "course_info";

    /**
     * Current lesson. Each successful detail response replaces it as a whole. bindKnowledge,
     * refreshEnrollButton, bindPreviewFiles and refreshResources read it without checking for
     * null, so they are reached through refreshAll, which checks first.
     */
    private GootsNotStartLessonBean lessonBean;

    private String lessonId;
    /**
     * Enrollment count shown on screen. refreshEnrollButton also uses it as a marker: while it is
     * greater than the bean's count, the button is left untouched. enroll sets it to APPLY_MAX
     * when the server reports that enrollment is full.
     */
    private int enrollCount = 0;

    /**
     * Backing list shared with previewAdapter since bindViews. bindPreviewFiles refills it in
     * place, so the adapter keeps the same reference.
     */
    private List<PreviewFileEntity> previewFiles = new ArrayList<>();

    /**
     * Copied from the "lesson_to_teacher" extra. Its only use is to make the teacher row clickable
     * in setupTeacherEntry.
     */
    private boolean fromTeacher = false;

    /**
     * Backing list for knowledgeAdapter. It holds either every knowledge name, or the first three
     * names followed by a "..." entry that marks the folded state.
     */
    private List<String> knowledgeList = new ArrayList<>();

    /**
     * Callers must supply one of the two extras. With only the bean, the lesson is bound at once
     * so the screen has content before the network reply arrives. Both paths end in
     * loadLessonDetail, which replaces the bean with the server's copy.
     */
    private void initData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra(LESSON_ID_KEY))) {
            lessonId = getIntent().getStringExtra(LESSON_ID_KEY);
        } else {
            lessonBean = (GootsNotStartLessonBean) getIntent().getSerializableExtra(COURSE_INFO_KEY);
            lessonId = lessonBean.getLive_lesson_id();
            bindLessonInfo();
        }
        if (getIntent().getExtras() != null) {
            fromTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
        }
        loadLessonDetail();
    }

    /**
     * The arrow is shown and the teacher row gets a click listener only when three things hold:
     * the double-mode flag is true, a student is logged in, and fromTeacher is set. In every other
     * case the arrow is hidden and the row has no listener. The enroll button listener is attached
     * in all cases.
     */
    private void setupTeacherEntry() {
        AppPreferences preferences = AppPreferences.getInstance();
        if (!preferences.getBoolean("current_mode_is_double") || !preferences.isStudentLogin()) {
            findViewById(R.id.iv_next).setVisibility(View.GONE);
        } else if (fromTeacher) {
            findViewById(R.id.rl_teacher_info).setOnClickListener(mainClickListener);
            findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_next).setVisibility(View.GONE);
        }
        enrollButton.setOnClickListener(mainClickListener);
    }

    /**
     * Must run before initData, because initData may call bindLessonInfo, which writes to these
     * views. The preview adapter is built once over previewFiles, so later refills only need a
     * notifyDataSetChanged call.
     */
    private void bindViews() {
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        courseTypeView = (TextView) findViewById(R.id.tv_course_type);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        teacherInfoView = (TextView) findViewById(R.id.tv_teacher_info);
        briefView = (TextView) findViewById(R.id.tv_brief);
        knowledgeLabel = (TextView) findViewById(R.id.tv_knowledge);
        knowledgeRecycler = (RecyclerView) findViewById(R.id.rv_knowledge);
        extendView = (TextView) findViewById(R.id.tv_extend);
        enrollButton = (TextView) findViewById(R.id.tv_enter);
        gradeView = (TextView) findViewById(R.id.tv_grade);
        schoolView = (TextView) findViewById(R.id.tv_school);
        headImageView = (ImageView) findViewById(R.id.iv_head_image);
        recommendView = (TextView) findViewById(R.id.tv_recommend);
        previewLabel = (TextView) findViewById(R.id.tv_preview);
        previewRecycler = (RecyclerView) findViewById(R.id.rv_preview);
        chapterRootLayout = findViewById(R.id.gjj_not_start_chapter_ll_root);
        chapterGroupLayout = findViewById(R.id.gjj_not_start_chapter_ll_group);
        chapterResRootLayout = findViewById(R.id.gjj_not_start_res_ll_root);
        chapterResGroupLayout = findViewById(R.id.gjj_not_start_res_ll_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewRecycler.setLayoutManager(layoutManager);
        previewAdapter = new CourseFileAdapter(this, 3);
        previewAdapter.setPreviewFiles(previewFiles);
        previewAdapter.setDownloadListener(previewClickListener);
        previewRecycler.setAdapter(previewAdapter);
        // The fold toggle relies on knowledgeAdapter, which exists only after bindKnowledge has
        // run with at least one knowledge entry.
        extendView.setOnClickListener(v -> toggleKnowledgeFold(v));

    }

    /**
     * Switches between showing the full list and the folded list of three names plus "...".
     * Example with 5 knowledges: the folded list [a,b,c,"..."] forces size to -1, and since -1 < 5
     * the list expands to all 5 and the label changes to the unfold text. On the next tap size is
     * 5, which is not below 5, so the list folds back. With 3 or fewer knowledges, the toggle just
     * hides itself.
     */
    private void toggleKnowledgeFold(View v) {
        if (lessonBean.getKnowledges() == null || lessonBean.getKnowledges().size() <= 3) {
            extendView.setVisibility(View.GONE);
            return;
        }
        int size = knowledgeList.size();
        // The trailing "..." identifies the folded state. Without forcing size to -1, a lesson
        // with 4 knowledges would give a folded list of size 4. The check 4 < 4 fails, so the list
        // would fold again instead of expanding.
        if (knowledgeList.size() > 0 && TextUtils.equals(knowledgeList.get(knowledgeList.size() - 1), "...")) {
            size = -1;
        }
        if (size < lessonBean.getKnowledges().size()) {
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
            knowledgeList.add(lessonBean.getKnowledges().get(0));
            knowledgeList.add(lessonBean.getKnowledges().get(1));
            knowledgeList.add(lessonBean.getKnowledges().get(2));
            knowledgeList.add("...");
        }
        knowledgeAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the whole bean so the detail screen can render immediately. The result comes back to
     * the calling activity under REQUEST_CODE.
     */
    public static void launch(Activity activity, GootsNotStartLessonBean lessonBean, boolean isTeacher) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseNotStartActivity.class);
        intent.putExtra(COURSE_INFO_KEY, lessonBean);
        intent.putExtra("lesson_to_teacher", isTeacher);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 获取课例下面的资源包名
     */
    private void refreshResources() {
        // Rebuilds the chapter row and the recommended-resource rows on every call. removeAllViews
        // runs first, so repeated refreshAll calls after each detail reload do not stack duplicate
        // rows.
        chapterRootLayout.setVisibility((!TextUtils.isEmpty(lessonBean.getChapter_name())) ? View.VISIBLE : View.GONE);
        chapterResRootLayout.setVisibility((lessonBean.getRecomend_resources() != null && lessonBean.getRecomend_resources().size() > 0) ? View.VISIBLE : View.GONE);
        chapterGroupLayout.removeAllViews();
        chapterResGroupLayout.removeAllViews();
        if (!TextUtils.isEmpty(lessonBean.getChapter_name())) {
            View tv = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
            TextView gjjTv = tv.findViewById(R.id.gjj_tv);
            gjjTv.setText(lessonBean.getChapter_name());
            chapterGroupLayout.addView(tv);
        }
        if (lessonBean.getRecomend_resources() != null && lessonBean.getRecomend_resources().size() > 0) {
            // Each recommended resource becomes a tappable row tinted in the accent color, with
            // its title as the text.
            for (GootsResourcesBean resource : lessonBean.getRecomend_resources()) {
                View tv = LayoutInflater.from(this).inflate(R.layout.not_start_chapter_res_tv_item_layout, null);
                TextView gjjTv = tv.findViewById(R.id.gjj_tv);
                gjjTv.setText(resource.getTitle());
                gjjTv.setTextColor(Color.parseColor("#40d0ad"));
                gjjTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转至课件资源详情页
                        if (!TextUtils.isEmpty(resource.getAsset_type())) {
                            // Video and audio assets open the micro-course detail. Document assets
                            // open the image viewer. Any other non-empty asset type does nothing
                            // when tapped. Only an empty type shows the unsupported-resource
                            // toast.
                            if (TextUtils.equals(resource.getAsset_type(), "video") || TextUtils.equals(resource.getAsset_type(), "audio")) {
                                MicroCourseNavigator.startMicroCourseDetail(CourseNotStartActivity.this,resource,false,"");
                            } else if (TextUtils.equals(resource.getAsset_type(), "document")) {
                                // A missing id or asset id is passed to the viewer as an empty
                                // string rather than null. The asset id is what the viewer
                                // receives as its access URL.
                                String resource_id = "";
                                if (!TextUtils.isEmpty(resource.getId())) {
                                    resource_id = resource.getId();
                                }
                                String access_url = "";
                                if (!TextUtils.isEmpty(resource.getAsset_id())) {
                                    access_url = resource.getAsset_id();
                                }
                                ImageViewbigActivity.start(CourseNotStartActivity.this.context, resource_id, access_url);
                            }
                        } else {
                            MessageUtils.showToast("很抱歉，暂不支持打开当前资源。");
                        }
                    }
                });
                chapterResGroupLayout.addView(tv);
            }
        }
    }

    /**
     * Order matters here. Views are bound before initData may bind lesson data into them.
     * setupTeacherEntry runs last because it reads fromTeacher, which initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_start_course);
        bindViews();
        initData();
        setupTeacherEntry();
    }

    /**
     * Handles a tap on a preview file. If the file exists on disk, or this session has recorded it
     * at 100% progress, it is opened. Otherwise a download starts only when progress is 0, so taps
     * during a download still in progress are ignored. Any exception on this path ends in the
     * invalid-path toast.
     */
    private CourseFileAdapter.OnDownloadClickListener previewClickListener = new CourseFileAdapter.OnDownloadClickListener() {
        @Override
        public void onDownloadClick(int parentPosition, int position) {
            if (previewFiles == null || previewFiles.size() < position) {
                return;
            }
            try {
                PreviewFileEntity file = previewFiles.get(position);
                if (file == null || TextUtils.isEmpty(file.getAccess_url())) {
                    MessageUtils.showToast("文件路径已失效，无法下载文件。");
                    return;
                }
                String fileDir = FileUtils.getDownloadDir();
                String fileName = FileUtils.getFileName(file.getAccess_url(), file.getFile_name());
                String filePath = fileDir + fileName;
                // Opening goes through an intent built from the file path.
                // ActivityNotFoundException is caught separately so that a device with no app for
                // the file type gets its own toast.
                if (new File(fileDir + fileName).exists() || file.getProgress() == 100) {//检查路径下是否存在，存在就直接打开
                    LogUtils.errorToFile("CourseNotStartActivity onItemClick openFile 路径：" + filePath);
                    try {
                        Intent intent = FileUtils.getOpenFileIntent(filePath);
                        CourseNotStartActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        MessageUtils.showToast("未找到打开文件的应用程序");
                    }
                } else {
                    if (file.getProgress() == 0) {
                        downloadFile(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showToast("文件路径已失效，无法下载文件。");
            }

        }
    };


    /**
     * Records the download in the course cache database before starting it. The record holds the
     * lesson title, the access URL used as the document id, and the target path. The callbacks
     * store progress on the PreviewFileEntity itself and refresh the adapter, and onDownloadClick
     * reads that progress to decide between opening and downloading.
     */
    private void downloadFile(PreviewFileEntity file) {
        if (file == null || TextUtils.isEmpty(file.getAccess_url())) {
            MessageUtils.showToast("文件路径已失效，无法下载文件。");
            return;
        }
        MessageUtils.showToast(R.string.add_download);
        String docId = file.getAccess_url();
        String possibleFileDir = FileUtils.getDownloadDir();
        String possibleFileName = FileUtils.getFileName(file.getAccess_url(), file.getFile_name());
        String possibleFilePath = possibleFileDir + possibleFileName;
        // Adds a slash only when neither side supplies one. For example, "downloads" and "a.pdf"
        // become "downloads/a.pdf", while "downloads/" and "a.pdf" are joined as they are.
        if (!possibleFileDir.endsWith("/") && !possibleFileName.startsWith("/")) {
            possibleFilePath = possibleFileDir + "/" + possibleFileName;
        }
        CourseCacheDBManager.getManager().insert(file, lessonBean.getTitle(), docId, possibleFilePath);//插入下载记录
        DownloadHelper.startDownloadWithCallback(docId, possibleFileDir, possibleFileName, null, new DownloadHelper.DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                MessageUtils.showToast("教学课件下载完成");
                file.setProgress(100);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                MessageUtils.showToast("教学课件下载失败");
                // Resetting progress to 0 after a failure lets a later tap start the download
                // again, since onDownloadClick downloads only at 0.
                file.setProgress(0);
                previewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(BaseDownloadTask task) {
                // A total of zero or less means the size is not known yet. Returning early avoids
                // dividing by zero.
                if (task.getTotalBytes() <= 0) {
                    return;
                }
                // The multiplication is done in long so that a large byte count times 100 cannot
                // overflow int. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) ((long) task.getSoFarBytes() * 100 / task.getTotalBytes());
                LogUtils.errorToFile("downloadFile progress:" + progress);
                file.setProgress(progress);
                previewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Always finishes with RESULT_OK and an empty string under COURSE_INFO_KEY, so the caller's
     * result handler runs after every back press, whether or not enrollment changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(COURSE_INFO_KEY, "");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 加载课程详情
     */
    private void loadLessonDetail() {
        // In the response, each knowledge code is replaced by its display name from the local
        // knowledge database. Codes with no name are dropped, so the list can shrink or become
        // empty. On a network failure or an unsuccessful status, refreshAll redraws whatever bean
        // is already held. On success, refreshAll runs twice, once inside bindLessonInfo and once
        // here; each binder clears its views before filling them.
        final Callback<GootsNotStartLessonBean> callback = new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                refreshAll();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                if (response.isSuccessful()) {
                    GootsNotStartLessonBean lesson = response.body();
                    if (lesson != null) {
                        List<String> knowledges = new ArrayList<>();
                        if (lesson.getKnowledges() != null && lesson.getKnowledges().size() > 0) {
                            for (String code : lesson.getKnowledges()) {
                                String knowledge = KnowledgeDBManager.getManager().getNameByCode(code);
                                if (!TextUtils.isEmpty(knowledge)) {
                                    knowledges.add(knowledge);
                                }
                            }
                        }
                        lesson.setKnowledges(knowledges);
                        lessonBean = lesson;
                        bindLessonInfo();
                    }
                }
                refreshAll();
            }
        };
        // The preference defaults to true, so the live-lesson endpoint is used unless the flag is
        // explicitly false. enroll and cancelEnroll make the same choice.
        if (AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            ServiceCreator.createBearerService(LessonApi.class).getLiveLesson(lessonId).enqueue(callback);
        } else {
            ServiceCreator.createBearerService(LessonApi.class).getSchoolLesson(lessonId).enqueue(callback);
        }
    }

    /**
     * 加载老师信息
     */
    private void loadTeacherInfo() {
        // Builds the teacher line as name, course and first honorary title, adding " / " only
        // after a non-empty prefix. For example, an empty name with a course resolving to "Math"
        // gives just "Math". Course, title and area codes are resolved through CodeDBManager. The
        // school line is area and school name separated by a space. The avatar is the woman icon
        // only when the sex field equals "女", and the man icon otherwise.
        final Callback<GuideTeacherInfo> callback = new Callback<GuideTeacherInfo>() {

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo teacherInfo = response.body();
                    if (teacherInfo == null) {
                        MessageUtils.showToast("获取数据失败");
                        return;
                    }
                    StringBuilder teacherBuilder = new StringBuilder();
                    teacherBuilder.append(teacherInfo.getReal_name());
                    if (!TextUtils.isEmpty(teacherBuilder.toString())) {
                        teacherBuilder.append(" / ");
                        teacherBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
                    } else {
                        teacherBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse()));
                    }
                    if (teacherInfo.getHonorary_titles() != null && teacherInfo.getHonorary_titles().size() > 0) {
                        if (!TextUtils.isEmpty(teacherBuilder.toString())) {
                            teacherBuilder.append(" / ");
                            teacherBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
                        } else {
                            teacherBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getHonorary_titles().get(0)));
                        }
                    }
                    teacherInfoView.setText(teacherBuilder.toString());
                    StringBuilder schoolBuilder = new StringBuilder();
                    schoolBuilder.append(CodeDBManager.getManager().getNameByCode(teacherInfo.getArea()));
                    if (!TextUtils.isEmpty(schoolBuilder.toString())) {
                        schoolBuilder.append(" ");
                        schoolBuilder.append(teacherInfo.getSchool_name());
                    } else {
                        schoolBuilder.append(teacherInfo.getSchool_name());
                    }
                    schoolView.setText(schoolBuilder.toString());
                    if ("女".equals(teacherInfo.getSex())) {
                        headImageView.setImageResource(R.mipmap.icon_head_portrait_woman);
                    } else {
                        headImageView.setImageResource(R.mipmap.icon_head_portrait_man);
                    }
                } else {
                    MessageUtils.showToast("获取数据失败");
                }
            }
        };
        // Called only from bindLessonInfo, after its null check, so lessonBean is set here.
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(lessonBean.getTeacher_id()).enqueue(callback);
    }

    /**
     * 绑定课程信息
     */
    private void bindLessonInfo() {
        // Fills the header, start time, grades, type badge, count, synopsis and recommendation. It
        // then starts the teacher request and redraws the dependent sections through refreshAll.
        // Returning on null keeps an id-only launch blank until the detail arrives.
        if (lessonBean == null) {
            return;
        }
        int height = ScreenUtils.getScreenWidth(this) * 9 / 16;
        ImageLoader.getInstance().loadImage(this, lessonBean.getCover_img(), R.mipmap.ic_course_1, coverImage);//加载封面

        setTitleText(lessonBean.getTitle());//设置标题头
        titleView.setText(lessonBean.getTitle());
        // The start time in millis is formatted to a date string, then reformatted to minute
        // precision before the estimated duration is appended.
        String startDate = DateTimeUtils.formatMillis(lessonBean.getStart_time(), null);
        startDate = DateTimeUtils.formatDateMinute(startDate);
        timeView.setText("开课时间：" + startDate + "  预计" + formatDuration());

        StringBuilder builder = new StringBuilder();
        if (lessonBean.getGrade() != null && lessonBean.getGrade().size() > 0) {
            // Grade names are joined with " / ". For example, two grades give "g1 / g2", and no
            // grades leave only the label text.
            for (int i = 0; i < lessonBean.getGrade().size(); i++) {
                if (TextUtils.isEmpty(builder.toString())) {
                    builder.append(GradeUtils.getGradeName(lessonBean.getGrade().get(i)));
                } else {
                    builder.append(" / ");
                    builder.append(GradeUtils.getGradeName(lessonBean.getGrade().get(i)));
                }
            }
        }
        gradeView.setText("面向年级：" + builder.toString());

        // Only the lecture type gets the blue lecture badge. Every other live type is shown as
        // interactive with the purple badge.
        if (lessonBean.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            courseTypeView.setText(R.string.lecture_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_e4f0ff);//设置课程显示标签
            courseTypeView.setTextColor(Color.parseColor("#4F9FFE"));
        } else {
            courseTypeView.setText(R.string.interactive_class);
            courseTypeView.setBackgroundResource(R.drawable.shape_radius10_f4e8fd);
            courseTypeView.setTextColor(Color.parseColor("#B46CE3"));
        }
        // Resets the local count to the server's value. After a reload this makes the two equal
        // again, so the guard in refreshEnrollButton lets the button be redrawn.
        enrollCount = lessonBean.getEnroll_student_count();
        memberCountView.setText(enrollCount + "人报名");//设置报名人数
        briefView.setText(lessonBean.getSynopsis());//设置课程简介
        if (lessonBean.isRecommend() && !TextUtils.isEmpty(lessonBean.getRecommend_reason())) {
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText("推荐语：" + lessonBean.getRecommend_reason());
        } else {
            recommendView.setVisibility(View.GONE);
        }
        loadTeacherInfo();
        refreshAll();
    }

    /**
     * Guard: if the local count is above the bean's count, for example after enroll set it to
     * APPLY_MAX, the button keeps its current state. Otherwise the count is resynced and the
     * button is chosen in this order. An empty apply_state gives the enroll button. APPLYED on a
     * lecture or interactive lesson gives the orange cancel button. An interactive lesson at
     * APPLY_MAX or more gives the disabled full button. Anything else gives the enroll button.
     */
    private void refreshEnrollButton() {
        if (enrollCount > lessonBean.getEnroll_student_count()) {//条件成立，说明更新过了
            return;
        }
        enrollCount = lessonBean.getEnroll_student_count();
        // apply_state没有值说明用户尚未报名
        if (TextUtils.isEmpty(lessonBean.getApply_state())) {
            enrollButton.setText(R.string.course_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(getResources().getColor(R.color.base_color));
        } else if (lessonBean.getApply_state().equals(GootsNotStartLessonBean.APPLYED) && lessonBean.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_LECTURE) {
            enrollButton.setText(R.string.course_cancel_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(Color.parseColor("#FFB13C"));
        } else if (lessonBean.getApply_state().equals(GootsNotStartLessonBean.APPLYED) && lessonBean.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE) {
            enrollButton.setText(R.string.course_cancel_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(Color.parseColor("#FFB13C"));
        } else if (lessonBean.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE
                && enrollCount >= GootsNotStartLessonBean.APPLY_MAX) {
            enrollButton.setText(R.string.course_enroll_max);
            enrollButton.setEnabled(false);
            enrollButton.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            enrollButton.setText(R.string.course_enroll);
            enrollButton.setEnabled(true);
            enrollButton.setBackgroundColor(getResources().getColor(R.color.base_color));
        }
    }

    /**
     * Shows at most three names plus "..." when there are more than three, together with the fold
     * toggle. Otherwise it shows them all and hides the toggle. When there are none, the recycler
     * is hidden and a no-knowledge label is shown instead.
     */
    private void bindKnowledge() {
        if (lessonBean.getKnowledges() != null && lessonBean.getKnowledges().size() > 0) {
            if (lessonBean.getKnowledges().size() > 3) {//控制显示三个知识点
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
            // Roughly how many 16sp characters fit in the row. For example, a 1080px-wide screen
            // at density 3 gives (1080 - 141) / 48 = 19 after integer division.
            int spanCount = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(47.0F)) / DensityUtils.sp2px(16.0F);

            final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Span width follows the text length. With spanCount 19 the half is 9. "abc"
                    // (length 3) takes 4 spans. Length 8 becomes 9, which is not greater than 9,
                    // so it takes exactly 9. Length 9 or more takes the full row of 19.
                    int length = knowledgeList.get(position).length();
                    if (length < spanCount / 2) {//根据内容调整Span
                        length += 1;
                    } else if (++length > spanCount / 2) {
                        length = spanCount;
                    } else {
                        length = spanCount / 2;
                    }
                    return length;
                }
            });
            knowledgeRecycler.setLayoutManager(layoutManager);
            // A new adapter is created on each call over the same knowledgeList.
            // toggleKnowledgeFold later notifies whichever adapter this field holds.
            knowledgeAdapter = new StringAdapter(this, knowledgeList, 0);
            knowledgeRecycler.setAdapter(knowledgeAdapter);
            knowledgeRecycler.setNestedScrollingEnabled(false);
            knowledgeRecycler.setVisibility(View.VISIBLE);
            knowledgeAdapter.notifyDataSetChanged();
            knowledgeLabel.setVisibility(View.GONE);
        } else {
            knowledgeRecycler.setVisibility(View.GONE);
            knowledgeLabel.setVisibility(View.VISIBLE);
            knowledgeLabel.setText(R.string.course_not);
        }
    }

    /**
     * Refills the shared list in place when the lesson has preview files. When it has none, the
     * label and the list are hidden, but previewFiles keeps its previous entries.
     */
    private void bindPreviewFiles() {
        if (lessonBean.getPreview_files() != null && lessonBean.getPreview_files().size() > 0) {
            previewLabel.setVisibility(View.VISIBLE);
            previewRecycler.setVisibility(View.VISIBLE);
            previewFiles.clear();
            previewAdapter.notifyDataSetChanged();
            previewFiles.addAll(lessonBean.getPreview_files());
            previewAdapter.notifyDataSetChanged();
        } else {
            previewLabel.setVisibility(View.GONE);
            previewRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Single redraw point for the knowledge, enroll button, preview and resource sections. A null
     * bean leaves them unbound, for example after an id-only launch whose detail request failed.
     */
    private void refreshAll() {
        if (lessonBean == null) {
            return;
        }
        bindKnowledge();
        refreshEnrollButton();
        bindPreviewFiles();
        refreshResources();
    }

    /**
     * Enroll button: an APPLYED state cancels the enrollment. A non-empty state on an interactive
     * lesson at APPLY_MAX shows the full toast and disables the button locally. Anything else
     * enrolls. Teacher row: opens the teacher profile for the lesson's teacher id.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_enter://底部报名按钮
                    if (!TextUtils.isEmpty(lessonBean.getApply_state()) && lessonBean.getApply_state().equals(GootsNotStartLessonBean.APPLYED)) {
                        cancelEnroll();
                    } else if (!TextUtils.isEmpty(lessonBean.getApply_state())
                            && (lessonBean.getLive_type() == GootsNotStartLessonBean.LIVE_TYPE_COURSE_INTERACTIVE)
                            && enrollCount >= GootsNotStartLessonBean.APPLY_MAX) {
                        MessageUtils.showToast("报名失败,报名人数已达上限。");
                        enrollButton.setText(R.string.course_enroll_max);
                        enrollButton.setEnabled(false);
                    } else {
                        enroll();
                    }
                    break;
                case R.id.rl_teacher_info:
                    TeacherInfoActivity.start(CourseNotStartActivity.this, lessonBean.getTeacher_id());
                    break;
            }
        }
    };

    /**
     * The server can answer with a successful status whose body code is "FEP/ENROLLMENT_IS_FULL".
     * In that case enrollCount is set to APPLY_MAX, and refreshEnrollButton leaves the button as
     * it is unless the bean's own count has already reached APPLY_MAX. The mapped error text is
     * shown when one exists.
     */
    private void enroll() {
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshEnrollButton();
                MessageUtils.showToast("报名失败");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String responseBody = HttpBodyUtils.responseBodyToString(response.body());
                        if (!TextUtils.isEmpty(responseBody)) {
                            BaseCode baseCode = GsonUtils.fromJson(responseBody, BaseCode.class);
                            if (baseCode != null && "FEP/ENROLLMENT_IS_FULL".equals(baseCode.getCode())) {
                                enrollCount = GootsNotStartLessonBean.APPLY_MAX;
                                refreshEnrollButton();
                                String errorData = GootsErrorCode.errorMessage(baseCode.getCode());
                                if (!TextUtils.isEmpty(errorData)) {
                                    MessageUtils.showToast("报名失败," + errorData);
                                }
                                return;
                            }
                        }
                        // refreshEnrollButton runs before the local increment, while both counts
                        // are still equal, so it redraws the button from the bean's pre-enroll
                        // state. The member count shows +1 at once, and loadLessonDetail then
                        // brings in the server's apply state.
                        refreshEnrollButton();
                        enrollCount++;
                        memberCountView.setText(enrollCount + "人报名");
                        MessageUtils.showToast("报名成功");
                        loadLessonDetail();
                    } else {
                        refreshEnrollButton();
                        MessageUtils.showToast("报名失败");
                    }
                }
            }
        };
        if (AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            ServiceCreator.createBearerService(LessonApi.class).applyLesson(lessonId).enqueue(callback);
        } else {
            ServiceCreator.createBearerService(LessonApi.class).applySchoolLesson(lessonId).enqueue(callback);
        }
    }

    /**
     * Mirrors enroll. On success it redraws the button, lowers the shown count by one and reloads
     * the detail so the apply state comes from the server. On failure it only redraws the button
     * and shows a toast.
     */
    private void cancelEnroll() {
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                refreshEnrollButton();
                MessageUtils.showToast("取消报名失败");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    refreshEnrollButton();
                    enrollCount--;
                    memberCountView.setText(enrollCount + "人报名");
                    MessageUtils.showToast("已取消报名");
                    loadLessonDetail();
                } else {
                    refreshEnrollButton();
                    MessageUtils.showToast("取消报名失败");
                }
            }
        };
        if (AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            ServiceCreator.createBearerService(LessonApi.class).cancelLessonApply(lessonId).enqueue(callback);
        } else {
            ServiceCreator.createBearerService(LessonApi.class).cancelSchoolLessonApply(lessonId).enqueue(callback);
        }
    }

    /**
     * The duration is in seconds. For example, 5400 gives hour 1, remainder 1800 and min 30, shown
     * as 1 hour 30 minutes, and 45 gives 45 seconds. Seconds are dropped whenever hours or minutes
     * are present, so 3600 shows as 1 hour 0 minutes.
     */
    private String formatDuration() {
        int duration = lessonBean.getDuration();
        int hour = duration / 3600;//格式化时长
        int temp = duration - hour * 3600;
        int min = temp / 60;
        int sec = temp - min * 60;
        if (hour > 0) {
            return hour + "小时" + min + "分钟";
        } else if (min > 0) {
            return min + "分钟";
        } else {
            return sec + "秒";
        }
    }

}
