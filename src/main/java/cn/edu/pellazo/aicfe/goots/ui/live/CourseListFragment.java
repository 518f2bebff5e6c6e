/*
 * Shows one paged list of lessons; an integer list type read from the arguments picks the adapter,
 * the visible toolbar, the sort choices, the request that fills the list and what a row tap does.
 * initView builds the views, and loadByListType sends each refresh or load-more to one loader.
 * Each loader's Retrofit callback fills lessonList or notStartList, notifies the matching adapter
 * and calls updateEmptyView. Paging state is shared across calls: offset for limit/offset
 * requests, page for the page-numbered request, or a cursor taken from the last loaded item.
 * Tapping an ongoing lesson starts a chain of requests (kick-out check, then unscored lessons,
 * then member count) that ends by entering the live room, playing a video or opening an
 * evaluation.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.CourseListAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.NotStartLessonAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SearchFilterAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsTeacherBrief;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.coach.LiveActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ItemClickListener so the adapters can report row taps, and
 * XRecyclerView.LoadingListener so the list can report pull-to-refresh (onRefresh) and
 * scroll-to-end (onLoadMore).
 */
public class CourseListFragment extends BaseFragment implements ItemClickListener, XRecyclerView.LoadingListener {
    /**
     * Backing rows for CourseListAdapter. A fresh load clears it and a load-more appends to it.
     * onItemClick indexes into it by adapter position, so it must stay in step with what the
     * adapter shows.
     */
    private List<LessonInfo> lessonList = new ArrayList<>();
    /**
     * Holds only the latest page of collected lessons for type 209. Each response clears it. Their
     * details are then fetched one by one and copied into lessonList.
     */
    private List<GootsLessonInfo> gootsLessonList = new ArrayList<>();
    /**
     * Backing rows for NotStartLessonAdapter. It is also handed to CourseListAdapter for types
     * 200–203, so those lists can show these rows when the apply toggle sends them to
     * loadNotStartLessons.
     */
    private List<GootsNotStartLessonBean> notStartList = new ArrayList<>();
    /**
     * Rows of the horizontal header list added for types 204 and 210. updateEmptyView counts it,
     * so a filled header alone keeps the content visible.
     */
    private List<GootsNotStartLessonBean> recommendList = new ArrayList<>();
    private CourseListAdapter lessonAdapter;
    private NotStartLessonAdapter notStartAdapter;
    private RecommendAdapter recommendAdapter;
    private XRecyclerView recyclerView;
    private RecyclerView recommendRecycler;
    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchClearView;
    private LinearLayout filterLayout;
    private TextView sortText;
    private TextView filterText;
    private TextView excellentText;
    private TextView applyText;
    private PopupWindow filterPopup;
    private PopupWindow sortPopup;
    /**
     * An empty keyword means no "keyword" parameter is sent. It is set from the search screen
     * result or through applyFilter, and clearSearch empties it.
     */
    private String keyword = "";
    /**
     * Read only by loadMyCourseLessons (type 216) as its lesson_status parameter.
     * setLessonStatusFilter sets it.
     */
    private String lessonStatus = "";
    /**
     * Next page number for loadLessonMapPage. A fresh load resets it to 1, and each successful
     * response sets it to the server's page plus one.
     */
    private int page = 1;
    private LoadingView loadingView;
    private PromptDialog loadingDialog;
    /**
     * Number of detail requests from loadLessonBaseInfos that are still outstanding. Each callback
     * decrements it, and the list is rebuilt only when it reaches zero.
     */
    private int pendingCount;
    /**
     * updateEmptyView sets this to true after any result. setUserVisibleHint and initView check it
     * so the list loads only once per filter state. applyFilter clears it so the next visibility
     * change reloads.
     */
    private boolean dataLoaded = false; // 数据是否已加载
    /**
     * initData replaces this with 20 on tablets and 10 on other devices. It is the limit for
     * offset-based requests and the step that offset advances by.
     */
    private int pageSize = 10;
    /**
     * Offset used by the limit/offset loaders. For example, with a total of 25 and pageSize 10:
     * the first page sets it to 10 and the second to 20. The third page brings the list to 25,
     * which triggers setNoMore, and offset moves on to 30.
     */
    private int offset = 0; // 分页偏移值
    /**
     * Default when no "type" argument is given. The sort popup can overwrite it at runtime, which
     * switches both the loader and its request parameters.
     */
    private int listType = 200;
    /**
     * Filled only from a non-empty "teacher_id" argument. Type 212 needs it, and type 213 sends it
     * as a parameter.
     */
    private String teacherId;
    /**
     * The pending* fields hold the choices tapped in the filter popup. The confirm button copies
     * them into the matching selected* fields, which are the values the loaders read. "全部" (all)
     * in a selected* field means no filter is sent.
     */
    private String pendingSubject;
    private String selectedSubject = "全部";
    private String pendingGrade;
    private String selectedGrade = "全部";
    private String pendingArea;
    private String selectedArea = "全部";

    /**
     * Posts delayed messages 1001 and 1002. These end a throttled refresh or load-more without
     * sending a request.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * Time of the last refresh request, compared with MyApplication.maxRetryDelayMs in onRefresh.
     */
    private long lastRefreshTime = 0;
    /**
     * Time of the last load-more request, compared with MyApplication.refreshIntervalMs in
     * onLoadMore. A refresh sets it back to 0.
     */
    private long lastLoadMoreTime = 0;
    /**
     * Lesson state of the last tapped type-216 row. loadGuideTeacher reads it to choose between
     * the live entry chain and replay.
     */
    private String currentLessonState = "";

    /**
     * Stores the list type under "type", which initData reads back.
     */
    public static CourseListFragment newInstance(int type) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance, but also stores "teacher_id" for the teacher-scoped types 212 and 213.
     */
    public static CourseListFragment newInstanceForTeacher(int type, String teacherId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("teacher_id", teacherId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initView picks the adapter and toolbar from the listType read here. If there are no
     * arguments, the default 200 stays.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置pageSize
        pageSize = DeviceUtils.isTablet(context) ? 20 : 10;

        try {
            if (getArguments() != null) {
                listType = getArguments().getInt("type");
                // An empty id leaves teacherId null. loadTeacherLessons then stops early with an
                // error toast.
                if (!TextUtils.isEmpty(getArguments().getString("teacher_id"))){
                    teacherId  = getArguments().getString("teacher_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands subject, keyword, grade and area to applyFilter. Any null value keeps the current
     * selection.
     */
    public void applyFilterWithArea(String subject, String keyword, boolean isBJ, String grade, String area) {
        applyFilter(subject, keyword, grade, area);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Wires up the loading view, the list and the toolbar. The adapter choice here decides which
     * of lessonAdapter and notStartAdapter exists; the other stays null.
     */
    @Override
    public void initView() {
        loadingView = rootView.findViewById(R.id.loading_view);
        // 设置加载失败时的重试点击监听器
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(); // 重试时刷新数据
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        // Only dismissed in this class, at each end point of the lesson-entry request chain and in
        // onDestroy.
        loadingDialog = new PromptDialog(getActivity());

        // 配置RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both pull-to-refresh and load-more call back into this fragment through
        // setLoadingListener.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        // 设置适配器
        if (listType == 204 || listType == 210
                || listType == 205 || listType == 211
                || listType == 213 || listType == 216) {
            notStartAdapter = new NotStartLessonAdapter(getActivity(), this, notStartList, listType);
            recyclerView.setAdapter(notStartAdapter);
            // The recommendation header exists only for types 204 and 210, so recommendRecycler
            // and recommendAdapter stay null for the others.
            if (listType == 204 || listType == 210) {
                addRecommendHeader();
            }
        } else if(listType == 200 ||
                listType == 201 ||
                listType == 202 ||
                listType == 203
        ){
            // Types 200–203 give the adapter both lists. setNotStartMode later switches which one
            // it renders, depending on whether the apply toggle routed the load to not-start
            // lessons.
            lessonAdapter = new CourseListAdapter(getActivity(), this, lessonList, notStartList);
            recyclerView.setAdapter(lessonAdapter);
            lessonAdapter.setListType(listType);
        }else {
            // All other types get an adapter over lessonList only.
            lessonAdapter = new CourseListAdapter(getActivity(), this, lessonList);
            recyclerView.setAdapter(lessonAdapter);
            lessonAdapter.setListType(listType);
        }

        // 初始化工具栏
        searchLayout = rootView.findViewById(R.id.rl_search);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchClearView = rootView.findViewById(R.id.search_del_img);
        filterLayout = rootView.findViewById(R.id.ll_filter);
        sortText = rootView.findViewById(R.id.tv_sort);
        filterText = rootView.findViewById(R.id.tv_filter);
        excellentText = rootView.findViewById(R.id.tv_excellent);
        applyText = rootView.findViewById(R.id.tv_apply);

        // 设置工具栏点击监听器
        searchLayout.setOnClickListener(toolbarClickListener);
        searchClearView.setOnClickListener(toolbarClickListener);
        sortText.setOnClickListener(toolbarClickListener);
        filterText.setOnClickListener(toolbarClickListener);
        excellentText.setOnClickListener(toolbarClickListener);
        applyText.setOnClickListener(toolbarClickListener);

        // 根据列表类型显示/隐藏工具栏
        switch (listType) {
            case 200:
            case 206:
                // 正在上课不显示工具栏
                searchLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                sortText.setVisibility(View.GONE);
                filterText.setVisibility(View.GONE);
                excellentText.setVisibility(View.GONE);
                applyText.setVisibility(View.GONE);
                break;
            case 201:
            case 202:
            case 203:
            case 207:
                // 已下课列表显示工具栏
                searchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                sortText.setVisibility(View.VISIBLE);
                filterText.setVisibility(View.VISIBLE);
                excellentText.setVisibility(View.VISIBLE);
                applyText.setVisibility(View.VISIBLE);
                break;
            case 204:
            case 205:
            case 210:
            case 211:
                searchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                sortText.setVisibility(View.VISIBLE);
                filterText.setVisibility(View.VISIBLE);
                excellentText.setVisibility(View.GONE);
                applyText.setVisibility(View.VISIBLE);
                break;
            case 209:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
                searchLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                break;
        }

        // Loads now only if the page is visible and has not loaded yet. Otherwise
        // setUserVisibleHint triggers the first load later.
        if (getUserVisibleHint() && !dataLoaded) {
            loadByListType(false);
        }
    }

    /**
     * Shared click handler for the toolbar. The excellent and apply toggles flip their selected
     * state and reload from the first page. Loaders read that selected state directly as the
     * high_quality and applied-status filters.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_search:
                    // Request code 2 is the one onActivityResult checks to read the returned
                    // keyword.
                    SearchActivity.startForResult(getActivity(),2);
                    break;
                case R.id.search_del_img:
                    clearSearch();
                    break;
                case R.id.tv_sort:
                    onSortClick(v);
                    break;
                case R.id.tv_filter:
                    onFilterClick(v);
                    break;
                case R.id.tv_excellent:
                    // The view's selected flag is the only place this filter is stored, so the
                    // toggle and the request cannot disagree.
                    excellentText.setSelected(!excellentText.isSelected());
                    loadByListType(false);
                    break;
                case R.id.tv_apply:
                    applyText.setSelected(!applyText.isSelected());
                    loadByListType(false);
                    break;
            }
        }
    };

    /**
     * Builds the filter popup on first use and ignores taps while it is already showing. The tab
     * highlight is cleared again by the popup's dismiss listener.
     */
    private void onFilterClick(View v) {
        initFilterPopup();
        if (filterPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup((Activity) context, filterPopup, filterLayout, 0, 0);
        filterText.setSelected(true);
    }

    /**
     * Same lazy-build and already-showing guard as onFilterClick, anchored under the same filter
     * row.
     */
    private void onSortClick(View v) {
        initSortPopup();
        if (sortPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup((Activity) context, sortPopup, filterLayout, 0, 0);
        sortText.setSelected(true);
    }

    /**
     * Wraps each option string in a SearchFilterItem and checks only index 0. For the grade arrays
     * that is "全部", so "all" starts selected. An empty input gives an empty list.
     */
    public List<SearchFilterItem> filterItems(List<String> mDatas) {
        List<SearchFilterItem> items = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            SearchFilterItem item = new SearchFilterItem();
            item.setItem(mDatas.get(i));
            item.setChecked(i == 0);
            items.add(item);
        }
        return items;
    }

    /**
     * Built once and reused, so selections shown in the popup persist between openings. Each
     * option grid only records a pending choice; nothing is applied until confirm.
     */
    private void initFilterPopup() {
        if (filterPopup != null) {
            return;
        }
        filterPopup = new PopupWindow(getActivity());
        View v = View.inflate(getActivity(), R.layout.pop_layout_live_filter, null);
        filterPopup.setContentView(v);

        TextView cancelView = v.findViewById(R.id.tv_cancel);
        TextView confirmView = v.findViewById(R.id.tv_confim);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Tapping the dimmed root or cancel closes without applying. Pending values
                    // are not cleared, so they are applied together with the next confirm.
                    case R.id.pop_root:
                    case R.id.tv_cancel:
                        filterPopup.dismiss();
                        break;
                    // Confirm copies pending choices into the selected fields and reloads from the
                    // first page with the new filters.
                    case R.id.tv_confim:
                        filterPopup.dismiss();
                        if (!TextUtils.equals(pendingSubject, selectedSubject)) {
                            selectedSubject = pendingSubject;
                        }
                        if (!TextUtils.equals(pendingGrade, selectedGrade)) {
                            selectedGrade = pendingGrade;
                        }
                        if (!TextUtils.equals(pendingArea, selectedArea)) {
                            selectedArea = pendingArea;
                        }
                        // 重新加载数据
                        loadByListType(false);
                        break;
                }
            }
        };
        v.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        RecyclerView rvSubject = v.findViewById(R.id.rv_subject);
        // Four options per row, with nested scrolling turned off so the grid scrolls together with
        // the popup content.
        rvSubject.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        rvSubject.setNestedScrollingEnabled(false);
        // Subject options come from ResourceUtils, which is given a key and a fallback array
        // resource.
        SearchFilterAdapter subjectAdapter = new SearchFilterAdapter(context, filterItems(Arrays.asList(ResourceUtils.getStringArray(context, "course_hss", R.array.screen_subject))), false);
        subjectAdapter.setFilterListener(new SearchFilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(View v, int pos, String data) {
                // Re-tapping the option that is already applied records nothing, so the pending
                // value keeps its earlier choice.
                if (TextUtils.equals(selectedSubject, data)) {
                    return;
                }
                pendingSubject = data;
            }
        });
        rvSubject.setAdapter(subjectAdapter);

        TextView gradeLabel = v.findViewById(R.id.tv_grade);

        RecyclerView rvGrade = v.findViewById(R.id.rv_grade);
        rvGrade.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        rvGrade.setNestedScrollingEnabled(false);
        // Grade options depend on the stored education period; see getGradeOptions.
        SearchFilterAdapter gradeAdapter = new SearchFilterAdapter(context, filterItems(Arrays.asList(getGradeOptions())), false);
        gradeAdapter.setFilterListener(new SearchFilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(View v, int pos, String data) {
                if (TextUtils.equals(selectedGrade, data)) {
                    return;
                }
                pendingGrade = data;
            }
        });
        rvGrade.setAdapter(gradeAdapter);

        TextView areaLabel = v.findViewById(R.id.tv_area);

        RecyclerView rvArea = v.findViewById(R.id.rv_area);
        rvArea.setLayoutManager(new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false));
        rvArea.setNestedScrollingEnabled(false);
        // Area options come from ResourceUtils with the area key and a fallback array resource.
        SearchFilterAdapter areaAdapter = new SearchFilterAdapter(context, filterItems(Arrays.asList(ResourceUtils.getStringArray(context, ResourceUtils.AREA_ARRAY_KEY, R.array.area))), false);
        areaAdapter.setFilterListener(new SearchFilterAdapter.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(View v, int pos, String data) {
                if (TextUtils.equals(selectedArea, data)) {
                    return;
                }
                pendingArea = data;
            }
        });
        rvArea.setAdapter(areaAdapter);

        // 根据列表类型设置筛选项的显示
        if (listType == 200 || listType == 206) {
            gradeLabel.setVisibility(View.VISIBLE);
            rvGrade.setVisibility(View.VISIBLE);
            areaLabel.setVisibility(View.GONE);
            rvArea.setVisibility(View.GONE);
        } else {
            gradeLabel.setVisibility(View.VISIBLE);
            rvGrade.setVisibility(View.VISIBLE);
            areaLabel.setVisibility(View.GONE);
            rvArea.setVisibility(View.GONE);
        }

        // A translucent background with outside-touch and focus lets a tap outside, or the back
        // key, dismiss the full-screen popup.
        filterPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Clears the filter tab highlight however the popup closes.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterText.setSelected(false);
            }
        });
    }

    /**
     * Each sort entry carries a list type. Choosing one replaces listType, so sorting works by
     * switching to a type whose loader sends a different sort. Types other than 201–204 and 210
     * get an empty list.
     */
    private List<SortEntity> buildSortOptions() {
        List<SortEntity> sortList = new ArrayList<>();
        switch (listType) {
            case 201:
            case 202:
            case 203:
                sortList.add(new SortEntity("最新", "new", 201, true));
                sortList.add(new SortEntity("最热", "members", 202));
                sortList.add(new SortEntity("评分最高", "score", 203));
                break;
            case 204:
            case 210:
                sortList.add(new SortEntity("最新", "new", 204, true));
                sortList.add(new SortEntity("最热", "count", 210));
                break;
            default:
                break;
        }
        return sortList;
    }

    /**
     * Builds the sort popup once. Its option list is fixed from the listType at build time, even
     * though a later choice changes listType.
     */
    private void initSortPopup() {
        if (sortPopup != null) {
            return;
        }
        sortPopup = new PopupWindow(getActivity());
        View v = View.inflate(getActivity(), R.layout.pop_layout_live_sort, null);
        sortPopup.setContentView(v);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });

        // For example, on type 201 choosing "最热" sets listType to 202. loadByListType then calls
        // loadLessonMapPage, which sends sort=members.
        recyclerView.setAdapter(new SortAdapter(getActivity(), buildSortOptions(), new SortAdapter.SortItemListener() {
            @Override
            public void onItemSelected(int pos, SortEntity sortItem) {
                // Entries without a name and re-choosing the current type change nothing. The
                // popup still closes.
                if (sortItem != null && !TextUtils.isEmpty(sortItem.getName())) {
                    if (sortItem.getType() != listType) {
                        listType = sortItem.getType();
                        sortText.setText(sortItem.getName());
                        loadByListType(false);
                    }
                }
                sortPopup.dismiss();
            }
        }));

        sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortText.setSelected(false);
            }
        });
    }

    /**
     * Central dispatch used by refresh, load-more, filters and the toggles. Types with no case
     * here, such as 208 and 211, only record the request time and send nothing.
     */
    private void loadByListType(boolean isLoadingMore) {

        // Before initView has run there is no list to fill, so the call is ignored.
        if (recyclerView == null) {
            return;
        }

        if (!isLoadingMore) {
            // A fresh load resets the list's load-more state so that a "no more" from the previous
            // query does not block paging of the new one.
            recyclerView.reset();
        }
        // Timestamps are recorded before the request, so the throttles in onRefresh and onLoadMore
        // measure from when a load started.
        recordRequestTime(isLoadingMore);
        switch (listType) {
            case 200:
            case 206:
                loadOngoingLessons(isLoadingMore);
                break;
            case 201:
            case 207:
                loadLessonList(isLoadingMore);
                break;
            case 202:
            case 203:
                loadLessonMapPage(isLoadingMore);
                break;
            case 204:
            case 210:
            case 213:
                loadNotStartLessons(isLoadingMore);
                break;
            case 205:
                loadTodayLessons(isLoadingMore);
                break;
            case 209:
                loadGootsLessons(isLoadingMore);
                break;
            case 214:
            case 215:
                loadLessonsByLearnType(isLoadingMore);
                break;
            case 212:
                loadTeacherLessons(isLoadingMore);
                break;
            case 216:
                loadMyCourseLessons(isLoadingMore);
                break;
        }
    }

    /**
     * Type 209: fetches one offset page of collected lessons, then requests the full details of
     * each through loadLessonBaseInfos. The list is rebuilt once every detail callback has
     * returned.
     */
    private void loadGootsLessons(final boolean isLoadMore) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(selectedSubject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);

        ServiceCreator.createTokenService(GootsApi.class).getCollectedLessons(params)
                .enqueue(
                        new Callback<GootsLessonResult>() {
                            @Override
                            public void onFailure(Call<GootsLessonResult> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                showNetworkError();
                            }

                            @Override
                            public void onResponse(Call<GootsLessonResult> call, Response<GootsLessonResult> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful() && response.body() != null) {
                                    GootsLessonResult result = response.body();
                                    // Only the newest page is kept here; lessonList accumulates
                                    // across pages.
                                    gootsLessonList.clear();
                                    if (!isLoadMore) {
                                        lessonList.clear();
                                        lessonAdapter.notifyDataSetChanged();
                                    }

                                    gootsLessonList.addAll(result.getItems());
                                    // One detail request will be sent per item, so the counter
                                    // starts at the number of items returned.
                                    pendingCount = gootsLessonList.size();
                                    // 首次加载没有数据时显示无数据提示
                                    if (isLoadMore || gootsLessonList.size() > 0) {
                                        loadingView.showContent();
                                        // 处理 GootsLessonInfo 数据，提取 LessonInfo
                                        loadLessonBaseInfos();
                                        // Advances by pageSize whatever the item count. For
                                        // example, offset 10 with pageSize 10 becomes 20.
                                        offset += pageSize;
                                    } else {
                                        loadingView.showStatus(2,
                                                R.string.no_data_tip);
                                    }

                                }
                                // Runs before the detail requests return.
                                // showCollectedLessonsIfDone calls it again once they have.
                                updateEmptyView();
                            }
                        });
    }

    /**
     * Serves types 204, 210 and 213 directly. Types 200–203 and 207 also come here when the apply
     * toggle is on. It builds the full limit/offset query from the filters, toggles and list type.
     */
    private void loadNotStartLessons(boolean isLoadMore) {
        // A fresh load starts again from offset 0. The callback treats offset 0 as "first page"
        // and clears the list.
        if (!isLoadMore) {
            offset = 0;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedSubject) && !selectedSubject.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(selectedSubject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (listType == 204 || listType == 210 || listType == 213) {
            // Types 204, 210 and 213 are limited to lessons from today's date onward, in
            // yyyy-MM-dd form.
            String currentDate = DateTimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            params.put("start_date", currentDate);
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        // An explicit grade selection wins. With "全部", types 204 and 210 still send the default
        // grade codes for the student's period, and other types send no grade.
        if (!TextUtils.isEmpty(getSelectedGradeCode())) {
            params.put("grade", getSelectedGradeCode());
        } else {
            if (listType == 204 || listType == 210) {
                params.put("grade", getDefaultGradeCodes());
            }
        }
        // The area is sent only when its name maps to a code in CodeDBManager.
        if (!TextUtils.isEmpty(selectedArea) && !TextUtils.equals(selectedArea, "全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(selectedArea))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(selectedArea));
        }
        // The apply toggle limits the results to lessons with the APPLYED status.
        if (applyText.isSelected()) {
            params.put("status", GootsNotStartLessonBean.APPLYED);
        }
        // An empty string is still sent for types that getLessonStatusParam does not map, such as
        // 207.
        String lessonStatus = getLessonStatusParam();
        params.put("lesson_status", lessonStatus);
        if (excellentText.isSelected()) {
            params.put("high_quality", "1");
        }
        params.put("suitable_area", "bjdts");

        // Types 210 and 202 sort by count and 203 by score. Other types send no sort key.
        if (listType == 210 || listType == 202) {
            params.put("sort", "count");
        } else if (listType == 203) {
            params.put("sort", "score");
        }
        if (listType == 213) {
            params.put("teacher_id", teacherId);
        }

        ServiceCreator.createBearerService(LessonApi.class).getLessonStudents(params)
                .enqueue(
                        new Callback<GootsNotStartLessonResult>() {
                            @Override
                            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);

                                updateEmptyView();
                            }

                            @Override
                            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful()) {
                                    GootsNotStartLessonResult result = response.body();
                                    if (result == null) {
                                        showNetworkError();
                                        return;
                                    }
                                    // The not-start types fill notStartList through
                                    // notStartAdapter. The routed types 200–203 and 207 go to
                                    // handleNotStartResult, because only lessonAdapter exists for
                                    // them.
                                    if (listType == 204 || listType == 210 || listType == 213) {
                                        // An offset of 0 marks the first page, so the old rows are
                                        // dropped before the new ones are added.
                                        if (offset == 0) {
                                            notStartList.clear();
                                            notStartAdapter.notifyDataSetChanged();
                                        }
                                        if (result.getItems() != null) {
                                            notStartList.addAll(result.getItems());
                                            notStartAdapter.notifyDataSetChanged();

                                            // Offset only moves while it is below the total. The
                                            // no-more check compares the accumulated row count
                                            // with the total.
                                            if (offset < result.getTotal()) {
                                                // 偏移量增加
                                                offset += pageSize;
                                            }
                                            if (notStartList.size() >= result.getTotal()) {
                                                if (recyclerView != null) {
                                                    recyclerView.setNoMore(true);
                                                }
                                            }

                                        }
                                    } else {
                                        handleNotStartResult(response.body(), isLoadMore);
                                    }
                                }
                                updateEmptyView();

                            }
                        });
    }

    /**
     * Adds not-start rows to lessonAdapter and switches it to not-start mode, so types 200–203
     * render notStartList while the apply toggle is on. Paging follows the same offset/total rules
     * as loadNotStartLessons.
     */
    private void handleNotStartResult(GootsNotStartLessonResult result, boolean isLoadMore) {
        finishLoading(isLoadMore);
        if (offset == 0) {
            notStartList.clear();
            lessonAdapter.notifyDataSetChanged();
        }
        if (result == null) {
            updateEmptyView();
            return;
        }
        if (result.getItems() != null) {
            notStartList.addAll(result.getItems());
            lessonAdapter.setNotStartMode(true);
            lessonAdapter.notifyDataSetChanged();

            if (offset < result.getTotal()) {
                // 偏移量增加
                offset += pageSize;
            }
            if (notStartList.size() >= result.getTotal()) {
                if (recyclerView != null) {
                    recyclerView.setNoMore(true);
                }
            }
        }
    }

    /**
     * Default grade codes for the student's stored period: "P3" gives the three senior codes, and
     * any other period the three junior codes. A specific selectedGrade narrows this to one code;
     * for example "八年级" gives "K8".
     */
    private String getDefaultGradeCodes() {
        // 默认学生的gradeCodes
        String defaultGradeCodes = "K7,K8,K9";
        String period = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        if (period.equals("P3")) {
            defaultGradeCodes = "K10,K11,K12";
        }
        if (!TextUtils.isEmpty(selectedGrade) && !selectedGrade.equals("全部")) {
            switch (selectedGrade) {
                case "高一":
                    defaultGradeCodes = "K10";
                    break;
                case "高二":
                    defaultGradeCodes = "K11";
                    break;
                case "高三":
                    defaultGradeCodes = "K12";
                    break;
                case "七年级":
                    defaultGradeCodes = "K7";
                    break;
                case "八年级":
                    defaultGradeCodes = "K8";
                    break;
                case "九年级":
                    defaultGradeCodes = "K9";
                    break;
            }

        }

        return defaultGradeCodes;
    }

    /**
     * The grade list offered in the filter popup follows the same period check, so students only
     * see grades of their own stage. The first entry is "全部".
     */
    private String[] getGradeOptions() {
        String[] juniorGrades = new String[]{"全部", "七年级", "八年级", "九年级"};
        String[] seniorGrades = new String[]{"全部", "高一", "高二", "高三"};
        String period = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        if (period.equals("P3")) {
            return seniorGrades;
        } else {
            return juniorGrades;
        }
    }

    /**
     * Maps a selected grade name to one code. "全部", an empty value or an unknown name gives "",
     * which callers treat as "send no grade".
     */
    private String getSelectedGradeCode() {
        if (!TextUtils.isEmpty(selectedGrade) && !selectedGrade.equals("全部")) {
            switch (selectedGrade) {
                case "高一":
                    return "K10";
                case "高三":
                    return "K12";
                case "高二":
                    return "K11";
                case "七年级":
                    return "K7";
                case "九年级":
                    return "K9";
                case "八年级":
                    return "K8";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Stops the spinner that matches the request kind: the load-more footer or the pull-to-refresh
     * header.
     */
    private void finishLoading(boolean isLoadMore) {
        if (isLoadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    /**
     * A refresh clears lastLoadMoreTime, so a load-more right after a refresh is not blocked by
     * the load-more throttle.
     */
    private void recordRequestTime(boolean isLoadMore) {
        if (isLoadMore) {
            lastLoadMoreTime = System.currentTimeMillis();
        } else {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0;
        }
    }

    /**
     * Before initView the loading view does not exist, so nothing is shown.
     */
    private void showNetworkError() {
        if (loadingView == null) {
            return;
        }
        loadingView.showStatus(1, R.string.no_network_tip);
    }

    /**
     * Picks the list that decides between content and the no-data tip. Types 204, 205, 210 and 216
     * check notStartList and then recommendList; 213 and the apply toggle check notStartList;
     * everything else checks lessonList. Marks the data as loaded either way.
     */
    private void updateEmptyView() {
        if (loadingView == null) {
            return;
        }
        if (listType != 204 && listType != 205 && listType != 210 && listType != 216) {
            if (listType == 213) {
                if (notStartList != null && !notStartList.isEmpty()) {
                    loadingView.showContent();
                } else {
                    loadingView.showStatus(2, R.string.no_data_tip);
                }
            } else if (applyText.isSelected()) {
                if (notStartList != null && !notStartList.isEmpty()) {
                    loadingView.showContent();
                } else {
                    loadingView.showStatus(2, R.string.no_data_tip);
                }
            } else {
                if (lessonList != null && !lessonList.isEmpty()) {
                    loadingView.showContent();
                } else {
                    loadingView.showStatus(2, R.string.no_data_tip);
                }
            }
        } else {
            if (notStartList != null && !notStartList.isEmpty()) {
                loadingView.showContent();
            } else if (recommendList != null && !recommendList.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showStatus(2, R.string.no_data_tip);
            }
        }
        dataLoaded = true;
    }

    /**
     * Types 200 and 206: loads ongoing lessons with cursor paging, then marks recommended ones
     * before showing them. With the apply toggle on, it loads not-start lessons instead.
     */
    private void loadOngoingLessons(boolean isLoadMore) {
        if (applyText.isSelected()) {
            loadNotStartLessons(isLoadMore);
            return;
        }
        String tag = "ongoing_lesson";
        // RequestThrottle drops a call it sees as a duplicate under this tag, so repeated taps do
        // not stack up requests.
        if (RequestThrottle.isDuplicateRequest(tag)) return;
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("subject", selectedSubject);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Load-more sends the id of the last loaded lesson as the cursor. A refresh sends none and
        // gets the first page.
        if (isLoadMore && lessonList != null && !lessonList.isEmpty()) {
            LessonInfo lessonInfo = lessonList.get(lessonList.size() - 1);
            params.put("lesson_id", "" + lessonInfo.getId());
        }
        if (!TextUtils.isEmpty(getSelectedGradeCode())) {
            params.put("grade", getSelectedGradeCode());
        }
        // Type 200 uses the fixed area value, and 206 uses the user's school id.
        if (listType == 200) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 206) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        ServiceCreator.createBaseService(ClassroomApi.class).getOngoingLessonList(params)
                .enqueue(
                        new Callback<LessonListBean>() {
                            @Override
                            public void onFailure(Call<LessonListBean> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                updateEmptyView();

                            }

                            @Override
                            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {

                                if (response.isSuccessful() && response.body() != null) {
                                    LessonListBean bean = response.body();
                                    if (bean.getLesson_list() != null && bean.getLesson_list().size() > 0) {
                                        // A non-empty page goes through the recommendation lookup
                                        // first. That lookup's callback ends loading and adds the
                                        // rows.
                                        markRecommendedLessons(bean.getLesson_list(), isLoadMore);
                                    } else {
                                        // An empty page on refresh clears the list. An empty
                                        // load-more only ends the footer spinner.
                                        finishLoading(isLoadMore);
                                        if (!isLoadMore) {
                                            lessonList.clear();
                                            lessonAdapter.notifyDataSetChanged();
                                        }
                                        lessonAdapter.setNotStartMode(false);
                                        lessonAdapter.notifyDataSetChanged();
                                        updateEmptyView();
                                    }
                                    // On tablets, a refresh immediately chains a load-more
                                    // request.
                                    if (!isLoadMore && DeviceUtils.isTablet(context)) {
                                        loadByListType(true);
                                    }
                                } else {
                                    finishLoading(isLoadMore);
                                    updateEmptyView();
                                }
                            }
                        });
    }

    /**
     * Joins the batch's lesson ids, for example "a1" and "b2" become "a1,b2". It asks which are
     * recommended, flags the matches, then appends the batch to lessonList. A failed lookup ends
     * loading without adding this batch.
     */
    private void markRecommendedLessons(List<LessonInfo> lessons, boolean isLoadMore) {
        if (lessons != null && lessons.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (LessonInfo info : lessons) {
                if (info != null && !TextUtils.isEmpty(info.getLesson_id())) {
                    builder.append(info.getLesson_id());
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                // 去掉末尾的逗号
                String ids = builder.toString().substring(0, builder.length() - 1);
                Map<String, String> params = new HashMap<>();
                params.put("ids", ids);
                ServiceCreator.createBearerService(LessonApi.class).getRecommendedLessonIds(params)
                        .enqueue(
                                new Callback<List<String>>() {
                                    @Override
                                    public void onFailure(Call<List<String>> call, Throwable t) {
                                        finishLoading(isLoadMore);
                                        updateEmptyView();
                                    }

                                    @Override
                                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                        finishLoading(isLoadMore);
                                        if (response.isSuccessful()) {
                                            List<String> recommendIds = response.body();
                                            if (recommendIds != null && recommendIds.size() > 0) {
                                                // Compares every returned id with every lesson in
                                                // the batch, so each matching lesson is flagged
                                                // wherever it appears.
                                                for (String recommendId : recommendIds) {
                                                    for (int i = 0; i < lessons.size(); i++) {
                                                        if (lessons.get(i) != null
                                                                && !TextUtils.isEmpty(lessons.get(i).getLesson_id())
                                                                && TextUtils.equals(lessons.get(i).getLesson_id(), recommendId)) {
                                                            lessons.get(i).setRecommend(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The clear happens only here, after the lookup, so the
                                        // old rows stay visible while the lookup is in flight.
                                        if (!isLoadMore) {
                                            lessonList.clear();
                                            lessonAdapter.notifyDataSetChanged();
                                        }
                                        lessonList.addAll(lessons);
                                        lessonAdapter.setNotStartMode(false);
                                        lessonAdapter.notifyDataSetChanged();
                                        updateEmptyView();
                                    }
                                });
            } else {
                finishLoading(isLoadMore);
                if (!isLoadMore) {
                    lessonList.clear();
                    lessonAdapter.notifyDataSetChanged();
                }
                lessonList.addAll(lessons);
                lessonAdapter.setNotStartMode(false);
                lessonAdapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Types 201 and 207: loads finished lessons using the last item's start time as the cursor.
     * With the apply toggle on, it loads not-start lessons instead.
     */
    private void loadLessonList(final boolean isLoadMore) {
        if(applyText.isSelected()){
            loadNotStartLessons(isLoadMore);
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("subject", selectedSubject);
        }
        if (!TextUtils.isEmpty(getSelectedGradeCode())) {
            params.put("grade", getSelectedGradeCode());
        }
        if (!TextUtils.isEmpty(selectedArea) && !TextUtils.equals(selectedArea, "全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(selectedArea))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(selectedArea));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessonList != null && !lessonList.isEmpty()) {
            LessonInfo lessonInfo = lessonList.get(lessonList.size() - 1);
            // Load-more pages on start_time, so the next page continues after the last loaded
            // lesson.
            params.put("start_time", lessonInfo.getStart_time());
        }
        if (listType == 201 || listType == 202 || listType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        if (excellentText.isSelected()) {
            params.put("high_quality", "1");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).getClosedLessonList(params)
                .enqueue(
                        new Callback<LessonListBean>() {
                            @Override
                            public void onFailure(Call<LessonListBean> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                updateEmptyView();

                            }

                            @Override
                            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful() && response.body() != null) {
                                    LessonListBean bean = response.body();
                                    // handleLessonList calls finishLoading and updateEmptyView
                                    // again. Both are repeatable, so the extra calls do not change
                                    // the result.
                                    handleLessonList(bean, isLoadMore);
                                }
                                updateEmptyView();
                            }
                        });
    }

    /**
     * Shared by the cursor-paged loaders. Code 0 replaces (on refresh) or extends (on load-more)
     * lessonList. Any other code shows the server's error message and keeps the rows. On tablets,
     * a refresh chains a load-more.
     */
    private void handleLessonList(LessonListBean bean, boolean isLoadMore) {
        finishLoading(isLoadMore);
        if (bean == null) {
            updateEmptyView();
            return;
        }
        if (bean.getCode() == 0) {
            if (!isLoadMore) {
                lessonList.clear();
            }
            if (bean.getLesson_list() != null) {
                lessonList.addAll(bean.getLesson_list());
            }
            lessonAdapter.setNotStartMode(false);
            lessonAdapter.notifyDataSetChanged();
        } else {
            MessageUtils.showToast(bean.getError_msg());
        }
        updateEmptyView();

        if (!isLoadMore && DeviceUtils.isTablet(context)) {
            loadByListType(true);
        }
    }

    /**
     * Types 202 and 203: page-numbered finished lessons, sorted by members or score. With the
     * apply toggle on, it loads not-start lessons instead.
     */
    private void loadLessonMapPage(final boolean isLoadMore) {
        if(applyText.isSelected()){
            loadNotStartLessons(isLoadMore);
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("subject", selectedSubject);
        }
        if (!TextUtils.isEmpty(getSelectedGradeCode())) {
            params.put("grade", getSelectedGradeCode());
        }
        if (!TextUtils.isEmpty(selectedArea) && !TextUtils.equals(selectedArea, "全部") && !TextUtils.isEmpty(CodeDBManager.getManager().getCodeByName(selectedArea))) {
            params.put("area_code", CodeDBManager.getManager().getCodeByName(selectedArea));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // A load-more sends the stored page. A refresh, or an empty list, restarts at page 1.
        if (isLoadMore && lessonList != null && !lessonList.isEmpty()) {
            params.put("page", "" + page);
        } else {
            page = 1;
            params.put("page", "" + page);
        }
        String sort = "";
        if (listType == 202) {
            sort = "members";
        } else if (listType == 203) {
            sort = "score";
        }
        params.put("sort", sort);
        if (listType == 201 || listType == 202 || listType == 203) {
            params.put("suitable_area", "bjdts");
        } else if (listType == 207) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        if (excellentText.isSelected()) {
            params.put("high_quality", "1");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).getClosedLessonListSorted(params)
                .enqueue(
                        new Callback<LessonMapBean>() {
                            @Override
                            public void onFailure(Call<LessonMapBean> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                updateEmptyView();
                            }

                            @Override
                            public void onResponse(Call<LessonMapBean> call, Response<LessonMapBean> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful() && response.body() != null) {
                                    LessonMapBean bean = response.body();
                                    if (response.body().getCode() == 0) {
                                        if (!isLoadMore) {
                                            lessonList.clear();
                                            lessonAdapter.notifyDataSetChanged();
                                        }
                                        if (bean.getLesson_map() != null && bean.getLesson_map().getLesson_list() != null) {
                                            // 页码增加
                                            page = bean.getLesson_map().getPage() + 1;
                                            lessonList.addAll(bean.getLesson_map().getLesson_list());
                                            lessonAdapter.setNotStartMode(false);
                                            lessonAdapter.notifyDataSetChanged();

                                        }
                                    } else {
                                        MessageUtils.showToast(bean.getError_msg());
                                    }

                                }
                                updateEmptyView();

                                if (!isLoadMore && DeviceUtils.isTablet(context)) {
                                    loadByListType(true);
                                }
                            }
                        });
    }

    /**
     * Adds a header with a horizontal list of recommendations above the main list. Tapping one
     * opens the not-start lesson screen for it.
     */
    private void addRecommendHeader() {
        View headView = LayoutInflater.from(context).inflate(R.layout.head_not_start_recommend, null, false);
        ViewGroup.LayoutParams headLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(headLayoutParams);

        LinearLayout recommendLayout = headView.findViewById(R.id.ll_recommend);
        recommendRecycler = headView.findViewById(R.id.rv_recommend);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recommendRecycler.setLayoutManager(linearLayoutManager);
        recommendAdapter = new RecommendAdapter(context, recommendList);
        recommendAdapter.setRecommendItemListener(new RecommendAdapter.RecommendItemListener() {
            @Override
            public void onItemClick(int pos) {
                CourseNotStartActivity.launch(getActivity(), recommendList.get(pos), true);
            }
        });
        recommendRecycler.setAdapter(recommendAdapter);

        recyclerView.addHeaderView(headView);
    }

    /**
     * Type 205: today's not-start lessons at the user's school, using the stored grade rather than
     * the filter's grade. Paging uses offset against the total, as in loadNotStartLessons.
     */
    private void loadTodayLessons(boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(selectedSubject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        String currentDate = DateTimeUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        params.put("start_date", currentDate);
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        // The grade comes from preferences, so the grade filter does not affect this type.
        params.put("grade", AppPreferences.getInstance().getGrade());
        params.put("lesson_status", "no_start");
        params.put("suitable_area", AppPreferences.getInstance().getSchoolId());

        ServiceCreator.createBearerService(LessonApi.class).getSchoolLessonStudents(params)
                .enqueue(
                        new Callback<GootsNotStartLessonResult>() {
                            @Override
                            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                showNetworkError();

                            }

                            @Override
                            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful()) {
                                    GootsNotStartLessonResult result = response.body();
                                    if (result == null) {
                                        showNetworkError();
                                        return;
                                    }
                                    if (offset == 0) {
                                        notStartList.clear();
                                        notStartAdapter.notifyDataSetChanged();
                                    }
                                    if (result.getItems() != null) {
                                        notStartList.addAll(result.getItems());
                                        notStartAdapter.notifyDataSetChanged();

                                        if (offset < result.getTotal()) {
                                            // 偏移量增加
                                            offset += pageSize;
                                        }
                                        if (notStartList.size() >= result.getTotal()) {
                                            if (recyclerView != null) {
                                                recyclerView.setNoMore(true);
                                            }
                                        }
                                    }
                                }
                                updateEmptyView();

                            }
                        });
    }

    /**
     * Types 214 and 215 differ only in learnType, 0 or 1. Load-more sends the last item's start
     * time and id as the cursor.
     */
    private void loadLessonsByLearnType(boolean isLoadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(selectedSubject) && !"全部".equals(selectedSubject)) {
            params.put("subject", selectedSubject);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessonList != null && !lessonList.isEmpty()) {
            LessonInfo lessonInfo = lessonList.get(lessonList.size() - 1);
            params.put("sort", lessonInfo.getStart_time());
            params.put("lesson_id", lessonInfo.getId() + "");
        }

        // The stored mode flag picks between the fixed area value and the user's school id.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            params.put("suitable_area", "bjdts");
        } else {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        if (listType == 214) {
            params.put("learnType", "0");
        } else if (listType == 215) {
            params.put("learnType", "1");
        }


        ServiceCreator.createBaseService(ClassroomApi.class).getUserLessonList(params)
                .enqueue(
                        new Callback<LessonListBean>() {
                            @Override
                            public void onFailure(Call<LessonListBean> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                updateEmptyView();
                            }

                            @Override
                            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful() && response.body() != null) {
                                    handleLessonList(response.body(), isLoadMore);
                                }
                                updateEmptyView();
                            }
                        });
    }

    /**
     * Type 212: lessons of one teacher, paged by the same start-time/id cursor. Without a teacher
     * id, it ends the spinner and shows an error instead of sending a request.
     */
    private void loadTeacherLessons(final boolean isLoadMore) {
        if (TextUtils.isEmpty(teacherId)) {
            MessageUtils.showToast("获取课程失败");
            if (isLoadMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.refreshComplete();
            }
            showNetworkError();
            return;
        }
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (isLoadMore && lessonList != null && !lessonList.isEmpty()) {
            LessonInfo lessonInfo = lessonList.get(lessonList.size() - 1);
            params.put("sort", lessonInfo.getStart_time());
            params.put("lesson_id", lessonInfo.getId() + "");
        }
        params.put("teacher_id", teacherId);
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            params.put("suitable_area", "bjdts");
        } else {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }

        if (listType == 212) {
            params.put("lessonStatus", "2");
        } else if (listType == 213) {
            params.put("lessonStatus", "0");
        }

        ServiceCreator.createBaseService(ClassroomApi.class).getUserLessonList(params)
                .enqueue(
                        new Callback<LessonListBean>() {
                            @Override
                            public void onFailure(Call<LessonListBean> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);
                                updateEmptyView();
                            }

                            @Override
                            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful() && response.body() != null) {
                                    handleLessonList(response.body(), isLoadMore);
                                }
                                updateEmptyView();
                            }
                        });
    }

    /**
     * Type 216: lessons the user has applied to, filtered by the lessonStatus set through
     * setLessonStatusFilter. Paging uses offset.
     */
    private void loadMyCourseLessons(boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedSubject) && !selectedSubject.equals("全部")) {
            params.put("course", CodeDBManager.getManager().getCodeByName(selectedSubject));
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("limit", "" + pageSize);
        params.put("offset", "" + offset);
        params.put("lesson_status", lessonStatus);

        ServiceCreator.createBearerService(LessonApi.class).getAppliedLessons(params)
                .enqueue(
                        new Callback<GootsNotStartLessonResult>() {
                            @Override
                            public void onFailure(Call<GootsNotStartLessonResult> call, Throwable t) {
                                MessageUtils.showToast("获取课程失败");
                                finishLoading(isLoadMore);

                                updateEmptyView();
                            }

                            @Override
                            public void onResponse(Call<GootsNotStartLessonResult> call, Response<GootsNotStartLessonResult> response) {
                                finishLoading(isLoadMore);
                                if (response.isSuccessful()) {
                                    GootsNotStartLessonResult result = response.body();
                                    if (result == null) {
                                        showNetworkError();
                                        return;
                                    }

                                    if (offset == 0) {
                                        notStartList.clear();
                                        notStartAdapter.notifyDataSetChanged();
                                    }
                                    if (result.getItems() != null) {
                                        notStartList.addAll(result.getItems());
                                        notStartAdapter.notifyDataSetChanged();

                                        if (offset < result.getTotal()) {
                                            // 偏移量增加
                                            offset += pageSize;
                                        }
                                        if (notStartList.size() >= result.getTotal()) {
                                            if (recyclerView != null) {
                                                recyclerView.setNoMore(true);
                                            }
                                        }
                                    }
                                    updateEmptyView();
                                }
                                updateEmptyView();

                            }
                        });
    }

    /**
     * Sends one detail request per collected lesson. Responses may arrive in any order, so each is
     * matched back by its live lesson id. Every path through the callbacks decrements pendingCount
     * and then checks for completion.
     */
    private void loadLessonBaseInfos() {
        for (GootsLessonInfo gootsLessonInfo : gootsLessonList) {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("lesson_id", gootsLessonInfo.getLive_lesson_id());

            ServiceCreator.createBaseService(ClassroomApi.class).getSlpLesson(params)
                    .enqueue(
                            new Callback<LessonBaseInfo>() {
                                @Override
                                public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                                    MessageUtils.showToast("获取课程失败");
                                    pendingCount--;
                                    showCollectedLessonsIfDone();

                                }

                                @Override
                                public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {

                                    if (response.isSuccessful() && response.body() != null) {

                                        // Decremented before matching, so the last callback to
                                        // return is the one that sees zero.
                                        pendingCount--;
                                        LessonBaseInfo lessonBaseInfo = response.body();
                                        // 将 LessonInfo 赋值给 GootsLessonInfo
                                        if (lessonBaseInfo != null && lessonBaseInfo.getLessons() != null) {
                                            for (int i = 0; i < gootsLessonList.size(); i++) {
                                                GootsLessonInfo matchedLesson = gootsLessonList.get(i);
                                                LessonInfo lessonInfo = lessonBaseInfo.getLessons();
                                                if (TextUtils.equals(matchedLesson.getLive_lesson_id(), lessonInfo.getLesson_id())) {
                                                    GootsTeacherBrief gootsTeacherBrief = matchedLesson.getTeacherbrief();

                                                    // 将 GootsTeacherBrief 转换为 GuideTeacherInfo
                                                    GuideTeacherInfo guideTeacherInfo = new GuideTeacherInfo();
                                                    // Converts the collected lesson's teacher brief into
                                                    // the GuideTeacherInfo type that LessonInfo carries.
                                                    // Missing fields become empty strings.
                                                    guideTeacherInfo.setUser_id(!TextUtils.isEmpty(gootsTeacherBrief.getId()) ? gootsTeacherBrief.getId() : "");

                                                    guideTeacherInfo.setReal_name(gootsTeacherBrief.getReal_name() != null ? gootsTeacherBrief.getReal_name() : "");
                                                    guideTeacherInfo.setArea(gootsTeacherBrief.getArea_code() != null ? gootsTeacherBrief.getArea_code() : "");
                                                    guideTeacherInfo.setSchool_name(gootsTeacherBrief.getSchool_name() != null ? gootsTeacherBrief.getSchool_name() : "");

                                                    lessonInfo.setTeacherbrief(guideTeacherInfo);
                                                    matchedLesson.setLessonInfo(lessonInfo);
                                                    break;
                                                }
                                            }
                                        }


                                        // 全部请求返回后再刷新列表
                                        showCollectedLessonsIfDone();

                                    } else {
                                        pendingCount--;
                                        showCollectedLessonsIfDone();
                                    }
                                }
                            });
        }
    }

    /**
     * Runs once the counter reaches zero. It appends lessons in page order, not response order,
     * and skips any whose details failed. For example, with 3 requests of which 1 fails, 2 rows
     * are added after the third callback.
     */
    private void showCollectedLessonsIfDone() {
        if (pendingCount > 0) {
            return;
        }
        for (GootsLessonInfo matchedLesson : gootsLessonList) {
            if (matchedLesson.getLessonInfo() != null) {
                lessonList.add(matchedLesson.getLessonInfo());
            }
        }
        lessonAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Routes a row tap by list type. The not-start types open the not-start lesson screen. Ongoing
     * types join the live lesson, asking for confirmation first when on mobile data. Other types
     * open replay, through openLessonAt for some.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (listType) {
            case 204:
            case 205:
            case 210:
            case 211:
                if (notStartList != null && position < notStartList.size()) {
                    CourseNotStartActivity.launch(getActivity(), notStartList.get(position), true);
                } else {
                    return;
                }
                break;
            case 213:
                if (notStartList != null && position < notStartList.size()) {
                    // Type 213 passes false where the other not-start types pass true.
                    CourseNotStartActivity.launch(getActivity(), notStartList.get(position), false);
                } else {
                    return;
                }
                break;
            case 212:
            case 214:
            case 215:
                ReplayActivity.start(getActivity(), lessonList.get(position), true);
                break;
            case 201:
            case 202:
            case 203:
            case 207:
            case 209:
                openLessonAt(position);
                break;
            case 200:
            case 206:
                // With no network only a toast is shown. On mobile data a confirm dialog must be
                // accepted first, and only its confirm button joins.
                if (!NetworkUtils2.isNetworkConnected(getContext())) {
                    MessageUtils.showToast(R.string.no_net);
                } else if (!NetworkUtils2.isWifi(getContext())) {
                    DialogUtils.createTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.confirm) joinOngoingLesson(position);
                                }
                            });
                } else {
                    joinOngoingLesson(position);
                }
                break;
            case 216:
                // Type 216 rows carry their own state. "no_start" opens the not-start screen,
                // "under_way" joins like an ongoing lesson, and any other state goes to
                // openLessonAt.
                if (notStartList != null && position < notStartList.size() && !TextUtils.isEmpty(notStartList.get(position).getLesson_state())) {
                    currentLessonState = notStartList.get(position).getLesson_state();
                    if (TextUtils.equals(currentLessonState, "no_start")) {
                        CourseNotStartActivity.launch(getActivity(), notStartList.get(position), true);
                    } else if (TextUtils.equals(currentLessonState, "under_way")) {
                        if (!NetworkUtils2.isNetworkConnected(getContext())) {
                            MessageUtils.showToast(R.string.no_net);
                        } else if (!NetworkUtils2.isWifi(getContext())) {
                            DialogUtils.createTwoButtonDialog(getContext(), getResources().getString(R.string.mobile_join),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (v.getId() == R.id.confirm) joinOngoingLesson(position);
                                        }
                                    });
                        } else {
                            joinOngoingLesson(position);
                        }
                    } else {
                        openLessonAt(position);
                    }
                } else {
                    MessageUtils.showToast("无法获取课程信息，请重试。");
                    return;
                }

                break;
        }
    }

    /**
     * Without the apply toggle, and outside type 216, the row comes from lessonList: type 200 goes
     * through the kick-out check and other types open replay. Otherwise the row is a not-start
     * entry whose lesson and teacher must be fetched first.
     */
    private void openLessonAt(int position) {
        if (!applyText.isSelected() && listType != 216) {
            if (lessonList != null && position < lessonList.size()) {
                if (listType == 200) {
                    checkKickOut(lessonList.get(position));
                } else {
                    ReplayActivity.start(getActivity(), lessonList.get(position), true);
                }
            }
        } else {
            if (notStartList != null && position < notStartList.size()
                    && !TextUtils.isEmpty(notStartList.get(position).getLive_lesson_id())
                    && !TextUtils.isEmpty(notStartList.get(position).getTeacher_id())) {
                // Both the live lesson id and the teacher id are needed for the two follow-up
                // requests.
                loadLessonForReplay(notStartList.get(position).getLive_lesson_id(), notStartList.get(position).getTeacher_id());
            } else {
                MessageUtils.showToast(R.string.live_lesson_error);
            }
        }
    }

    /**
     * First step of opening a not-start entry: fetches the full lesson by id, then hands it to
     * loadGuideTeacher.
     */
    private void loadLessonForReplay(String lessonId, String teacherId) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonId);
        ServiceCreator.createBaseService(ClassroomApi.class).getSlpLesson(params)
                .enqueue(
                        new Callback<LessonBaseInfo>() {
                            @Override
                            public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                                dismissLoadingDialog();
                                MessageUtils.showToast(R.string.live_lesson_error);
                            }

                            @Override
                            public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                                if (response.isSuccessful() && response.body() != null && response.body().getLessons() != null) {
                                    loadGuideTeacher(response.body().getLessons(), teacherId);
                                } else {
                                    dismissLoadingDialog();
                                    MessageUtils.showToast(R.string.live_lesson_error);
                                }
                            }
                        });
    }

    /**
     * Attaches the teacher's info to the lesson. An under-way type-216 lesson goes through the
     * live entry chain; everything else opens replay.
     */
    private void loadGuideTeacher(LessonInfo lessonInfo, String teacherId) {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(teacherId)
                .enqueue(
                        new Callback<GuideTeacherInfo>() {
                            @Override
                            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                                dismissLoadingDialog();
                                MessageUtils.showToast(R.string.live_lesson_error);
                            }

                            @Override
                            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                                dismissLoadingDialog();
                                if (response.isSuccessful()) {
                                    GuideTeacherInfo teacherInfo = response.body();
                                    if (teacherInfo == null) {
                                        MessageUtils.showToast(R.string.live_lesson_error);
                                        return;
                                    }
                                    if (TextUtils.isEmpty(teacherInfo.getUser_id())) {
                                        // Some responses leave user_id empty, so the plain id is
                                        // used for it.
                                        teacherInfo.setUser_id(teacherInfo.getId());
                                    }
                                    lessonInfo.setTeacherbrief(teacherInfo);
                                    if (listType == 200) {
                                        checkKickOut(lessonInfo);
                                    }
                                    if (listType == 216 && TextUtils.equals(currentLessonState, "under_way")) {
                                        checkKickOut(lessonInfo);
                                    } else {
                                        ReplayActivity.start(getActivity(), lessonInfo, true);
                                    }
                                } else {
                                    MessageUtils.showToast(R.string.live_lesson_error);
                                }
                            }
                        });
    }

    /**
     * Stops with a toast only when the server reports if_kickout == 1. A failed request or any
     * other answer moves on to the unscored-lesson check.
     */
    private void checkKickOut(LessonInfo lessonInfo) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).checkKickOut(params)
                .enqueue(
                        new Callback<LessonKickOutBean>() {
                            @Override
                            public void onFailure(Call<LessonKickOutBean> call, Throwable t) {
                                checkUnscoredLessons(lessonInfo);
                            }

                            @Override
                            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                                if (response.isSuccessful() && response.body() != null && response.body().getIf_kickout() == 1) {
                                    dismissLoadingDialog();
                                    MessageUtils.showToast(R.string.join_live_kickoff);
                                } else {
                                    checkUnscoredLessons(lessonInfo);
                                }
                            }
                        });
    }

    /**
     * Last check before entering. Course type 1 plays a video instead. Otherwise, a lesson limit
     * of 0 falls back to the global limit; for example, lesson limit 0, global 50 and 50 members
     * gives the "full" toast.
     */
    private void checkMemberCount(LessonInfo lessonInfo) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonInfo.getId());
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonMemberCount(params)
                .enqueue(
                        new Callback<LessonMemberCountBean>() {
                            @Override
                            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                                dismissLoadingDialog();
                                MessageUtils.showToast(R.string.connect_error);
                            }

                            @Override
                            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                                dismissLoadingDialog();
                                if (response.isSuccessful() && response.body() != null) {
                                    if (lessonInfo.getCourse_type() == 1) {
                                        playLessonVideo(lessonInfo);
                                    } else {
                                        LessonMemberCountBean bean = response.body();
                                        int maxLessonSupported = bean.getMax_lesson_supported();
                                        // 课程未设置上限时使用全局上限
                                        int maxMembers = maxLessonSupported == 0 ? bean.getMax_supported() : maxLessonSupported;
                                        if (bean.getMember_count() >= maxMembers) {
                                            MessageUtils.showToast(R.string.course_member_max);
                                            return;
                                        }
                                        enterLiveLesson(lessonInfo);
                                    }
                                } else {
                                    MessageUtils.showToast(R.string.connect_error);
                                }
                            }
                        });
    }

    /**
     * If the user has any lessons still waiting for an evaluation, the first one opens in the
     * evaluation screen and entry stops. Otherwise the member-count check follows. The mode flag
     * defaults to true, which sends the fixed area value.
     */
    private void checkUnscoredLessons(LessonInfo lessonInfo) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        if (!AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        } else {
            params.put("suitable_area", "bjdts");
        }
        ServiceCreator.createBaseService(ClassroomApi.class).getUnscoredLessons(params)
                .enqueue(
                        new Callback<UnScoredLessonBean>() {
                            @Override
                            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                                dismissLoadingDialog();
                                MessageUtils.showToast(R.string.connect_error);
                            }

                            @Override
                            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0 && response.body().getLessons() != null) {
                                    List<LessonInfo> lessons = response.body().getLessons();
                                    // 有未评价的课程时先去评价
                                    if (lessons != null && !lessons.isEmpty()) {
                                        dismissLoadingDialog();
                                        Evaluate2Activity.startLessonEvaluate(getActivity(), lessons.get(0));
                                        return;
                                    }
                                    checkMemberCount(lessonInfo);
                                } else {
                                    dismissLoadingDialog();
                                    MessageUtils.showToast(R.string.connect_error);
                                }
                            }
                        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Enters the live room only once the microphone permission is granted. Otherwise PermissionX
     * asks, after showing a reason dialog, and onAudioPermissionResult continues. An exception
     * from the permission check falls through to entering directly.
     */
    private void enterLiveLesson(LessonInfo lessonInfo) {
        if (lessonInfo == null) {
            MessageUtils.showToast("课程信息为空，进入课程失败");
            return;
        }
        try {
            if (!PermissionX.isGranted(context, "android.permission.RECORD_AUDIO")) {
                PermissionBuilder builder = PermissionX.init((FragmentActivity) context)
                        .permissions("android.permission.RECORD_AUDIO");
                builder.explainReasonBeforeRequest();
                builder.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                        "为更好的进行直播间互动，海淀智慧答疑需要您开启以下权限",
                        "我知道了"));
                // Returns right away; the permission callback decides later whether the live room
                // opens.
                builder.request((allGranted, grantedList, deniedList) -> onAudioPermissionResult(lessonInfo, allGranted, grantedList, deniedList));
                return;
            }
        } catch (Exception e) {
            // 权限检查异常时直接进入直播间
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lessonInfo);
        LiveActivity.start(getContext(), bundle);
    }

    /**
     * Plays the lesson's recorded video. A lesson without a video URL only shows a toast.
     */
    private void playLessonVideo(LessonInfo lessonInfo) {
        if (TextUtils.isEmpty(lessonInfo.getLessonvedio_url())) {
            MessageUtils.showToast("未获取到课程信息");
            return;
        }
        LiveVideoPlayer2Activity.start(getActivity(), lessonInfo);
    }

    /**
     * Opens the live room with the lesson under the same "lesson" key as enterLiveLesson, or
     * explains how to enable the microphone in settings.
     */
    private void onAudioPermissionResult(LessonInfo lessonInfo, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lesson", lessonInfo);
            LiveActivity.start(getContext(), bundle);
        } else {
            MessageUtils.showToast("为更好的进行直播间互动，海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启麦克风权限。");
        }
    }

    /**
     * The position is looked up in notStartList first, then in lessonList by lesson id. Whichever
     * list holds that index decides which screen overload is used.
     */
    private void joinOngoingLesson(int position) {
        if (notStartList != null && position < notStartList.size()) {
            CourseOnGoingActivity.start(getActivity(), notStartList.get(position), true);
        } else {
            if (lessonList != null && position < lessonList.size() &&
                    lessonList.get(position) != null && !TextUtils.isEmpty(lessonList.get(position).getLesson_id())
            ) {
                CourseOnGoingActivity.startByLessonId(getActivity(), lessonList.get(position).getLesson_id(), true);
            }
        }
    }

    /**
     * Maps the list type to the lesson_status sent by loadNotStartLessons. Types 201–203 give
     * "terminate", 200 gives "under_way", and 204, 210 and 213 give "no_start". Any other type
     * gives "".
     */
    private String getLessonStatusParam() {
        String lessonStatus = "";
        if(listType == 201 ||
                listType == 202 ||
                listType == 203
        ){
            lessonStatus = "terminate";
        }else if(listType == 200){
            lessonStatus = "under_way";
        } else if (listType == 204 ||
                listType == 210 ||
                listType == 213
        ) {
            lessonStatus = "no_start";
        }
        return lessonStatus;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_list;
    }

    /**
     * Empties the keyword, hides the clear icon and reloads from the first page.
     */
    public void clearSearch() {
        searchEdit.setText("");
        keyword = "";
        searchClearView.setVisibility(View.GONE);
        loadByListType(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled search or detail screen changes nothing.
        if (resultCode == -1) {
            // 判断是从哪个 Activity 返回的
            if (requestCode == 2) {
                // An empty returned keyword hides the clear icon, and the reload then runs without
                // any keyword.
                keyword = data.getStringExtra("search_key_word");
                if (!TextUtils.isEmpty(keyword)) {
                    LogUtils.errorToFile("LiveFragment keyword:" + keyword);
                    searchClearView.setVisibility(View.VISIBLE);
                } else {
                    searchClearView.setVisibility(View.GONE);
                }
                searchEdit.setText(keyword);
                loadByListType(false);

            } else if (requestCode == CourseNotStartActivity.REQUEST_CODE) {
                loadByListType(false);
            }
        }
    }

    /**
     * Removes pending throttle messages, because the handler touches recyclerView when it runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (refreshHandler != null) {
            refreshHandler.removeMessages(1001);
            refreshHandler.removeMessages(1002);
            refreshHandler = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the first time the page becomes visible, and again after applyFilter has cleared
     * dataLoaded.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if(dataLoaded || !visible) return;
        loadByListType(false);
    }

    /**
     * Refreshes arriving within MyApplication.maxRetryDelayMs of the last one send no request; the
     * handler just ends the spinner after 500 ms. Otherwise the offset is reset and the list
     * reloads.
     */
    @Override
    public void onRefresh() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime < MyApplication.maxRetryDelayMs) {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            refreshHandler.sendEmptyMessageDelayed(1001, 500);
            return;
        }
        offset = 0;
        loadByListType(false);
    }

    /**
     * Message 1001 ends a throttled refresh spinner. Any other message, as posted by onLoadMore,
     * clears the no-more flag so scrolling can trigger load-more again.
     */
    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {
        public RefreshHandler(Fragment fragment) {
            WeakReference<Fragment> mOuter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                recyclerView.refreshComplete();

            } else {
                recyclerView.setNoMore(false);
            }
        }
    }

    /**
     * Load-more within MyApplication.refreshIntervalMs of the last one is refused with a toast,
     * and the footer is reset after 500 ms. Otherwise the next page is requested.
     */
    @Override
    public void onLoadMore() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLoadMoreTime < MyApplication.refreshIntervalMs) {
            MessageUtils.showToast(R.string.load_more_fast);
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler(this);
            }
            refreshHandler.sendEmptyMessageDelayed(1002, 500);
            return;
        }
        loadByListType(true);
    }

    /**
     * Sets the status used by type 216 and reloads, keeping the current subject, keyword, grade
     * and area.
     */
    public void setLessonStatusFilter(String status) {
        lessonStatus = status;
        applyFilter(selectedSubject, null,null,null);
    }

    /**
     * Changes only the subject. The keyword and the other filters stay as they are.
     */
    public void filterBySubject(String subject) {
       filterBySubjectAndKeyword(subject, null);
    }

    public void filterBySubjectAndKeyword(String subject, String keyword) {
        applyFilter(subject, keyword,null,null);
    }

    /**
     * A null argument keeps the current value. Type 209 reloads at once; other types reload only
     * while visible. Otherwise the cleared dataLoaded flag makes setUserVisibleHint load later.
     */
    public void applyFilter(String subject, String keyword, String grade, String area) {
        offset = 0;
        if (subject != null) {
            selectedSubject = subject;
        }
        if (keyword != null) {
            this.keyword = keyword;
        }
        if (grade != null) {
            this.selectedGrade = grade;
        }
        if (area != null) {
            selectedArea = area;
        }
        // 更改筛选条件后，需要重新加载数据
        dataLoaded = false;
        if (listType == 209) {
            loadByListType(false);
        } else {
            if (getUserVisibleHint()) {
                loadByListType(false);
            }
        }
    }

}
