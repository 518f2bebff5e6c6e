/*
 * Shows a paged lesson list whose data source, request parameters and row adapter are chosen by an
 * integer list type passed in the fragment arguments. loadData dispatches on that type to one of
 * several loaders; each builds a request map from the shared filter fields (subject, keyword,
 * grade, area, sort), enqueues a Retrofit call, and in its callback fills either lessons or
 * notStartLessons, notifies the matching adapter, stops the refresh or load-more spinner and calls
 * updateEmptyState. Types 204 and 205 use NotStartLessonAdapter, and 204 also gets a header with
 * recommended lessons and 最新/最热 tabs. Type 209 loads a page of items and then one detail request
 * per item, counting down pendingGootsCount before merging the results into lessons. Clicking a
 * row of type 200 or 206 runs a chain of requests, checkKickOut, then checkLessonAvailability,
 * then checkMemberLimit, before a player or live screen opens; the other list types open a replay
 * or detail screen directly.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CourseListAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.NotStartLessonAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsTeacherBrief;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.coach.LiveActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.RecommendAdapter;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 在线课程列表
 */
public class CourseOnlineListFragment extends BaseFragment implements ItemClickListener, XRecyclerView.LoadingListener {

    /** 列表类型 */
    private int courseType = 200;
    /** 选中的科目 */
    private String subject = "全部";
    /** 选中年级 */
    private String grade = "全部";
    /** 课程列表 */
    private List<LessonInfo> lessons = new ArrayList<>();
    /** GOOTS(gootsApi)课程列表 */
    private List<GootsLessonInfo> gootsLessons = new ArrayList<>();
    /** 未开始课程列表 */
    private List<GootsNotStartLessonBean> notStartLessons = new ArrayList<>();
    /** 等待获取详情的Goots课程数 */
    private int pendingGootsCount;
    /** 是否只查看优质课程 */
    private boolean highQualityOnly = false;
    /** 搜索关键词 */
    private String keyword = "";
    /** 分页请求参数 */
    private int page = 1;
    /** 分页尺寸 */
    private int pageSize = 10;
    /** 分页偏移 */
    private int offset = 0;
    /** 区域筛选 */
    private String area = "全部";
    /** 排序 例如 最热：count */
    private String sortOrder = "";
    /** tab标签 例如 最新，最热*/
    private CommonTabLayout tabLayout;
    /** 课程列表 Adapter */
    private CourseListAdapter lessonAdapter;
    /** 未开始 Adapter */
    private NotStartLessonAdapter notStartAdapter;
    /** 推荐课程列表布局（头部） */
    private LinearLayout recommendLayout;
    /**
     * Horizontal list inside the recommend header; it is only created by initRecommendHeader, so
     * it stays null for every type except 204.
     */
    private RecyclerView recommendRecycler;
    /**
     * Adapter bound to recommendLessons; loadRecommendLessons notifies it after replacing that
     * list's contents.
     */
    private RecommendAdapter recommendAdapter;

    /** 推荐课程列表数据 */
    private List<GootsNotStartLessonBean> recommendLessons = new ArrayList<>();

    /**
     * Main list view; loadData returns early while it is still null, which is the case until
     * initView has run.
     */
    private XRecyclerView recyclerView;

    /**
     * Shows the no-data state (showState 2) or the network error state (showState 1) over the
     * list; updateEmptyState and showNetworkError both skip their work when it is null.
     */
    private LoadingView loadingView;

    /**
     * Set true by updateEmptyState once any response has been handled and reset to false by
     * applyFilter; initView and setUserVisibleHint only start a load while it is false.
     */
    private boolean dataLoaded = false;
    /**
     * Progress dialog shown during the join chain started from onItemClick; each terminal step of
     * that chain calls dismissLoadingDialog, and onDestroyView dismisses and clears it.
     */
    private PromptDialog loadingDialog14;
    /**
     * Argument key under which newInstance stores the list type and initData reads it back.
     */
    private static final String TYPE = "type";

    public CourseOnlineListFragment() {

    }

    /**
     *  根据列表类型创建相应fragment
     * @param type 列表类型
     */
    public static CourseOnlineListFragment newInstance(int type) {
        // Stores the type in the arguments Bundle rather than in a field, so that initData can
        // read it from getArguments().
        CourseOnlineListFragment fragment = new CourseOnlineListFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // Layout inflated by BaseFragment; initView looks up loading_view and recycler_view in it.
        return R.layout.fragment_course_list_online;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Overwrites the field default of 200 with the type passed to newInstance.
        courseType = getArguments().getInt(TYPE);
    }

    @Override
    public void initView() {
        loadingView = rootView.findViewById(R.id.loading_view);
        // Retry runs a non-append load with whatever offset is current; only onRefresh,
        // applyFilter and a tab switch reset offset to 0.
        loadingView.setFailureOnClickListener(v -> loadData(false));

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        /**设置加载更多的样式*/
        recyclerView.setLaodingMoreProgressStyle(7);
        // Created once per view and reused for every join attempt started from onItemClick.
        loadingDialog14 = new PromptDialog(getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        /** 是否支持下拉刷新 */
        recyclerView.setPullRefreshEnabled(true);
        /** 是否支持上滑加载更多 */
        recyclerView.setLoadingMoreEnabled(true);
        /** 监听器，有下拉和上滑两个动作 */
        recyclerView.setLoadingListener(this);

        // 204、205 为未开始课程列表
        if (courseType == 204 || courseType == 205) {
            // The loaders for 204 and 205 add to notStartLessons and then call
            // notifyDataSetChanged on this adapter.
            notStartAdapter = new NotStartLessonAdapter(getActivity(), this, notStartLessons);
            recyclerView.setAdapter(notStartAdapter);
            if (courseType == 204) {
                // Only type 204 gets the header; loadRecommendLessons, which is reached through
                // loadNotStartResults, uses the header views created there.
                initRecommendHeader();
            }


        } else {
            // Used by every type other than 204 and 205, including 209, whose merged detail
            // results are also collected into lessons.
            lessonAdapter = new CourseListAdapter(getActivity(), this, lessons);
            recyclerView.setAdapter(lessonAdapter);


            // Passes the list type on to the adapter for its rows.
            lessonAdapter.setListType(courseType);
        }

        // Loads at once only when the fragment is already visible; otherwise setUserVisibleHint
        // starts the first load when it becomes visible.
        if (isVisibleToUser() && !dataLoaded) {
            loadData(false);
        }
    }


    /**
     * Builds the 204 header: a horizontal recommend list plus a two-tab sort switch, added to the
     * main list as an XRecyclerView header. It must run after recyclerView is assigned, because it
     * calls addHeaderView on it.
     */
    private void initRecommendHeader() {
        View head_view = LayoutInflater.from(context).inflate(R.layout.head_not_start_recommend, null, false);
        // Inflated without a parent, so full-width layout params are set explicitly before the
        // view is added as a header.
        head_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recommendLayout = head_view.findViewById(R.id.ll_recommend);
        recommendRecycler = head_view.findViewById(R.id.rv_recommend);
        // tab标签(最新，最热)
        tabLayout = head_view.findViewById(R.id.ctl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendAdapter = new RecommendAdapter(context, recommendLessons);
        // A tapped recommended item opens the same not-started lesson screen that the main rows
        // use, with the item at that position.
        recommendAdapter.setRecommendItemListener(new RecommendAdapter.RecommendItemListener() {
            @Override
            public void onItemClick(int pos) {
                // 进入课程详情页
                CourseNotStartActivity.launch(CourseOnlineListFragment.this.getActivity(), recommendLessons.get(pos), true);
            }
        });
        recommendRecycler.setAdapter(recommendAdapter);
        // The header scrolls with the list, above the not-started rows.
        recyclerView.addHeaderView(head_view);

        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new TabEntity("最新"));
        tabEntities.add(new TabEntity("最热"));
        tabLayout.setTabData(tabEntities);
        // The indicator is twice the tab text size, treated as dp and converted to pixels; a text
        // size of 14 gives a 28 dp indicator.
        tabLayout.setIndicatorWidth(DensityUtils.dpToPx(tabLayout.getTextsize() * 2));
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab switch restarts paging from the first page. Tab 0 (最新) leaves sortOrder
                // empty so no sort parameter is sent; tab 1 (最热) sends sort=count.
                offset = 0;
                // tab 0 为最新
                sortOrder = position == 0 ? "" : "count";
                // Calls the loader directly instead of through loadData, so recyclerView.reset()
                // does not run on a tab switch; the loader also reloads the recommendations.
                loadNotStartResults(false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    /**
     * 设置选中的科目，刷新数据
     */
    public void setSubjectFilter(String subject) {
        // A null argument leaves that filter unchanged, so the keyword, grade and area are kept.
        applyFilter(subject, null, null, null);
    }

    /**
     * 设置选中的科目和关键字，刷新数据
     */
    public void setSubjectAndKeyword(String subject, String keyword) {
        // Grade and area stay as they were; pass an empty string rather than null to clear the
        // keyword.
        applyFilter(subject, keyword, null, null);
    }

    /**
     * 统一刷新入口：科目 + 关键字 + 年级 + 区域
     */
    public void applyFilter(String subject, String keyword, String grade, String area) {
        // Every filter change restarts offset-based paging. A null argument keeps the current
        // value: applyFilter("数学", null, null, null) keeps the earlier keyword, grade and area.
        offset = 0;
        if (subject != null) {
            this.subject = subject;
        }
        if (keyword != null) {
            this.keyword = keyword;
        }
        if (grade != null) {
            this.grade = grade;
        }
        if (area != null) {
            this.area = area;
        }
        // Clearing the flag makes a hidden fragment reload through setUserVisibleHint the next
        // time it is shown.
        dataLoaded = false;
        // Type 209 reloads even when it is not visible; the other types reload now only if visible
        // and otherwise wait for the visibility callback.
        if (courseType == 209) {
            loadData(false);
        } else if (isVisibleToUser()) {
            loadData(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed when the view goes away; clearing the field makes later dismissLoadingDialog
        // calls skip it.
        if (this.loadingDialog14 != null) {
            this.loadingDialog14.dismiss();
            this.loadingDialog14 = null;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Not-started types open the detail screen; the other types look up the row in lessons and
        // dispatch on courseType.
        if (courseType == 204 || courseType == 205) {
            // Ignores positions past the end of the backing list, for example a click that arrives
            // after a refresh has cleared it.
            if (notStartLessons == null || position >= notStartLessons.size()) {
                return;
            }
            CourseNotStartActivity.launch(getActivity(), notStartLessons.get(position), true);
        } else {
            if (lessons == null || position >= lessons.size()) {
                return;
            }
            LessonInfo lesson = lessons.get(position);
            // 200 and 206 go through the join chain, while 201, 202, 203, 207 and 209 open the
            // replay screen; any other type does nothing.
            switch (courseType) {
                case 200:
                case 206:
                    // Without a connection, the chain is not started and no dialog is shown.
                    if (!NetworkUtils2.isNetworkConnected(getContext())) {
                        MessageUtils.showToast(R.string.no_net);
                        return;
                    }

                    // On a mobile connection the user must confirm first; the chain starts only if
                    // the button with id confirm was pressed, and the return stops the Wi-Fi path
                    // below from also running.
                    if (!NetworkUtils2.isWifi(getContext())) {
                        DialogUtils.createTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.confirm) {
                                    loadingDialog14.show();
                                    loadingDialog14.setMessage("获取数据中...");
                                    checkKickOut(lesson);
                                }
                            }
                        });
                        return;
                    }

                    // On Wi-Fi the chain starts without asking; the dialog stays up until a step
                    // of the chain dismisses it.
                    loadingDialog14.show();
                    loadingDialog14.setMessage("获取数据中...");
                    // 检查自己是否被踢
                    checkKickOut(lesson);
                    break;
                case 201:
                case 202:
                case 203:
                case 207:
                case 209:
                    // 进入课程回放页
                    ReplayActivity.start(getActivity(), lesson, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Starts the first load when the fragment becomes visible. If this fires before initView,
     * loadData returns early because recyclerView is null, and initView then loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!this.dataLoaded) {
            if (isVisibleToUser) {
                this.loadData(false);
            }

        }
    }

    @Override
    public void onViewCreated() {

    }

    /**
     * A pull-to-refresh resets offset-based paging before a non-append load. The other loaders
     * reset their own cursors when isLoadMore is false.
     */
    @Override
    public void onRefresh() {
        offset = 0;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page. Each loader keeps its own cursor: the id or start_time of the
        // last lesson, the stored page number, or the offset.
        loadData(true);
    }

    /**
     * 加载数据
     * 根据列表类型选择对应接口
     *
     * @param isLoadMore 是否加载更多，是则加载更多，否则刷新数据
     */
    private void loadData(final boolean isLoadMore) {
        // Filter and visibility calls can arrive before the view exists; those loads are dropped
        // and initView performs the first one.
        if (recyclerView == null) {
            return;
        }

        // Refreshes reset the XRecyclerView's loading state before the request; appends leave it
        // as it is.
        if (!isLoadMore) {
            recyclerView.reset();
        }

        // Routes each list type to its loader; a type not listed here loads nothing.
        switch (courseType) {
            case 200:
            case 206:
                loadLiveLessons(isLoadMore);
                break;
            case 201:
            case 207:
                loadLessonList(isLoadMore);
                break;
            case 202:
            case 203:
                loadLessonMap(isLoadMore);
                break;
            case 204:
                loadNotStartResults(isLoadMore);
                break;
            case 205:
                loadNotStartLessons(isLoadMore);
                break;
            case 209:

                loadGootsLessons(isLoadMore);

                break;
            default:
                break;
        }
    }

    /**
     * Live lessons for types 200 and 206. Paging is keyed on the id of the last loaded lesson
     * rather than a page number.
     */
    private void loadLiveLessons(boolean isLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        // The value "全部" means no filter, so the parameter is left out.
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // If the last loaded lesson has id 57, the request carries lesson_id=57; with an empty
        // list no cursor is sent and the first page is returned.
        if (isLoadMore) {
            if (lessons != null && !lessons.isEmpty()) {
                params.put("lesson_id", "" + lessons.get(lessons.size() - 1).getId());
            }
        }
        String gradeCode = getGradeParam();
        if (!TextUtils.isEmpty(gradeCode)) {
            params.put("grade", gradeCode);
        }
        // 200 uses the fixed area value, while 206 uses the school id from preferences.
        if (courseType == 200) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 206) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        ServiceCreator.createBaseService(ClassroomApi.class).
                getOngoingLessonList(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable throwable) {
                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                // A missing body or a nonzero code counts as a failure. The current list is kept,
                // and the spinner and empty state are still updated.
                if (response.body() == null ||
                        response.body().getCode() != 0) {
                    MessageUtils.showToast("获取课程失败");
                    finishLoading(isLoadMore);
                    updateEmptyState();
                    return;
                }
                // handleLessonList replaces the list on a refresh and appends to it on a
                // load-more.
                handleLessonList(response.body(), isLoadMore);
            }
        });
    }

    /**
     * Not-started lessons for type 205, paged by offset and limit. The grade comes from the stored
     * student grade, not from the grade filter.
     */
    private void loadNotStartLessons(final boolean isLoadMore) {

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            // The server takes a course code, so the subject name is translated through
            // CodeDBManager.
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // Only lessons starting from today are requested; the date is formatted as yyyy-MM-dd.
        params.put("start_date", DateTimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));

        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        params.put("grade", AppPreferences.getInstance().getGrade());

        params.put("status", "no_start");
        params.put("suitable_area", AppPreferences.getInstance().getSchoolId());

        ServiceCreator.createBearerService(LessonApi.class).getSchoolLessonStudents(params).enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable throwable) {
                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);
                showNetworkError();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                // Stopping the spinner first means it is stopped on every path below, including
                // the null-body return.
                finishLoading(isLoadMore);

                if (response.isSuccessful()) {
                    GootsNotStartLessonResult result = response.body();
                    if (result == null) {
                        showNetworkError();
                        return;
                    }

                    // Offset 0 means a first page, so the old rows are dropped before the new ones
                    // are added.
                    if (offset == 0) {
                        notStartLessons.clear();
                        notStartAdapter.notifyDataSetChanged();
                    }

                    if (result.getItems() != null) {
                        notStartLessons.addAll(result.getItems());
                        notStartAdapter.notifyDataSetChanged();

                        // With pageSize 10 and total 25, offset goes 0 → 10 → 20; on the third
                        // page 20 + 10 ≥ 25, so no-more is set and offset stays at 20.
                        if ((offset + pageSize) < result.getTotal()) {
                            offset = offset + pageSize;
                        } else {
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }

                        }
                    }
                }
                // Also runs when the response is unsuccessful, so an empty list then shows the
                // no-data state rather than the network error.
                updateEmptyState();
            }


        });

    }

    /**
     * Finished lessons for types 201 and 207. Paging is keyed on the start_time of the last loaded
     * lesson.
     */
    private void loadLessonList(final boolean isLoadMore) {

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }

        String gradeCode = getGradeParam();
        if (!TextUtils.isEmpty(gradeCode)) {
            params.put("grade", gradeCode);
        }

        // An area name that has no code in CodeDBManager is left out instead of being sent empty.
        if (!TextUtils.isEmpty(area) && !TextUtils.equals(area, "全部")) {
            String areaCode = CodeDBManager.getManager().getCodeByName(area);
            if (!TextUtils.isEmpty(areaCode)) {
                params.put("area_code", areaCode);
            }
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // Load-more sends the last lesson's start_time as the cursor; a refresh sends none.
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("start_time", lessons.get(lessons.size() - 1).getStart_time());
        }

        // Types 201, 202 and 203 use the fixed area value, and 207 uses the school id.
        if (courseType == 201
                || courseType == 202
                || courseType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        // Adds high_quality=1 only while highQualityOnly is set.
        if (highQualityOnly) {
            params.put("high_quality", "1");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).
                getClosedLessonList(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable throwable) {
                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                // Unlike the live loader, a failed code here gives no toast; the list and empty
                // state are only refreshed.
                if (response.body() == null || response.body().getCode() != 0) {
                    finishLoading(isLoadMore);
                    updateEmptyState();
                    return;
                }
                handleLessonList(response.body(), isLoadMore);
            }
        });
    }

    /**
     * Sorted finished lessons for types 202 and 203, paged by page number. The page field holds
     * the next page to request.
     */
    private void loadLessonMap(boolean isLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("subject", subject);
        }

        String gradeCode = getGradeParam();
        if (!TextUtils.isEmpty(gradeCode)) {
            params.put("grade", gradeCode);
        }

        if (!TextUtils.isEmpty(area) && !TextUtils.equals(area, "全部")) {
            String areaCode = CodeDBManager.getManager().getCodeByName(area);
            if (!TextUtils.isEmpty(areaCode)) {
                params.put("area_code", areaCode);
            }
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // A refresh, or a load-more on an empty list, resets to page 1; otherwise the stored next
        // page is sent.
        if (isLoadMore && lessons != null && !lessons.isEmpty()) {
            params.put("page", "" + page);
        } else {
            page = 1;
            params.put("page", "" + page);
        }

        // 202 sorts by members and 203 by score; any other type sends an empty sort value.
        String sort = "";
        if (courseType == 202) {
            sort = "members";
        } else if (courseType == 203) {
            sort = "score";
        }
        params.put("sort", sort);

        if (courseType == 201
                || courseType == 202
                || courseType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (courseType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        if (highQualityOnly) {
            params.put("high_quality", "1");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).
                getClosedLessonListSorted(params).enqueue(new Callback<LessonMapBean>() {
            @Override
            public void onFailure(Call<LessonMapBean> call, Throwable throwable) {
                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);
                updateEmptyState();
            }

            @Override
            public void onResponse(Call<LessonMapBean> call, Response<LessonMapBean> response) {
                finishLoading(isLoadMore);

                if (response.isSuccessful() && response.body() != null) {
                    LessonMapBean bean = response.body();
                    if (bean.getCode() == 0) {
                        // The list is cleared only after a successful code, so a failed refresh
                        // keeps the rows already on screen.
                        if (!isLoadMore) {
                            lessons.clear();
                        }
                        if (bean.getLesson_map() != null && bean.getLesson_map().getLesson_list() != null) {
                            // The next page is taken from the server's page number: a response for
                            // page 1 makes the next load-more ask for page 2.
                            page = bean.getLesson_map().getPage() + 1;
                            lessons.addAll(bean.getLesson_map().getLesson_list());
                            lessonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Shows the server's error message, and the list stays unchanged.
                        MessageUtils.showToast(bean.getError_msg());
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * 从GOOTS(gootsApi)获取课程列表
     */
    private void loadGootsLessons(final boolean isLoadMore) {
        // Type 209 works in two phases: this call fetches one offset page of items, and
        // loadGootsLessonDetails then fetches each item's full lesson. Rows only appear once every
        // detail call has returned.
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            params.put("course",
                    CodeDBManager.getManager().getCodeByName(subject));
        }

        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);

        ServiceCreator.createTokenService(GootsApi.class).getCollectedLessons(params).enqueue(new Callback<GootsLessonResult>() {
            @Override
            public void onFailure(Call<GootsLessonResult> call, Throwable throwable) {
                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);
                showNetworkError();
            }

            @Override
            public void onResponse(Call<GootsLessonResult> call, Response<GootsLessonResult> response) {
                finishLoading(isLoadMore);
                if (response.isSuccessful() && response.body() != null) {
                    GootsLessonResult bean = response.body();

                    // gootsLessons holds only the current page, so the detail merge covers just
                    // the new items; lessons keeps the earlier pages unless this is a refresh.
                    gootsLessons.clear();
                    if (!isLoadMore) {
                        lessons.clear();
                        lessonAdapter.notifyDataSetChanged();
                    }

                    gootsLessons.addAll(bean.getItems());
                    // One detail request is sent per item, and each callback decrements this
                    // counter exactly once.
                    pendingGootsCount = gootsLessons.size();

                    // An empty first page shows the no-data state. Otherwise details are requested
                    // and offset moves forward by a full pageSize (0 → 10) whatever the number of
                    // items returned.
                    if (!isLoadMore && gootsLessons.size() <= 0) {
                        loadingView.showState(2, R.string.no_data_tip);
                    } else {
                        loadingView.hideLoading();

                        loadGootsLessonDetails();
                        offset += pageSize;
                    }
                }
                // The detail calls are still pending here, so after a refresh lessons is empty at
                // this point; showCollectedLessonsIfDone checks the empty state again once the
                // details are merged.
                updateEmptyState();
            }
        });
    }

    /**
     * 加载GOOTS课程详情
     */
    private void loadGootsLessonDetails() {
        // All detail requests are enqueued at once. Retrofit delivers their callbacks on the
        // Android main thread, so pendingGootsCount is only changed there.
        for (final GootsLessonInfo item : gootsLessons) {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("lesson_id", item.getLive_lesson_id());

            ServiceCreator.createBaseService(ClassroomApi.class).getSlpLesson(params).enqueue(new Callback<LessonBaseInfo>() {
                @Override
                public void onFailure(Call<LessonBaseInfo> call, Throwable throwable) {
                    MessageUtils.showToast(R.string.live_lesson_error);
                    // A failed detail still counts as finished, so one failure cannot keep the
                    // list from being shown.
                    pendingGootsCount--;
                    showCollectedLessonsIfDone();
                }

                @Override
                public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                    pendingGootsCount--;
                    if (!response.isSuccessful() || response.body() == null) {
                        showCollectedLessonsIfDone();
                        return;
                    }

                    LessonBaseInfo info = response.body();
                    if (info != null && info.getLessons() != null) {
                        // The detail response is matched back to its item by lesson id; the first
                        // matching item takes it and the loop stops.
                        for (int i = 0; i < gootsLessons.size(); i++) {
                            GootsLessonInfo old = gootsLessons.get(i);
                            LessonInfo newLesson = info.getLessons();

                            if (!TextUtils.equals(old.getLive_lesson_id(), newLesson.getLesson_id())) {
                                continue;
                            }
                            // Copies the teacher data from the list item onto the detail lesson,
                            // using an empty string for any empty field.
                            GootsTeacherBrief brief = old.getTeacherbrief();
                            GuideTeacherInfo teacherInfo = new GuideTeacherInfo();
                            teacherInfo.setUser_id(!TextUtils.isEmpty(brief.getId()) ? brief.getId() : "");
                            teacherInfo.setReal_name(!TextUtils.isEmpty(brief.getReal_name()) ? brief.getReal_name() : "");
                            teacherInfo.setArea(!TextUtils.isEmpty(brief.getArea_code()) ? brief.getArea_code() : "");
                            teacherInfo.setSchool_name(!TextUtils.isEmpty(brief.getSchool_name()) ? brief.getSchool_name() : "");

                            newLesson.setTeacherbrief(teacherInfo);
                            // Only items that reach this line get lesson info, and
                            // showCollectedLessonsIfDone appends only those.
                            old.setLessonInfo(newLesson);
                            break;
                        }
                    }

                    showCollectedLessonsIfDone();
                }
            });
        }
    }

    /**
     * Runs after each detail callback but does nothing until the counter reaches zero. It then
     * appends the items that have details, in page order; with 3 items and 1 failed detail, 2 rows
     * are added.
     */
    private void showCollectedLessonsIfDone() {
        if (pendingGootsCount > 0) {
            return;
        }

        for (GootsLessonInfo item : gootsLessons) {
            if (item.getLessonInfo() != null) {
                lessons.add(item.getLessonInfo());
            }
        }

        lessonAdapter.notifyDataSetChanged();

        updateEmptyState();
    }

    /**
     * Not-started lessons for type 204, paged by offset. Unlike 205, this uses the grade filter,
     * the area filter, the fixed area value and the tab's sort order.
     */
    private void loadNotStartResults(final boolean isLoadMore) {
        // Recommendations are requested again on every call, including load-more and tab switches.
        loadRecommendLessons();

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(subject) && !subject.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(subject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("start_date", DateTimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        // getGradeCode always returns a value, falling back to a range based on the student's
        // period.
        params.put("grade", getGradeCode());
        if (!TextUtils.isEmpty(area) && !TextUtils.equals(area, "全部")) {
            String areaCode = CodeDBManager.getManager().getCodeByName(area);
            if (!TextUtils.isEmpty(areaCode)) {
                params.put("area_code", areaCode);
            }
        }

        params.put("status", "no_start");
        params.put("suitable_area", "bjdts");
        // The sort parameter is sent only for the 最热 tab (count).
        if (!TextUtils.isEmpty(sortOrder)) {
            params.put("sort", sortOrder);
        }

        ServiceCreator.createBearerService(LessonApi.class).getLessonStudents(params).enqueue(new Callback<GootsNotStartLessonResult>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable throwable) {
                LogUtils.errorToFile("getnotStartLiveData failed:" + throwable.getMessage());

                MessageUtils.showToast("获取课程失败");
                finishLoading(isLoadMore);

                // For type 204 a failure leaves the current list and loading view unchanged, apart
                // from the toast.
                if (courseType != 204) {
                    showNetworkError();
                }
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                finishLoading(isLoadMore);
                if (!response.isSuccessful()) {
                    if (courseType != 204) {
                        showNetworkError();
                    }
                } else {
                    GootsNotStartLessonResult result = response.body();
                    // A null body shows the network error state for every type, unlike the
                    // unsuccessful-response branch above.
                    if (result == null) {
                        showNetworkError();
                        return;
                    }

                    // Same offset paging as loadNotStartLessons: offset 0 clears the list, and
                    // reaching the total sets no-more.
                    if (offset == 0) {
                        notStartLessons.clear();
                        notStartAdapter.notifyDataSetChanged();
                    }

                    if (result.getItems() != null) {
                        notStartLessons.addAll(result.getItems());
                        notStartAdapter.notifyDataSetChanged();

                        if ((offset + pageSize) < result.getTotal()) {
                            offset = offset + pageSize;
                        } else {
                            if (recyclerView != null) {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }

                    updateEmptyState();
                }
            }
        });

    }

    /**
     * 从GOOTS加载推荐课程数据
     */
    private void loadRecommendLessons() {
        // Fills the 204 header. The header is shown only while recommendLessons is not empty, and
        // a failed call keeps whatever was loaded before.
        ServiceCreator.createBearerService(LessonApi.class).
                getRecommendLessons().enqueue(new Callback<List<GootsNotStartLessonBean>>() {
            @Override
            public void onFailure(Call<List<GootsNotStartLessonBean>> call, Throwable throwable) {
                // 按已有推荐数据决定是否显示
                recommendLayout.setVisibility(recommendLessons.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponse(Call<List<GootsNotStartLessonBean>> call, Response<List<GootsNotStartLessonBean>> response) {
                if (response.isSuccessful()) {
                    // This local list shadows the lessons field and only holds the recommend
                    // response.
                    List<GootsNotStartLessonBean> lessons = response.body();
                    // An empty or null response hides the header but leaves the earlier
                    // recommendLessons in place.
                    if (lessons == null || lessons.size() <= 0) {
                        recommendLayout.setVisibility(View.GONE);
                        return;
                    }

                    // Replaces the earlier recommendations with the new ones rather than appending
                    // to them.
                    recommendLessons.clear();
                    recommendAdapter.notifyDataSetChanged();
                    recommendLessons.addAll(lessons);
                    recommendAdapter.notifyDataSetChanged();
                }
                // Reached both after a successful replace and after an unsuccessful response, when
                // the earlier data decides visibility.
                recommendLayout.setVisibility(recommendLessons.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds the grade parameter for type 204. The default is a comma list chosen by the stored
     * student's period: "P3" gives "K10,K11,K12" and anything else gives "K7,K8,K9". A grade
     * filter of a known name replaces it with one code, so "八年级" gives "K8", while "全部" or an
     * unknown name keeps the default.
     */
    private String getGradeCode() {
        String eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());

        String gradeCode = eduPeriod.equals("P3") ? "K10,K11,K12" : "K7,K8,K9";

        if (!TextUtils.isEmpty(grade) && !grade.equals("全部")) {
            // 替换成检索条件里的年级
            switch (grade) {
                case "七年级":
                    gradeCode = "K7";
                    break;
                case "八年级":
                    gradeCode = "K8";
                    break;
                case "九年级":
                    gradeCode = "K9";
                    break;
                case "高一":
                    gradeCode = "K10";
                    break;
                case "高二":
                    gradeCode = "K11";
                    break;
                case "高三":
                    gradeCode = "K12";
                    break;

                default:
                    break;
            }
        }
        return gradeCode;
    }

    /**
     * First step of the join chain. Only a successful response with if_kickout equal to 1 stops
     * the chain; a network failure or any other answer moves on to checkLessonAvailability.
     */
    private void checkKickOut(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lesson.getId());

        ServiceCreator.createBaseService(ClassroomApi.class).
                checkKickOut(params).enqueue(new Callback<LessonKickOutBean>() {
            @Override
            public void onFailure(Call<LessonKickOutBean> call, Throwable throwable) {
                // A failed check does not block joining; the chain simply continues.
                checkLessonAvailability(lesson);
            }

            @Override
            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                if (!response.isSuccessful() || response.body() == null ||
                        response.body().getIf_kickout() != 1) {
                    checkLessonAvailability(lesson);
                    return;
                }
                dismissLoadingDialog();
                MessageUtils.showToast(R.string.join_live_kickoff);
            }
        });
    }

    /**
     * Second step: asks for unscored lessons in the current mode's area. If any exist, the user is
     * sent to evaluate the first one instead of joining; otherwise checkMemberLimit runs.
     */
    private void checkLessonAvailability(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();

        // The preference defaults to true, which selects the fixed area value; false selects the
        // school id.
        if (!AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        } else {
            params.put("suitable_area", "bjdts");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).
                getUnscoredLessons(params).enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                dismissLoadingDialog();
                MessageUtils.showToast(R.string.get_data_fail);
            }

            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                // Any failed or incomplete response ends the chain here with a toast, after
                // dismissing the dialog.
                if (!response.isSuccessful() || response.body() == null ||
                        response.body().getCode() != 0 || response.body().getLessons() == null) {
                    dismissLoadingDialog();
                    MessageUtils.showToast(R.string.get_data_fail);
                    return;
                }

                List<LessonInfo> all = response.body().getLessons();
                if (all != null && !all.isEmpty()) {
                    dismissLoadingDialog();
                    Evaluate2Activity.startLessonEvaluate(getActivity(), all.get(0));
                } else {
                    checkMemberLimit(lesson);
                }
            }
        });
    }

    /**
     * Last step: the dialog is dismissed as soon as any response arrives. A course_type of 1 plays
     * a video with no capacity check; other lessons are checked against the member limit and then
     * open the live screen.
     */
    private void checkMemberLimit(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lesson.getId());

        ServiceCreator.createBaseService(ClassroomApi.class).
                getLessonMemberCount(params).enqueue(new Callback<LessonMemberCountBean>() {
            @Override
            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                dismissLoadingDialog();
                MessageUtils.showToast(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                dismissLoadingDialog();
                if (!response.isSuccessful() || response.body() == null) {
                    MessageUtils.showToast(R.string.connect_error);
                    return;
                }

                if (lesson.getCourse_type() == 1) {
                    playLessonVideo(lesson);
                } else {
                    LessonMemberCountBean memberBean = response.body();
                    int max = memberBean.getMax_lesson_supported();
                    // A per-lesson limit of 0 falls back to the general limit. With lesson limit
                    // 0, general limit 50 and 50 members, the lesson counts as full and the toast
                    // is shown.
                    if (max == 0) {
                        max = memberBean.getMax_supported();
                    }
                    if (memberBean.getMember_count() >= max) {
                        MessageUtils.showToast(R.string.course_member_max);
                        return;
                    }
                    startLiveActivity(lesson);
                }
            }
        });
    }

    /**
     * The live screen receives the lesson as a Serializable under the key "lesson".
     */
    private void startLiveActivity(LessonInfo lesson) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        LiveActivity.start(getContext(), bundle);
    }

    /**
     * Needs a video URL; without one, a toast is shown and no player opens.
     */
    private void playLessonVideo(LessonInfo lesson) {
        if (TextUtils.isEmpty(lesson.getLessonvedio_url())) {
            MessageUtils.showToast("未获取到课程信息");
            return;
        }
        LiveVideoPlayer2Activity.start(getActivity(), lesson);
    }

    /**
     * Checks whichever list the current type displays and sets dataLoaded on every call, so any
     * handled response, empty or not, counts as a finished load.
     */
    private void updateEmptyState() {
        if (loadingView == null) {
            return;
        }
        if (courseType == 204 || courseType == 205) {
            if (notStartLessons == null || notStartLessons.isEmpty()) {
                loadingView.showState(2, R.string.no_data_tip);
            } else {
                loadingView.hideLoading();
            }
        } else {
            if (lessons == null || lessons.isEmpty()) {
                loadingView.showState(2, R.string.no_data_tip);
            } else {
                loadingView.hideLoading();
            }
        }
        dataLoaded = true;
    }

    /**
     * Stops the spinner that matches the request kind. The loaders run only after loadData has
     * checked that recyclerView is not null.
     */
    private void finishLoading(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    /**
     * Shared response handler for types 200, 206, 201 and 207: a refresh replaces the list and a
     * load-more appends to it, while a nonzero code shows the server message and keeps the list.
     */
    private void handleLessonList(LessonListBean data, boolean isLoadMore) {
        finishLoading(isLoadMore);

        if (data == null) {
            return;
        }

        if (data.getCode() == 0) {
            if (!isLoadMore) {
                lessons.clear();
            }

            if (data.getLesson_list() != null) {
                lessons.addAll(data.getLesson_list());
            }
            lessonAdapter.notifyDataSetChanged();
        } else {
            MessageUtils.showToast(data.getError_msg());
        }
        updateEmptyState();
    }

    /**
     * Maps a known grade name to one code and returns "" for "全部" or anything else, so callers
     * leave out the grade parameter; unlike getGradeCode it has no period-based default.
     */
    private String getGradeParam() {
        if (!TextUtils.isEmpty(grade) && !grade.equals("全部")) {
            switch (grade) {
                case "七年级":
                    return "K7";
                case "八年级":
                    return "K8";
                case "九年级":
                    return "K9";
                case "高一":
                    return "K10";
                case "高二":
                    return "K11";
                case "高三":
                    return "K12";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Shows the network error state, whose failure click handler set in initView retries the load.
     */
    private void showNetworkError() {
        if (loadingView == null) {
            return;
        }
        loadingView.showState(1, R.string.no_network_tip);
    }

    /**
     * Dismisses the dialog but keeps the field, so the same dialog can be shown again on the next
     * row click.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog14 != null) {
            loadingDialog14.dismiss();
        }
    }

}
