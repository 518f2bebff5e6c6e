/*
 * Shows a pageable list of micro-course resources in an XRecyclerView. The sort mode passed in the
 * fragment arguments decides which of two network endpoints supplies the pages. The first view
 * setup, pull-to-refresh and filter changes all call loadBySortMode with isLoadMore false, which
 * resets the offset to the first page. Scrolling to the end calls it with true to fetch the next
 * page. Each request takes a new sequence number, so only the latest response updates the shared
 * resourceList, offset and adapter. Refresh and load-more are throttled by their last start times,
 * and RefreshHandler releases the list's spinner after a throttled gesture.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.MicroCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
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

public class MicroCourseFragment extends BaseFragment implements MicroCourseAdapter.OnItemClickListener, XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private List<GootsResourcesBean> resourceList = new ArrayList<>();
    private MicroCourseAdapter adapter;

    /**
     * Course name used as a filter; it is turned into a course code through CodeDBManager before
     * it is sent, and only when the lookup returns a different, non-empty code.
     */
    private String courseFilter = "全部";
    /**
     * Chooses the query in loadBySortMode: 1, 2 and 3 search resources sorted by newest, most
     * played or evaluation, and 4 loads courses; any other value starts no request.
     */
    private int sortMode = 1;
    private String keyword = "";

    /**
     * Page size sent as "limit"; initData sets it to 20 on tablets and 10 otherwise.
     */
    private int pageSize = 10;
    /**
     * Offset of the next page to request. It is reset to 0 by a refresh and advanced only inside a
     * successful response, so offset 0 in a response means the list must be rebuilt.
     */
    private int offset = 0;
    /**
     * Incremented by every request; a response whose captured value no longer matches was
     * overtaken by a newer request and is dropped.
     */
    private int requestSeq = 0;

    private boolean excellentOnly = false;
    //搜索后需要根据要求回传signature
    private String requestSign = "";
    private PromptDialog progressDialog;
    private RefreshHandler handler = new RefreshHandler(MicroCourseFragment.this);
    /**
     * Start times of the last refresh and load-more, compared against MyApplication's intervals to
     * throttle repeated gestures.
     */
    private long lastRefreshTime = 0;
    private long lastLoadMoreTime = 0;

    /**
     * Use this factory to create the fragment, since initData reads the "type" argument with
     * getArguments() and would fail if no arguments were set.
     */
    public static MicroCourseFragment newInstance(int mode) {
        MicroCourseFragment fragment = new MicroCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            handler = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_micro_course;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pageSize = DeviceUtils.isTablet(context) ? 20 : 10;
        sortMode = getArguments().getInt("type");
    }

    /**
     * Sets up the list and the retry action, which reuses onRefresh and its throttle, then starts
     * the first load as a refresh.
     */
    @Override
    public void initView() {
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        progressDialog = new PromptDialog(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        adapter = new MicroCourseAdapter(getActivity(), resourceList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        loadBySortMode(false);
    }

    @Override
    public void initListeners() {
    }

    /**
     * 依据所选的排序方式加载数据
     */
    private void loadBySortMode(final boolean isLoadMore) {
        // For a refresh, the list control's state is reset and the offset returns to 0 before the
        // request is built, so the query asks for the first page and the response replaces the
        // list.
        if (recyclerView == null) {
            return;
        }
        if (!isLoadMore) {
            recyclerView.reset();
        }

        if (!isLoadMore) {
            offset = 0;
        }
        recordLoadTime(isLoadMore);
        switch (sortMode) {
            case 1:
                //根据发布日期，最新排序
                loadResources(isLoadMore, "newest");
                break;
            case 2:
                //根据学习人数
                loadResources(isLoadMore, "most_play");
                break;
            case 3:
                //根据评论/评级
                loadResources(isLoadMore, "evaluate");
                break;
            case 4:
                loadCourses(isLoadMore);
                break;
        }
    }

    //搜索条件，可传0个或多个
    private void loadResources(final boolean isLoadMore, String sortType) {
        // Builds the search query from the paging values, the optional keyword, course and
        // excellent filters, the grade's education period, the sort key and a fixed video asset
        // type.
        Map<String, String> map = new HashMap<>();
        map.put("limit", "" + pageSize);
        map.put("offset", "" + offset);

        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", "" + keyword);
        }

        if (!TextUtils.isEmpty(courseFilter)) {
            String code = CodeDBManager.getManager().getCodeByName(courseFilter);
            if (!TextUtils.isEmpty(code) && !code.equals(courseFilter)) {
                map.put("course", CodeDBManager.getManager().getCodeByName(courseFilter));
            }
        }

        if (excellentOnly) {
            map.put("excellent", "true");
        }

        map.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        map.put("sort_type", sortType);
        map.put("asset_type", "video");

        //记录第1次执行时的数据,第一次执行isLoadMore为false
        if (!isLoadMore || TextUtils.isEmpty(requestSign)) {
            requestSign = ResourceReporter.buildUrl(ResourceReporter.searchUrl, map, "搜索标题/描述");
        }

        final int seq = ++requestSeq;
        ServiceCreator.createLaunchService(ResourceApi.class).searchResources(map)
                .enqueue(new Callback<GootsResourcesResult>() {
                    @Override
                    public void onResponse(Call<GootsResourcesResult> call,
                                           Response<GootsResourcesResult> response) {

                        // The spinner is stopped even for a stale response, because the control's
                        // refresh or load-more state has to end whichever request finishes.
                        finishLoadingState(isLoadMore);
                        if (seq != requestSeq) {
                            return;
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            GootsResourcesResult gootsResourcesResult = response.body();
                            //刚开始加载 或则筛选条件改变
                            if (offset == 0) {
                                resourceList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            if (gootsResourcesResult.getItems() != null) {
                                resourceList.addAll(gootsResourcesResult.getItems());
                                adapter.notifyDataSetChanged();

                                //没有更多数据
                                if (offset + pageSize <= gootsResourcesResult.getTotal()) {
                                    offset += pageSize;
                                } else {
                                    if (recyclerView != null) {
                                        recyclerView.setNoMore(true);
                                    }
                                }
                            }
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure(Call<GootsResourcesResult> call, Throwable t) {

                        finishLoadingState(isLoadMore);

                        showNetworkError();
                    }
                });
    }

    //搜索条件，可传0个或多个
    private void loadCourses(final boolean isLoadMore) {
        // Loads course-type resources through the token service, using the same paging and
        // sequence rules as loadResources, but without sort key or excellent filter.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(courseFilter)) {
            String code = CodeDBManager.getManager().getCodeByName(courseFilter);
            if (!TextUtils.isEmpty(code) && !code.equals(courseFilter)) {
                map.put("course", CodeDBManager.getManager().getCodeByName(courseFilter));
            }
        }

        map.put("limit", "" + pageSize);
        map.put("offset", "" + offset);
        map.put("resource_types", "course");

        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }

        map.put("isHss", "1");

        final int seq = ++requestSeq;
        ServiceCreator.createTokenService(GootsApi.class).getFavoriteResources(map)
                .enqueue(new Callback<GootsResourcesResult>() {

                    @Override
                    public void onResponse(Call<GootsResourcesResult> call,
                                           Response<GootsResourcesResult> response) {
                        finishLoadingState(isLoadMore);
                        if (seq != requestSeq) {
                            return;
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            GootsResourcesResult gootsResourcesResult = response.body();
                            //刚开始加载 或则筛选条件改变
                            if (offset == 0) {
                                resourceList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            if (gootsResourcesResult.getItems() != null) {

                                resourceList.addAll(gootsResourcesResult.getItems());
                                adapter.notifyDataSetChanged();

                                // Here the end is found from the number of items already held.
                                // With total 25 and pageSize 10, 10 and 20 held advance the
                                // offset, and 25 held marks no more.
                                if (resourceList.size() < gootsResourcesResult.getTotal()) {
                                    offset += pageSize;
                                } else {
                                    if (recyclerView != null) {
                                        recyclerView.setNoMore(true);
                                    }
                                }
                            }
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
                        finishLoadingState(isLoadMore);

                        // On failure this path shows the empty-data state instead of the network
                        // error that loadResources shows.
                        updateEmptyState();
                    }
                });
    }

    /**
     * 空数据提示
     */
    private void updateEmptyState() {
        // Shows the no-data state when nothing is loaded and hides the loading view otherwise; it
        // is also skipped once the view is gone.
        if (loadingView == null) {
            return;
        }
        if (resourceList == null || resourceList.isEmpty()) {
            loadingView.showState(2, R.string.no_data_tip);
        } else {
            loadingView.hide();
        }
    }

    /**
     * 完成刷新、加载
     */
    private void finishLoadingState(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    /**
     * 记录加载更多和刷新的时间
     */
    private void recordLoadTime(boolean isLoadMore) {
        // Starting a refresh clears the load-more time, so the first load-more after a refresh is
        // never throttled.
        if (isLoadMore) {
            lastLoadMoreTime = System.currentTimeMillis();
        } else {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0;
        }
    }

    private void showNetworkError() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(1, R.string.no_network_tip);
    }

    /**
     * Replaces all three filters at once and reloads from the first page; pass an empty keyword to
     * search without one.
     */
    public void applyFilter(String courseName, String keyword, boolean excellentOnly) {
        this.courseFilter = courseName;
        this.keyword = keyword;
        this.excellentOnly = excellentOnly;
        loadBySortMode(false);
    }

    @Override
    public void onItemClick(int position) {
        try {
            // Without a keyword the detail screen gets an empty signature, and the cleared value
            // makes the next load-more rebuild it.
            if (TextUtils.isEmpty(keyword)) {
                requestSign = "";
            }
            MicroCourseNavigator.startMicroCourseDetail(getActivity(), resourceList.get(position), false, requestSign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh started within maxRetryDelayMs of the last one sends no request; message 1001
        // stops the pull spinner after 500 ms instead.
        if (System.currentTimeMillis() - lastRefreshTime < MyApplication.maxRetryDelayMs) {
            //刷新太频繁,下拉刷新控件需要回弹
            if (handler == null) {
                handler = new RefreshHandler(MicroCourseFragment.this);
            }
            handler.sendEmptyMessageDelayed(1001, 500);
        } else {
            loadBySortMode(false);
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more within refreshIntervalMs of the last one shows a toast and, after 500 ms,
        // message 1002 resets the list's no-more state instead of loading.
        if (System.currentTimeMillis() - lastLoadMoreTime < MyApplication.refreshIntervalMs) {
            //加载太频繁,需要回弹并给用户操作提示
            MessageUtils.showToast(R.string.load_more_fast);
            if (handler == null) {
                handler = new RefreshHandler(MicroCourseFragment.this);
            }
            handler.sendEmptyMessageDelayed(1002, 500);
        } else {
            loadBySortMode(true);
        }
    }

    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {

        public RefreshHandler(Fragment fragment) {
            new WeakReference<>(fragment);
        }

        /**
         * Message 1001 ends the refresh spinner, and any other message clears the no-more flag;
         * both act on this fragment's recyclerView.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                //刷新太频繁,下拉刷新控件需要回弹
                recyclerView.refreshComplete();
            } else {
                recyclerView.setNoMore(false);
            }
        }
    }
}
