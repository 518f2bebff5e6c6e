/*
 * Fills the introduction tab of a micro-course or resource detail screen. An id and a score come
 * in through fragment arguments, and the public bindCourse or bindResource then fills the title,
 * badge, rating, view count, teacher line and intro; bindCourse also rebuilds the courseware and
 * study-material lists. Each list entry gets progress 100 if its file already exists in the
 * matching download folder, else 0. Tapping an entry opens a finished file in another app or
 * starts a download that updates progress. The collect button flips locally, then adds or deletes
 * the favorite on the server, keeping favoriteId for later deletes. initView must run before
 * either bind method, which use its views and adapters.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微课详情-概述
 */
public class MicroCourseDetailIntroduceFragment extends BaseFragment {
    /**
     * Starts as the argument id, then is replaced by the id of whichever bean is bound; it is the
     * key for the favorite status query and for adding a favorite.
     */
    private String microId;
    /**
     * Only source of the shown rating: both bind methods display this argument value and never
     * read a score from the bean.
     */
    private float score;

    private LinearLayout teacherInfoLayout;     // 老师信息view
    private LinearLayout courseInfoLayout;      //课程信息

    private LinearLayout courseTeachLayout;     // 课程课件教材
    private LinearLayout materialLayout;    // 课程文档 学习材料
    private TextView titleText;     //标题
    private TextView excellentBadge;    //标签
    private SimpleRatingBar ratingBar;      //评分条
    private TextView ratingText;    //分数
    private TextView teacherNameText;   //老师名字
    private TextView playCountText;    //浏览量
    private TextView introText;    //简介
    private TextView collectButton;    //收藏按钮

    private XRecyclerView courseRecyclerView;   //课程课件列表
    private XRecyclerView materialRecyclerView; //课程文档列表

    private CourseFileAdapter courseAdapter;
    private CourseFileAdapter materialAdapter;

    /**
     * These list objects are handed to the adapters in initView, so they are changed in place with
     * clear and add and the adapters see every change.
     */
    private List<GootsMicroCourseBean.CoursewaresBean> coursewares = new ArrayList<>();
    private List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials = new ArrayList<>();

    /**
     * Server id of the favorite record, separate from microId; it is set by the add response or
     * the status query, and while it is empty toggleFavorite makes no delete call.
     */
    private String favoriteId;

    /**
     * The keys "microID" and "score" must match the ones initData reads back.
     */
    public static MicroCourseDetailIntroduceFragment newInstance(String microId,float score) {
        MicroCourseDetailIntroduceFragment fragment = new MicroCourseDetailIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("microID", microId);
        bundle.putFloat("score",score);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_micro_detail_introduce;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments microId stays null and score 0, so loadFavoriteState returns early
        // until a bind method supplies an id.
        if (getArguments() != null) {
            microId = getArguments().getString("microID");
            score = getArguments().getFloat("score");
        }
    }

    @Override
    public void initView() {
        teacherInfoLayout = rootView.findViewById(R.id.ll_teacher_info);
        courseInfoLayout = rootView.findViewById(R.id.ll_course_info);
        courseTeachLayout = rootView.findViewById(R.id.ll_course_teach);
        materialLayout = rootView.findViewById(R.id.ll_material);
        titleText = rootView.findViewById(R.id.tv_title_brief);
        excellentBadge = rootView.findViewById(R.id.tv_good);
        ratingBar = rootView.findViewById(R.id.rating_bar);
        ratingText = rootView.findViewById(R.id.tv_rating);
        teacherNameText = rootView.findViewById(R.id.tv_teacher_name);
        playCountText = rootView.findViewById(R.id.tv_play_count);
        introText = rootView.findViewById(R.id.tv_course_brief);
        collectButton = rootView.findViewById(R.id.tv_collect);
        courseRecyclerView = rootView.findViewById(R.id.rv_course);
        materialRecyclerView = rootView.findViewById(R.id.rv_material);

        // The type given to each adapter (1 courseware, 2 study material) matches the type values
        // onDownloadClick branches on to pick the list and folder; both adapters share one click
        // listener.
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        courseAdapter = new CourseFileAdapter(context,1);
        courseAdapter.setCoursewares(coursewares);
        courseAdapter.setDownloadListener(itemClickListener);
        courseRecyclerView.setAdapter(courseAdapter);
        // The lists are filled only by bindCourse, so pull-to-refresh and load-more are turned
        // off.
        courseRecyclerView.setPullRefreshEnabled(false);
        courseRecyclerView.setLoadingMoreEnabled(false);

        materialRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        materialAdapter = new CourseFileAdapter(context,2);
        materialAdapter.setStudyMaterials(studyMaterials);
        materialAdapter.setDownloadListener(itemClickListener);
        materialRecyclerView.setAdapter(materialAdapter);
        materialRecyclerView.setPullRefreshEnabled(false);
        materialRecyclerView.setLoadingMoreEnabled(false);

        collectButton.setOnClickListener(collectClickListener);
    }

    @Override
    public void initListeners() {

    }

    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.tv_collect){
                // The state flips and the toast shows before any request; toggleFavorite then
                // reads this new selected state to choose add or delete, so the toast follows the
                // local state and not the server result.
                collectButton.setSelected(!collectButton.isSelected());
                MessageUtils.showToast(collectButton.isSelected() ?"收藏成功":"收藏已取消");
                //文字改变
                collectButton.setText(collectButton.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                //真实请求
                toggleFavorite();
            }
        }
    };

    //收藏取消收藏真实操作
    private void toggleFavorite(){
        try {
            // Selected now means the user just collected the item, so add; otherwise delete by
            // favoriteId.
            if (collectButton.isSelected()){
                GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
                gootsApi.addResourceFavorite(microId).enqueue(new Callback<GootsFavoriteResourceResult>() {
                    @Override
                    public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                        if (response.isSuccessful() && response.body() != null){
                            GootsFavoriteResourceResult result = response.body();
                            // Keeps the new record id so a later unselect can delete it.
                            favoriteId = result.getFavorite_id();
                            // Marks the activity result with collect_change so whatever started it
                            // can see that favorites changed; the CollectEvent is posted only on
                            // this add path.
                            Intent intent=new Intent();
                            intent.putExtra("collect_change", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            //改变需要发出标记
                            EventBus.getDefault().post(new CollectEvent());
                        }
                    }
                    @Override
                    public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {

                    }
                });
            }else {
                // With no known favorite id nothing is sent, though the button already shows the
                // item as not collected.
                if (TextUtils.isEmpty(favoriteId)) {
                    return;
                }
                GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
                gootsApi.deleteFavorite(favoriteId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit calls onResponse for error HTTP codes too, so the result is
                        // marked changed whenever the server answered at all.
                        Intent intent=new Intent();
                        intent.putExtra("collect_change", true);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtils.errorToFile("取消收藏微课失败");
                    }
                });
            }
        }catch (Exception e){
            // Catches only exceptions thrown while building the service or enqueuing; failures
            // inside the callbacks do not reach here.
            e.printStackTrace();
        }
    }

    /**
     * An empty list hides the whole courseware section; otherwise the section is shown and the
     * adapter redrawn.
     */
    private void refreshCourses() {
        if(coursewares.size() == 0){
            courseTeachLayout.setVisibility(View.GONE);
        }else {
            courseTeachLayout.setVisibility(View.VISIBLE);
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as refreshCourses for the study-material section.
     */
    private void refreshMaterials() {
        if(studyMaterials.size() == 0){
            materialLayout.setVisibility(View.GONE);
        }else {
            materialLayout.setVisibility(View.VISIBLE);
            materialAdapter.notifyDataSetChanged();
        }
    }

    // 教学课件与学习材料的点击：已下载则打开，未下载则开始下载
    private CourseFileAdapter.OnDownloadClickListener itemClickListener = new CourseFileAdapter.OnDownloadClickListener() {
        @Override
        public void onDownloadClick(int type, int position) {
            // Progress decides the action: 100 opens the file, 0 starts a download, and any value
            // in between is a download in progress, so a tap then does nothing and no second
            // download starts.
            if(type == 1){  //教学课件
                if(coursewares != null && coursewares.size() >= position){
                    GootsMicroCourseBean.CoursewaresBean bean = coursewares.get(position);
                    if(bean.getProgress() == 100){
                        try {
                            // The path is the courseware folder plus the name taken from
                            // source_file_name, the same path downloadCourseware writes to and
                            // isFileDownloaded checks.
                            String folder = FileUtils.getCoursewareDir();
                            String fileName = FileUtils.getFileName(bean.getSource_file_name());
                            Intent intent = FileUtils.getOpenIntent(folder + fileName);
                            LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 路径："+(folder + fileName));
                            // resolveActivity checks first that some app can open the file; the
                            // catch covers startActivity still throwing ActivityNotFoundException.
                            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                                LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 可跳转应用打开文件");
                            }else {
                                MessageUtils.showToast("未找到打开文件的应用程序");
                                LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            MessageUtils.showToast("未找到打开文件的应用程序");
                            LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                        }
                    }else if(bean.getProgress() == 0){
                        downloadCourseware(bean);
                    }
                }
            }else if(type == 2){    //学习材料
                // Mirrors the courseware branch, using the study-material folder and list.
                if(studyMaterials != null && studyMaterials.size() >= position){
                    GootsMicroCourseBean.StudyMaterialsBean bean = studyMaterials.get(position);
                    if(bean.getProgress() == 100){
                        try {
                            String folder = FileUtils.getStudyMaterialDir();
                            String fileName = FileUtils.getFileName(bean.getSource_file_name());
                            Intent intent = FileUtils.getOpenIntent(folder + fileName);
                            LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 路径："+(folder + fileName));
                            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(intent);
                                LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 可跳转应用打开文件");
                            }else {
                                MessageUtils.showToast("未找到打开文件的应用程序");
                                LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)为空");
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            MessageUtils.showToast("未找到打开文件的应用程序");
                            LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                        }
                    }else if(bean.getProgress() == 0){
                        downloadMaterial(bean);
                    }
                }
            }
        }
    };

    //教学课件
     private void downloadCourseware(final GootsMicroCourseBean.CoursewaresBean bean) {
        // Shows the add_download toast, then downloads into the courseware folder under the same
        // file name the open path and isFileDownloaded use, so a finished file shows as 100 on the
        // next bind too.
        if (bean == null) return;

        MessageUtils.showToast(R.string.add_download);
        DownloadHelper.startDownloadWithCallback(bean.getUrl(), FileUtils.getCoursewareDir(),
                FileUtils.getFileName(bean.getSource_file_name()), null, new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onComplete(BaseDownloadTask downloadTask) {
                         MessageUtils.showToast("教学课件下载完成");
                        // Setting 100 makes the next tap open the file instead of downloading.
                        bean.setProgress(100);
                        courseAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(BaseDownloadTask downloadTask, Throwable t) {
                         MessageUtils.showToast("教学课件下载失败");
                        // Going back to 0 lets the next tap retry the download.
                        bean.setProgress(0);
                        courseAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onProgress(BaseDownloadTask downloadTask) {
                        // A total of zero or less means the size is not known yet; returning here
                        // avoids a division by zero.
                        if (downloadTask.getTotalBytes() <= 0) {
                            return;
                        }
                        // The count is widened to long before multiplying so the product cannot
                        // overflow int: 30,000,000 of 60,000,000 bytes gives 3,000,000,000, too
                        // big for int, and as a long it divides to 50.
                        int progress = (int) ((long) downloadTask.getSoFarBytes() * 100 / downloadTask.getTotalBytes());
                        LogUtils.errorToFile("downloadFile progress:" + progress);
                        bean.setProgress(progress);
                        courseAdapter.notifyDataSetChanged();
                    }
                });
    }

    //学习材料
    private void downloadMaterial(final GootsMicroCourseBean.StudyMaterialsBean bean) {
        // Same flow as downloadCourseware, but it writes to the study-material folder and redraws
        // materialAdapter.
        if (bean == null) return;

        MessageUtils.showToast(R.string.add_download);
        DownloadHelper.startDownloadWithCallback(bean.getUrl(), FileUtils.getStudyMaterialDir(),
                FileUtils.getFileName(bean.getSource_file_name()), null, new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onComplete(BaseDownloadTask downloadTask) {
                         MessageUtils.showToast("学习材料下载完成");
                        bean.setProgress(100);
                        materialAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(BaseDownloadTask downloadTask, Throwable t) {
                         MessageUtils.showToast("学习材料下载失败");
                        bean.setProgress(0);
                        materialAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onProgress(BaseDownloadTask downloadTask) {
                        if (downloadTask.getTotalBytes() <= 0) {
                            return;
                        }
                        // Same long arithmetic as the courseware progress: so-far bytes times 100
                        // divided by total bytes.
                        int progress = (int) ((long) downloadTask.getSoFarBytes() * 100 / downloadTask.getTotalBytes());
                        LogUtils.errorToFile("downloadFile progress:" + progress);
                        bean.setProgress(progress);
                        materialAdapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * This is a field, not a local: it starts empty and the response handler builds on its current
     * value.
     */
    private String teacherName = ""; //教师信息
    /**
     * Fetches the creator's profile by id through the bearer-token service; the favorite calls use
     * the token service instead.
     */
    private void loadTeacherInfo(String id) {
        if(TextUtils.isEmpty(id)){
            return;
        }
        LessonApi lessonApi = ServiceCreator.createBearerService(LessonApi.class);
        lessonApi.getMasterInfo(id).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                // A response with an error code shows a toast and leaves the teacher layout as it
                // was; a success response with no body hides the layout.
                if(response.isSuccessful()){
                    GuideTeacherInfo info = response.body();
                    if (info == null) {
                        MessageUtils.showToast("获取数据失败");
                        teacherInfoLayout.setVisibility(View.GONE);
                        return;
                    }

                    // Real name comes first and the school is appended after " / ", so real name R
                    // and school S give "R / S"; with only a school, " / S" is appended to the
                    // current value; with neither and an empty field, "未知" is shown.
                    if (!TextUtils.isEmpty(info.getReal_name())) {
                        teacherName = info.getReal_name();
                        if (!TextUtils.isEmpty(info.getSchool_name())) {
                            teacherName += " / " + info.getSchool_name();
                        }
                    } else if (!TextUtils.isEmpty(info.getSchool_name())) {
                        teacherName += " / " + info.getSchool_name();
                    }
                    if (TextUtils.isEmpty(teacherName)) {
                        teacherName = "未知";
                    }
                    teacherNameText.setText(teacherName);
                    teacherInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    MessageUtils.showToast("获取数据失败");
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                // Network-level failures show the connect_error string and leave the layout
                // unchanged.
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    //判断文件存不存在
    private boolean isFileDownloaded(int type, String downloadUrl){
        // Type 2 uses the study-material folder and every other type uses the courseware folder;
        // callers pass source_file_name, which gives the same file name the downloads write.
        String folder = FileUtils.getCoursewareDir();
        if(type == 2){  //学习材料
            folder = FileUtils.getStudyMaterialDir();
        }
        String fileName = FileUtils.getFileName(downloadUrl);
        File file = new File(folder + fileName);
        if (file.exists()) {
            return true;
        }else {
            return false;
        }
    }
    //请求收藏状态
    void loadFavoriteState(){
        // With no id there is nothing to query, and the button keeps its current state.
        if (TextUtils.isEmpty(microId)) {
            return;
        }
        Map<String, String> queries =  new HashMap<>();
        // The key favorite_id carries microId, the resource id, not the stored favoriteId.
        queries.put("favorite_id", microId);
        GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
        gootsApi.queryFavoriteStatus(queries).enqueue(new Callback<GootsFavoriteResourceResult>() {
            @Override
            public void onResponse(Call<GootsFavoriteResourceResult> call,Response<GootsFavoriteResourceResult> response) {
                if(response.isSuccessful() && response.body() != null){
                    GootsFavoriteResourceResult result = response.body();
                    // The server state overrides the local button, and favoriteId is filled so an
                    // unselect after reopening the screen can still delete.
                    collectButton.setSelected(result.isIs_favorite());
                    collectButton.setText(collectButton.isSelected() ? R.string.micro_course_collected : R.string.micro_course_collect);
                    favoriteId = result.getFavorite_id();
                }
            }
            @Override
            public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {

            }
        });
    }
    // 绑定微课信息
    public void bindCourse(GootsMicroCourseBean courseBean) {
        // Nothing is bound for a null bean, and views keep their layout defaults.
        if (courseBean == null) return;

        // Replacing the argument id makes the favorite calls target the course just bound.
        microId = courseBean.getId();

        if (!TextUtils.isEmpty(courseBean.getTitle())) {
            titleText.setText(courseBean.getTitle());
        }
        // excellentBadge 显示
        excellentBadge.setVisibility(courseBean.isIs_excellent() ? View.VISIBLE : View.GONE);

        // A score of 0 or less shows "0"; otherwise DecimalFormat(".0") keeps one decimal and no
        // leading zero, so 4.36 shows "4.4" and 0.5 shows ".5".
        ratingText.setText(score <= 0 ? "0" : new DecimalFormat(".0").format(score));
        ratingBar.setRating(score);
        // The bar only displays the score and cannot be changed by touch.
        ratingBar.setPressed(false);
        ratingBar.setCanRating(false);
        //看过人数
        playCountText.setText(courseBean.getPlay_count() + "人看过");

        // create_by is used as the teacher id; without it the teacher row is hidden and no request
        // is made.
        if (!TextUtils.isEmpty(courseBean.getCreate_by())) {
            loadTeacherInfo(courseBean.getCreate_by());
        } else {
            teacherInfoLayout.setVisibility(View.GONE);
        }

        // 课程信息
        if (!TextUtils.isEmpty(courseBean.getIntroduction())) {
            courseInfoLayout.setVisibility(View.VISIBLE);
            introText.setText(courseBean.getIntroduction());
        } else {
            courseInfoLayout.setVisibility(View.GONE);
        }

        // 教学课件 与 课程文档
        if (coursewares == null) {
            coursewares = new ArrayList<>();
        }
        if (studyMaterials == null) {
            studyMaterials = new ArrayList<>();
        }

        // Cleared in place and redrawn before refilling, because the adapter holds this same list
        // object.
        coursewares.clear();
        courseAdapter.notifyDataSetChanged();
        if (courseBean.getCoursewares() != null && courseBean.getCoursewares().size() > 0) {
            for (GootsMicroCourseBean.CoursewaresBean bean : courseBean.getCoursewares()) {
                // Entries without a url are left out since there is nothing to download; each kept
                // entry's progress is preset from whether its file is already on disk.
                if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                    bean.setProgress(isFileDownloaded(1,bean.getSource_file_name()) ? 100 : 0);
                    coursewares.add(bean);
                }
            }
        }
        // Hides the courseware section if no entry survived the url filter.
        refreshCourses();

        studyMaterials.clear();
        materialAdapter.notifyDataSetChanged();
        // No size check is needed here: an empty list simply adds nothing, and refreshMaterials
        // then hides the section.
        if (courseBean.getStudy_materials() != null) {
            for (GootsMicroCourseBean.StudyMaterialsBean bean : courseBean.getStudy_materials()) {
                if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                    bean.setProgress(isFileDownloaded(2,bean.getSource_file_name()) ? 100 : 0);
                    studyMaterials.add(bean);
                }
            }
        }
        refreshMaterials();

        //获取收藏状态
        loadFavoriteState();
    }

    //绑定资源信息
    public void bindResource(GootsResourcesDetailBean resourceDetailBean){
        // Fills only the header, rating, count and teacher for a resource; the file lists are left
        // as they are and the intro section is always hidden.
        if(resourceDetailBean == null) return;
        if (!TextUtils.isEmpty(resourceDetailBean.getTitle())) {
            titleText.setText(resourceDetailBean.getTitle());
        }
        // excellentBadge 显示
        excellentBadge.setVisibility(resourceDetailBean.isIs_excellent() ? View.VISIBLE : View.GONE);
        // Same score formatting as bindCourse, from the argument score.
        ratingText.setText(score <= 0 ? "0" : new DecimalFormat(".0").format(score));
        ratingBar.setRating(score);
        ratingBar.setPressed(false);
        ratingBar.setCanRating(false);
        //看过人数
        playCountText.setText(resourceDetailBean.getPlay_count() + "人看过");
        //老师信息
        if (!TextUtils.isEmpty(resourceDetailBean.getCreate_by())) {
            loadTeacherInfo(resourceDetailBean.getCreate_by());
        } else {
            teacherInfoLayout.setVisibility(View.GONE);
        }
        // 课程信息
        courseInfoLayout.setVisibility(View.GONE);
        // The id is set before loadFavoriteState because that method reads microId to build its
        // query.
        microId = resourceDetailBean.getId();
        loadFavoriteState();
    }
}
