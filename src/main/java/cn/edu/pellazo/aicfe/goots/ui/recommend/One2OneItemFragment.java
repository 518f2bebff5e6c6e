/*
 * Shows a paged list of teachers in a pull-to-refresh XRecyclerView, where the type argument picks
 * which of three Retrofit endpoints fills it. Each fetch goes through reload, sends the course
 * filter, pageSize and offset, and hands the reply to handleRecommendPage, which merges it into
 * the teachers list the adapter also holds and moves offset forward. The offset and total fields
 * are shared by the fetch methods, the throttles in onRefresh and onLoadMore, and RefreshHandler,
 * and offset 0 is treated everywhere as a first-page load. Tapping a teacher starts a coaching
 * check through CoachGuideHelper, whose callbacks close the progress dialog and open the call or
 * evaluation screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.RecommendTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's item and teacher click callbacks, the XRecyclerView refresh and
 * load-more listener, and the CoachGuideHelper guide callbacks; it is built through newInstance so
 * initData can read the type argument.
 */
public class One2OneItemFragment extends BaseFragment implements RecommendTeacherAdapter.OnTeacherClickListener,
        ItemClickListener, XRecyclerView.LoadingListener, CoachGuideHelper.GuideCallback {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private PromptDialog loadingDialog11;

    private RecommendTeacherAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<GuideTeacherInfo> teachers = new ArrayList<>();// 返回列表
    private String selectedTeacherId;
    /**
     * Course display name; the default value sends no course parameter, while any other name is
     * mapped to a code through CodeDBManager.
     */
    private String courseFilter = "全部";

    //加载更多index
    private int offset = 0;
    /**
     * Overwritten in initData with 20 on tablets and 10 otherwise; also the step by which offset
     * advances after each page.
     */
    private int pageSize = 10;

    // 列表类型，决定请求哪个接口
    private int type = 1;
    /**
     * Total item count from the last page, compared with offset to decide whether more can load;
     * type (1, 2 or 3) picks the endpoint in reload.
     */
    private int total = 0;

    private LoadingListener listener;

    private CoachGuideHelper teacherPresenter;

    /**
     * Created eagerly, set to null by releaseHandler, and recreated on demand by onRefresh and
     * onLoadMore.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    /**
     * Set by recordRequestTime and read by the throttles; a zero load-more time lets the next
     * load-more through.
     */
    private long lastRefreshTime = 0, lastLoadMoreTime = 0;

    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {
        public RefreshHandler(Fragment activity) {
            WeakReference<Fragment> weakReference = new WeakReference<Fragment>(activity);
        }

        /**
         * Handles the delayed messages from throttled calls: 1001 from onRefresh ends the pull
         * animation and, for types 1 and 2, hides the indicator; any other value, which is 1002
         * from onLoadMore, applies the same offset-versus-total test as finishRefreshAndLoad.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from the view calls is printed and swallowed inside the handler.
            try {
                if (recyclerView != null) {
                    if (msg.what == 1001) {
                        if (type == 1 || type == 2) {
                            setLoadingIndicator(false);
                        }
                        recyclerView.refreshComplete();
                    } else {
                        if (offset < total) {
                            recyclerView.setNoMore(false);
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the no-data status while teachers is empty and hides the status view otherwise; does
     * nothing before initView has found loadingView.
     */
    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (teachers.isEmpty()) {
            loadingView.showStatus(2, R.string.no_data_tip);
        } else {
            loadingView.hide();
        }
    }

    /**
     * Type 2 fetch: getMyGuidance on a LessonApi service from ServiceCreator.createBearerService.
     */
    private void loadRecommendData() {
        setLoadingIndicator(true);
        Map<String, String> map = new HashMap<>();
        if (!"全部".equals(courseFilter)) {
            map.put("course", CodeDBManager.getManager().getCodeByName(courseFilter));
        }
        map.put("limit", "" + pageSize);
        map.put("offset", "" + offset);
        Call<RecommendBean> call = ServiceCreator.createBearerService(LessonApi.class).getMyGuidance(map);
        // Both outcomes hide the indicator and end the list animation first, and call
        // updateEmptyState last so the status view matches the final list.
        call.enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                setLoadingIndicator(false);
                finishRefreshAndLoad();
                MessageUtils.showToast("获取信息失败");
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                setLoadingIndicator(false);
                finishRefreshAndLoad();
                if (response.isSuccessful()) {
                    handleRecommendPage(response.body());
                } else {
                    MessageUtils.showToast("获取信息失败");
                }
                updateEmptyState();
            }
        });
    }



    /**
     * Dispatches on type to the matching fetch; any other type sends nothing. recordRequestTime
     * runs first, so the timestamp it sets depends on the offset of the request about to be made.
     */
    private void reload() {
        if (teachers == null) {
            teachers = new ArrayList<>();
            adapter.setData(teachers);
        }
        recordRequestTime();
        switch (type) {
            case 1:
                loadGuideTeachers();
                break;
            case 2:
                loadRecommendData();
                break;
            case 3:
                loadCoachData();
                break;
        }
    }

    /**
     * Merges one reply into teachers. A null adapter, body or item list only refreshes the status
     * view and leaves offset and total unchanged; offset 0 clears the list first, so a refresh
     * replaces the data while later pages append.
     */
    private void handleRecommendPage(RecommendBean listPage) {
        if (adapter == null || listPage == null || listPage.getItems() == null) {
            updateEmptyState();
            return;
        }
        total = listPage.getTotal();
        if (offset == 0) {
            teachers.clear();
        }
        switch (type) {
            case 1:
                List<GuideTeacherInfo> listReservation = new ArrayList<>();
                List<GuideTeacherInfo> listOnline = new ArrayList<>();
                // Any exception while grouping ends the loop; items grouped before it are still
                // added below.
                try {
                    for (GuideTeacherInfo _teacherInfo : listPage.getItems()) {
                        // For type 1, items with guide_status 10 whose area is one of the six
                        // listed district names go before all others; order inside each group
                        // follows the reply.
                        if (_teacherInfo.getGuide_status() == 10) {
                            if (_teacherInfo.getArea().equals("东城区") || _teacherInfo.getArea().equals("西城区") ||
                                    _teacherInfo.getArea().equals("朝阳区") || _teacherInfo.getArea().equals("海淀区") ||
                                    _teacherInfo.getArea().equals("石景山区") || _teacherInfo.getArea().equals("丰台区")) {
                                listReservation.add(_teacherInfo);
                            } else {
                                listOnline.add(_teacherInfo);
                            }
                        } else {
                            listOnline.add(_teacherInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<GuideTeacherInfo> list = new ArrayList<>();
                list.addAll(listReservation);
                list.addAll(listOnline);

                //去重
                if (offset != 0) {
                    // On later pages, items already shown are dropped, matched through contains
                    // and so through GuideTeacherInfo.equals; i-- rechecks the same index after
                    // remove shifts the rest left.
                    for (int i = 0; i < list.size(); i++) {
                        if (teachers.contains(list.get(i))) {
                            list.remove(i);
                            i--;
                        }
                    }
                }
                teachers.addAll(list);
                break;
            case 2:
            case 3:
                // Types 2 and 3 append the page as received, without a duplicate check.
                if (listPage.getItems() != null) {
                    teachers.addAll(listPage.getItems());
                }
                break;
        }
        adapter.notifyDataSetChanged();
        // With pageSize 10 and total 25, offset goes 0 to 10 to 20; at 20, 20+10 is not below 25,
        // so offset stays 20 and the list is marked as having no more.
        if (offset + pageSize < listPage.getTotal()) {
            offset = offset + pageSize;
        } else {
            if (recyclerView != null) {
                recyclerView.setNoMore(true);
            }
        }
        updateEmptyState();
    }

    /**
     * Type 3 fetch: getMasterCollection on a GootsApi service from
     * ServiceCreator.createTokenService; unlike the other two fetches it never touches the loading
     * indicator.
     */
    private void loadCoachData() {
        Map<String, String> map = new HashMap<>();
        if (!"全部".equals(courseFilter)) {
            map.put("course", CodeDBManager.getManager().getCodeByName(courseFilter));
        }
        map.put("limit", "" + pageSize);
        map.put("offset", "" + offset);
        Call<RecommendBean> call = ServiceCreator.createTokenService(GootsApi.class).getMasterCollection(map);
        call.enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                finishRefreshAndLoad();
                MessageUtils.showToast("获取信息失败");
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                finishRefreshAndLoad();
                if (response.isSuccessful()) {
                    handleRecommendPage(response.body());
                } else {
                    MessageUtils.showToast("获取信息失败");
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Type 1 fetch: getCourseOnlines with the same filter and paging parameters as the other
     * fetches.
     */
    private void loadGuideTeachers() {
        setLoadingIndicator(true);
        Map<String,String> data = new HashMap<>();
        if (!"全部".equals(courseFilter)) {
            data.put("course", CodeDBManager.getManager().getCodeByName(courseFilter));
        }
        data.put("limit",""+pageSize);
        data.put("offset",""+offset);

        ServiceCreator.createBearerService(LessonApi.class).getCourseOnlines(data).enqueue(new Callback<RecommendBean>() {
            @Override
            public void onFailure(Call<RecommendBean> call, Throwable t) {
                setLoadingIndicator(false);
                finishRefreshAndLoad();
                MessageUtils.showToast("获取信息失败");
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<RecommendBean> call, Response<RecommendBean> response) {
                setLoadingIndicator(false);
                finishRefreshAndLoad();
                if (response.isSuccessful()) {
                    handleRecommendPage(response.body());
                } else {
                    MessageUtils.showToast("获取信息失败");
                }
                updateEmptyState();
            }
        });
    }


    /**
     * Stores the list type in the fragment arguments, which initData reads back.
     */
    public static One2OneItemFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        One2OneItemFragment fragment = new One2OneItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2_one_item;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Page size is fixed here before any fetch, so offset steps stay consistent for the life
        // of the fragment.
        pageSize = DeviceUtils.isTablet(context)?20:10;
        type = getArguments().getInt("type");
        LogUtils.errorToFile("initDataOnCreate mOffset = 0 type = " + type);
    }

    /**
     * Finds the views, wires the list and adapter over the shared teachers list, then starts the
     * first fetch; teacherPresenter is created after reload, but only the tap handlers use it.
     */
    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.xrv_one_2_one);
        loadingView = rootView.findViewById(R.id.loading_view);
        // The failure view retries through onRefresh, so its retry is throttled like a pull.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);

        adapter = new RecommendTeacherAdapter(getActivity(), teachers);
        adapter.setItemClickListener(this);
        adapter.setTeacherClickListener(this);
        recyclerView.setAdapter(adapter);
        reload();

        teacherPresenter = new CoachGuideHelper(getActivity(), this);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches the one used in onItemClick; returning from the teacher screen
        // reloads from the first page.
        if (requestCode == 17) {
            offset = 0;
            reload();
        }
    }

    /**
     * 释放Handler
     */
    public void releaseHandler() {
        // Removes both pending message kinds before dropping the reference, so no queued delayed
        // callback runs afterwards.
        if (handler != null) {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            handler = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed and released here; dismissLoadingDialog only hides it
        // for reuse.
        if (loadingDialog11 != null) {
            loadingDialog11.dismiss();
            loadingDialog11 = null;
        }
        releaseHandler();
    }

    @Override
    public void onRefresh() {
        // A pull within maxRetryDelayMs of the last first-page request makes no call: it shows the
        // indicator for types 1 and 2 and lets message 1001 end the animation 500 ms later.
        // Otherwise paging restarts at offset 0.
        if ((System.currentTimeMillis() - lastRefreshTime) < MyApplication.maxRetryDelayMs) {
            if (type == 1 || type == 2) {
                setLoadingIndicator(true);
            }
            if (handler == null) {
                handler = new RefreshHandler(this);
            }
            handler.sendEmptyMessageDelayed(1001, 500L);
        } else {
            offset = 0;
            reload();
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more within refreshIntervalMs of the last one shows a toast and ends through
        // message 1002; otherwise reload fetches at the current offset, which handleRecommendPage
        // already advanced.
        if (System.currentTimeMillis() - lastLoadMoreTime < MyApplication.refreshIntervalMs) {
            MessageUtils.showToast(R.string.load_more_fast);
            if (handler == null) {
                handler = new RefreshHandler(this);
            }
            handler.sendEmptyMessageDelayed(1002, 500L);
        } else {
            reload();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // A stale position throws IndexOutOfBoundsException, which is handled by reloading
            // from the first page instead of opening a screen.
            GuideTeacherInfo _teacher = teachers.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", _teacher.getId());
            ActivityNavigator.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
        } catch (IndexOutOfBoundsException ie) {
            offset = 0;
            reload();
        }
    }


    @Override
    public void onTeacherClick(GuideTeacherInfo teacherInfo) {
        // Guide status 20 only shows a busy toast; any other status shows the progress dialog,
        // reusing one instance, until a CoachGuideHelper callback dismisses it.
        if(teacherInfo.getGuide_status() == 20){
            MessageUtils.showToast(R.string.teacher_busy);
        }else {
            if (loadingDialog11 == null) {
                loadingDialog11 = new PromptDialog(getActivity());
            }
            loadingDialog11.show();
            loadingDialog11.setMessage("获取数据中...");
            teacherPresenter.startGuide(teacherInfo);
        }
    }

    @Override
    public void onTeacherInfo(GuideTeacherInfo teacherInfo) {
        // Finds the local copy through indexOf, so matching follows GuideTeacherInfo.equals; a
        // teacher not in the list is ignored, and only the guide status is copied over.
        int index = teachers.indexOf(teacherInfo);
        if (index < 0 || index >= teachers.size() || teachers.get(index) == null) {
            return;
        }
        teachers.get(index).setGuide_status(teacherInfo.getGuide_status());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGuideAllowed(GuideTeacherInfo teacherInfo, boolean hasSub, long remainTime) {
        dismissLoadingDialog();
        selectedTeacherId = teacherInfo.getId();

        Map<String, Object> map = new HashMap<>();
        map.put("KEY_CALL_TYPE", 0);
        map.put("KEY_SOURCE", 1);
        map.put("KEY_TEACHER_INFO", GsonUtils.toJson(teacherInfo));
        map.put("KEY_SUBSCRIBE", hasSub);
        map.put("KEY_DURATION", remainTime);
        CoachActivity.startCoachCall(context, teacherInfo.getId(), map);
    }

    @Override
    public void showMessage(String msg) {
        dismissLoadingDialog();
        MessageUtils.showToast(msg);
    }

    /**
     * Shows the given text as a toast and opens Evaluate2Activity for the returned history entry.
     */
    @Override
    public void onUnscoredConference(String coach, CoachHistoryInfo coachHistoryInfo) {
        dismissLoadingDialog();
        MessageUtils.showToast(coach);
        Evaluate2Activity.startCoachHistory(getActivity(), coachHistoryInfo);
    }

    /**
     * 记录请求的时间
     */
    private void recordRequestTime() {
        // Offset 0 marks a refresh and clears the load-more time so the next load-more is not
        // throttled; any other offset marks a load-more.
        if (offset == 0) {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0;
        } else {
            lastLoadMoreTime = System.currentTimeMillis();
        }
    }

    /**
     * 设置加载提示的显示
     */
    private void setLoadingIndicator(boolean show) {
        // Only first-page loads drive the host's indicator, so load-more pages rely on the list's
        // own footer.
        if (listener != null && offset == 0) {
            if (show) {
                listener.showLoading();
            } else {
                listener.hideLoading();
            }
        }
    }

    /**
     * 结束下拉刷新或加载更多
     */
    private void finishRefreshAndLoad() {
        // Called before the reply is merged, so offset is still the one sent: 0 ends the pull
        // animation; otherwise an offset below total re-enables loading more, and anything else
        // completes load-more.
        if (recyclerView != null) {
            if (offset == 0) {
                recyclerView.refreshComplete();
            } else {
                if (offset < total) {
                    recyclerView.setNoMore(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        }
    }

    /**
     * Keeps the dialog instance for reuse by onTeacherClick; only onDestroy clears it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog11 != null) {
            loadingDialog11.dismiss();
        }
    }

    public String getSelectedTeacherId() {
        return selectedTeacherId;
    }

    /**
     * Changing the course restarts paging at offset 0 and fetches at once.
     */
    public void setCourseFilter(String course) {
        offset = 0;
        courseFilter = course;
        reload();
    }

    /**
     * 设置Loading 的监听
     */
    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to show or hide its loading bar; it is called only for first-page
     * loads of types 1 and 2.
     */
    public interface LoadingListener {
        /**
         * display loading barInfo
         */
        void showLoading();

        /**
         * hide loading barInfo
         */
        void hideLoading();
    }
}
