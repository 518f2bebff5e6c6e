/*
 * Lists the teachers the user follows, paged from the server, and lets the user open a teacher's
 * profile or start a coaching call with them. loadTeachers fetches one page at an offset and
 * applyRecommendPage either replaces the list (offset 0) or appends to it, then moves the offset
 * field to the list size, which onLoadMore compares with the server total. Tapping a teacher's
 * call button shows a loading dialog and hands the teacher to CoachGuideHelper, whose callbacks
 * close the dialog and then start the call, open an evaluation screen, or show a message. Once a
 * call starts, the teacher id is kept so that onResume refetches that teacher and updates their
 * guide status in the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.RecommendTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我关注的老师
 */
public class MyFollowTeacherActivity extends BaseActivity
        implements RecommendTeacherAdapter.OnTeacherClickListener, ItemClickListener, XRecyclerView.LoadingListener, CoachGuideHelper.GuideCallback {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;

    private RecommendTeacherAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private List<GuideTeacherInfo> teachers = new ArrayList<GuideTeacherInfo>();
    private PromptDialog loadingDialog;
    private CoachGuideHelper presenter;

    /**
     * Only dismisses and keeps the reference, so onTeacherClick can show the same dialog again;
     * onDestroy is the only place that clears it.
     */
    private void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Start index of the next page, kept equal to the number of loaded teachers; total is the
     * server's count and is used by onLoadMore.
     */
    private int offset = 0;
    private int total = 0;

    /**
     * The offset parameter is captured for the callback so it can tell a pull-to-refresh (0) from
     * a load-more, even if the field changes before the response arrives.
     */
    private void loadTeachers(final int offset) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        ServiceCreator.createTokenService(GootsApi.class).getMasterCollection(map)
                .enqueue(new Callback<RecommendBean>() {
                    @Override
                    public void onFailure(Call<RecommendBean> call, Throwable throwable) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                        if (response.isSuccessful()) {
                            // Only the indicator matching the request kind is ended here; on
                            // errors showLoadError ends both.
                            if (offset == 0) {
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                            RecommendBean recommendBean = response.body();
                            // With an empty body the list, offset and loading view are left as
                            // they were; only a toast is shown.
                            if (recommendBean == null) {
                                MessageUtils.showToast(R.string.load_data_error);
                                return;
                            }
                            applyRecommendPage(recommendBean, offset);
                        } else {
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Shared by network failures and non-2xx responses. The request kind is not passed in, so both
     * refresh and load-more indicators are ended.
     */
    private void showLoadError() {
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
        MessageUtils.showToast(R.string.connect_error);
        if (loadingView != null) {
            loadingView.showState(1);
        }
    }

    /**
     * Worked example with total 25: the first page of 10 gives offset 10, the next page of 10
     * gives 20, and a last page of 5 gives 25, after which onLoadMore stops requesting.
     */
    private void applyRecommendPage(RecommendBean recommendBean, int offset) {
        total = recommendBean.getTotal();
        if (offset == 0) {
            teachers.clear();
        }
        if (recommendBean.getItems() != null) {
            teachers.addAll(recommendBean.getItems());
        }
        // Derived from the list size rather than from the page size, so the next request starts
        // right after everything currently shown.
        this.offset = teachers.size();
        adapter.notifyDataSetChanged();
        // The state switch between 2 and hide depends only on whether the list is empty after the
        // merge.
        if (loadingView == null) {
            return;
        }
        if (teachers.isEmpty()) {
            loadingView.showState(2);
        } else {
            loadingView.hide();
        }
    }

    private void initViews() {
        setTitleText(R.string.my_follow_teacher);

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Retrying always restarts from the first page, which replaces the list.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offset = 0;
                loadTeachers(offset);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);

        adapter = new RecommendTeacherAdapter(this, teachers);
        adapter.setItemClickListener(this);
        adapter.setTeacherClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_teacher);
        initViews();
        offset = 0;
        loadTeachers(0);

        presenter = new CoachGuideHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code onItemClick uses for TeacherInfoActivity; coming back reloads
        // from the first page whatever the result code is.
        if (requestCode == 18) {
            offset = 0;
            loadTeachers(0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        GuideTeacherInfo teacherInfo = teachers.get(position);
        Bundle param = new Bundle();
        param.putString("teacher_id", teacherInfo.getId());
        // The position indexes the teachers list directly, so it assumes the adapter passes
        // positions that match that list.
        ActivityNavigator.startActivityForResult(this, TeacherInfoActivity.class, param, 18);
    }

    @Override
    public void onTeacherClick(GuideTeacherInfo teacherInfo) {

        // 20: the teacher is busy
        if (teacherInfo.getGuide_status() == 20) {
            MessageUtils.showToast(R.string.teacher_busy);
            return;
        }

        // Created lazily on the first call click and reused; the message is set after show each
        // time.
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessage("获取数据中...");

        // The outcome arrives asynchronously through onGuideAllowed, onUnscoredConference or
        // showMessage below, and each of them dismisses this dialog.
        presenter.startGuide(teacherInfo);

    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadTeachers(0);
    }

    /**
     * Set just before the coaching call is launched; onResume uses it once and then resets it to
     * empty, so the refetch happens a single time per call.
     */
    private String pendingTeacherId;

    @Override
    protected void onResume() {
        super.onResume();
        // TextUtils.isEmpty is also true for null, so the first resume after onCreate does
        // nothing.
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherInfo(pendingTeacherId);
            pendingTeacherId = "";
        }
    }

    private void loadTeacherInfo(String masterId) {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(masterId)
                .enqueue(new Callback<GuideTeacherInfo>() {
                    // Failures are ignored, so the listed teacher keeps its previous guide status.
                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        if (response.isSuccessful()) {

                            GuideTeacherInfo teacherInfo = response.body();
                            if (teacherInfo == null) return;
                            onTeacherInfo(teacherInfo);
                        }
                    }
                });
    }

    @Override
    public void onTeacherInfo(GuideTeacherInfo teacherInfo) {
        // Matching relies on GuideTeacherInfo's equals to find the listed entry for the fetched
        // object; if none matches, nothing changes. Only the guide status is copied over.
        int pos = teachers.indexOf(teacherInfo);
        if (pos >= 0 && pos < teachers.size() && teachers.get(pos) != null) {
            teachers.get(pos).setGuide_status(teacherInfo.getGuide_status());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // When every item is already loaded, the load-more indicator still has to be ended here,
        // because no request will end it.
        if (offset >= total) {
            MessageUtils.showToast(R.string.nomore_data);
            recyclerView.loadMoreComplete();
        } else {
            // Resynced with the list size before the request, in case the field drifted from the
            // loaded count.
            offset = teachers.size();
            loadTeachers(offset);
        }
    }

    @Override
    public void onGuideAllowed(GuideTeacherInfo teacherInfo, boolean hasSub, long amount) {
        dismissLoadingDialog();
        pendingTeacherId = teacherInfo.getId();
        Map<String, Object> info = new HashMap<>();
        info.put("KEY_CALL_TYPE", 0);
        info.put("KEY_SOURCE", 1);
        info.put("KEY_TEACHER_INFO", GsonUtils.toJson(teacherInfo));
        info.put("KEY_SUBSCRIBE", hasSub);
        info.put("KEY_DURATION", amount);
        CoachActivity.startCoachCall(this, teacherInfo.getId(), info);
    }

    @Override
    public void onUnscoredConference(String msg, CoachHistoryInfo coachHistoryInfo) {
        dismissLoadingDialog();
        MessageUtils.showToast(msg);
        Evaluate2Activity.startCoachHistory(this, coachHistoryInfo);
    }

    @Override
    public void showMessage(String msg) {
        dismissLoadingDialog();
        MessageUtils.showToast(msg);
    }

}
