/*
 * Shows a list of teachers whose ids arrive in the launching intent's "ids" extra, and lets the
 * student start a coaching call with one of them. onCreate builds the pull-to-refresh list, then
 * loads teachers at once if the NIM client is already logged in, or logs in through loginIm first
 * and loads on success. Tapping a row opens TeacherInfoActivity, while the teacher action goes to
 * CoachGuideHelper, whose GuideCallback methods start CoachActivity, open Evaluate2Activity or
 * show a message. The teacher picked for a call is kept in pendingTeacherId so that onResume can
 * refresh that teacher's guide status on return.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.adapter.RecommendTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐的老师列表
 */
public class TeacherListActivity extends BaseActivity implements RecommendTeacherAdapter.OnTeacherClickListener, ItemClickListener, XRecyclerView.LoadingListener, CoachGuideHelper.GuideCallback {

    private XRecyclerView recyclerView;
    private RecommendTeacherAdapter adapter;

    private PromptDialog loadingDialog;
    /**
     * Raw value of the "ids" extra, passed unchanged to getTeachers; null or empty means no
     * request is made.
     */
    private String teacherIds;
    private CoachGuideHelper presenter;
    /**
     * Id of the teacher last handed to CoachActivity; onResume consumes it once and resets it to
     * an empty string.
     */
    private String pendingTeacherId;

    /**
     * The same list instance is given to the adapter in initViews and is only changed in place
     * (clear, addAll, element updates), never reassigned, so notifyDataSetChanged shows the new
     * contents.
     */
    private List<GuideTeacherInfo> teachers = new ArrayList<>();


    /**
     * The list request starts only from onSuccess, which also marks the student as logged in with
     * state 1 and starts KeepLiveService. onFailed and onException both close the dialog, toast,
     * send the user to SplashActivity through startWithKickOut and finish this screen.
     */
    private void loginIm() {
        loadingDialog.show();
        loadingDialog.setMessage("获取数据中");
        LoginUtil.getInstance().reLoginYx(new LoginUtil.EmptyCallback() {});
        LoginInfo info = new LoginInfo(AppPreferences.getInstance().getUserId(), AppPreferences.getInstance().getYxToken());
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                NIMClient.toggleNotification(false);
                loadTeacherList();
                AppPreferences.getInstance().setStudentLogin(true);
                AppPreferences.getInstance().setStudentState(1);
                KeepLiveService.startKeepLive(TeacherListActivity.this);
            }

            @Override
            public void onFailed(int i) {
                dismissLoadingDialog();
                MessageUtils.showToast("获取数据失败");
                SplashActivity.startWithKickOut(TeacherListActivity.this, false);
                finish();
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                dismissLoadingDialog();
                MessageUtils.showToast("获取数据失败");
                SplashActivity.startWithKickOut(TeacherListActivity.this, false);
                finish();
            }
        });
    }

    /**
     * The null check matters because onDestroy clears loadingDialog while network callbacks may
     * still arrive afterwards.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches one teacher and merges it through onTeacherInfo; non-success responses, null bodies
     * and failures leave the list unchanged.
     */
    private void loadTeacherById(String coachId) {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(coachId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GuideTeacherInfo teacherInfo = response.body();
                    onTeacherInfo(teacherInfo);
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {

            }
        });
    }


    private void loadTeacherList() {
        // With no ids the dialog is closed and the list is left as it is.
        if (TextUtils.isEmpty(teacherIds)) {
            dismissLoadingDialog();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", teacherIds);
        ServiceCreator.createBearerService(LessonApi.class).getTeachers(params).enqueue(new Callback<List<GuideTeacherInfo>>() {
            @Override
            public void onResponse(Call<List<GuideTeacherInfo>> call, Response<List<GuideTeacherInfo>> response) {
                // Both loading indicators are stopped on every outcome, so a pull-to-refresh
                // spinner ends on success, on an HTTP error and on a connection failure.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                dismissLoadingDialog();
                if (response.isSuccessful()) {
                    // A successful response replaces all rows; a null body leaves the list empty
                    // rather than keeping the old rows.
                    teachers.clear();
                    if (response.body() != null) {
                        teachers.addAll(response.body());
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    MessageUtils.showToast(R.string.load_data_error);
                }
            }

            @Override
            public void onFailure(Call<List<GuideTeacherInfo>> call, Throwable t) {
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                dismissLoadingDialog();
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }


    /**
     * Must run before any load call, since the network callbacks use recyclerView, adapter and
     * loadingDialog. The activity receives both row clicks and teacher-action clicks from the
     * adapter, and pull refresh reaches onRefresh through setLoadingListener.
     */
    private void initViews() {
        setTitleText(R.string.teacher_list);
        recyclerView = findViewById(R.id.recycler_view);
        loadingDialog = new PromptDialog(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);
        adapter = new RecommendTeacherAdapter(TeacherListActivity.this, teachers);
        adapter.setItemClickListener(this);
        adapter.setTeacherClickListener(this);
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onLoadMore() {

    }

    // Pull-to-refresh reloads the whole list
    @Override
    public void onRefresh() {
        loadTeacherList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        // Without extras teacherIds stays null and loadTeacherList returns without a request.
        if (getIntent().getExtras() != null) {
            teacherIds = getIntent().getExtras().getString("ids");
        }
        initViews();
        // An already logged-in session skips loginIm and loads directly; the status is also
        // written to the log file.
        StatusCode status = NIMClient.getStatus();
        LogUtils.errorToFile("TeacherListActivity yxlogin state is " + status);
        if (status == StatusCode.LOGINED) {
            loadTeacherList();
        } else {
            loginIm();
        }
        // Created after loading starts but still inside onCreate, so the helper exists before any
        // click can reach onTeacherClick.
        presenter = new CoachGuideHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog lets dismissLoadingDialog ignore late callbacks; onTeacherClick
        // rebuilds it when needed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a call started in onGuideAllowed, reloads that one teacher so the
        // row shows the current guide status; clearing the id keeps later resumes from reloading
        // again.
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherById(pendingTeacherId);
            pendingTeacherId = "";
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes teachers directly, so it relies on the adapter showing rows in list
        // order.
        GuideTeacherInfo teacherInfo = teachers.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", teacherInfo.getId());
        ActivityNavigator.startActivityForResult(this, TeacherInfoActivity.class, bundle, 0x12);
    }

    @Override
    public void onTeacherInfo(GuideTeacherInfo info) {
        // The row is found with List.indexOf, so the match depends on GuideTeacherInfo.equals; a
        // teacher not in the list is ignored, and only guide_status is copied from info.
        int i = teachers.indexOf(info);
        if (i >= 0 && i < teachers.size() && teachers.get(i) != null) {
            teachers.get(i).setGuide_status(info.getGuide_status());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTeacherClick(GuideTeacherInfo info) {
        // A guide status of 20 shows the teacher_busy message and starts nothing; any other status
        // shows the dialog and asks the helper to begin.
        if (info.getGuide_status() == 20) {
            MessageUtils.showToast(R.string.teacher_busy);
            return;
        }
        // The dialog may have been cleared in onDestroy, so it is rebuilt before use.
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(TeacherListActivity.this);
        }
        loadingDialog.show();
        loadingDialog.setMessage("获取数据中...");
        presenter.startGuide(info);
    }


    @Override
    public void onGuideAllowed(GuideTeacherInfo coach, boolean isSubscribe, long time) {
        dismissLoadingDialog();
        // Recorded before leaving so that onResume can refresh this teacher once the call screen
        // closes.
        pendingTeacherId = coach.getId();
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("KEY_CALL_TYPE", 0);
        extras.put("KEY_SOURCE", 1);
        // The teacher travels as JSON text, along with the subscribe flag and the time value under
        // KEY_DURATION.
        extras.put("KEY_TEACHER_INFO", GsonUtils.toJson(coach));
        extras.put("KEY_SUBSCRIBE", isSubscribe);
        extras.put("KEY_DURATION", time);
        CoachActivity.startCoachCall(this, coach.getId(), extras);

    }

    @Override
    public void onUnscoredConference(String message, CoachHistoryInfo latestCoach) {
        // Instead of starting a call, shows the helper's message and opens Evaluate2Activity for
        // the given latestCoach entry.
        dismissLoadingDialog();
        MessageUtils.showToast(message);
        Evaluate2Activity.startCoachHistory(this, latestCoach);
    }

    @Override
    public void showMessage(String message) {
        dismissLoadingDialog();
        MessageUtils.showToast(message);
    }
}
