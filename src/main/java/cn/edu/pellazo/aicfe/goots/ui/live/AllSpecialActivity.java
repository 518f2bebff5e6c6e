/*
 * Shows a paged, pull-to-refresh list of specials fetched through LessonApi, with subject and
 * status filter popups above it. offset, limit and total drive paging: a refresh, retry or new
 * filter resets offset to 0 so the next response replaces the list, while load-more appends and
 * advances offset by limit. Both filter tabs share one lazily built popup whose list,
 * displaySorts, is refilled from subjectSorts or statusSorts each time a tab is tapped. A pick
 * updates courseFilter or progressFilter and reloads from the start, and tapping a row opens its
 * detail screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.SortAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllSpecialActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private SpecialAdapter adapter;
    private List<SpecialBean> specials = new ArrayList<>();
    /**
     * Start index of the next page sent to the server; grows by limit after each response that
     * returns items.
     */
    private int offset = 0;
    private int limit = 10;
    private LoadingView loadingView;

    // 排序相关
    private LinearLayout sortLayout;
    private TextView subjectText, statusText;
    private PopupWindow sortPopup;
    private List<SortEntity> subjectSorts = new ArrayList<>();
    private List<SortEntity> statusSorts = new ArrayList<>();
    /**
     * Backing list handed to sortAdapter; its contents are swapped between the subject and status
     * entries.
     */
    private List<SortEntity> displaySorts = new ArrayList<>();
    private SortAdapter sortAdapter;
    
    // 筛选参数
    private String courseFilter; // 学科筛选
    private int progressFilter = -1; // 状态筛选：-1=全部, 0=未开课, 1=进行中, 2=已完成
    /**
     * Item count reported by the last response, compared against offset to decide whether more
     * pages remain.
     */
    private int total = 0; // 总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_special);

        initViews();
    }

    private void initViews() {
        initTitleBar();
        setTitleText(R.string.all_special);
        initTitleBar();

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        loadingView = (LoadingView) findViewById(R.id.loading_view);

        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry restarts from the first page.
                offset = 0;
                loadSpecials();
            }
        });

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        // 刷新和加载监听事件
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loadSpecials();
            }

            @Override
            public void onLoadMore() {
                // No reset here, so the request asks for the page at the current offset and
                // appends it.
                loadSpecials();
            }
        });
        adapter = new SpecialAdapter(this, specials, (position, specialBean) -> onSpecialClicked(position, specialBean));
        recyclerView.setAdapter(adapter);

        offset = 0;
        loadSpecials();
        
        // 初始化筛选排序布局
        sortLayout = (LinearLayout) findViewById(R.id.ll_sort);
        subjectText = (TextView) findViewById(R.id.tv_sort_subject);
        statusText = (TextView) findViewById(R.id.tv_sort_status);
        subjectText.setOnClickListener(sortClickListener);
        statusText.setOnClickListener(sortClickListener);

        // 初始化排序数据
        initSortData();
    }

    private void onSpecialClicked(int position, SpecialBean specialBean) {
        // Rows without an item or with a non-positive id are ignored.
        if(null == specialBean || specialBean.getId() <= 0) return;
        SlpSpecialActivity.start(activity2, String.valueOf(specialBean.getId()));
    }

    private void finishLoading() {
        if (null != recyclerView) {
            recyclerView.refreshComplete();
            // 判断是否还有更多数据
            if (offset < total) {
                // With limit 10 and total 25, offset is 10 and then 20 after the first two pages,
                // so load-more stays on; after the third page offset is 30 and loading more is
                // completed.
                recyclerView.setNoMore(false);
            } else {
                recyclerView.loadMoreComplete();
            }
        }
        
        if(null != loadingView) {
            // This also runs after failures, so rows loaded earlier stay visible; only an empty
            // list shows the no-data status.
            if(null != specials && !specials.isEmpty()) {
                loadingView.showContent();
            } else {
                loadingView.showStatus(2, R.string.no_data_tip);
            }
        }
    }

    private void loadSpecials() {
        String identify = "get_special_list";
        // When RequestThrottle reports this identifier as a duplicate the call is dropped, so the
        // loading indicator and finishLoading are skipped as well.
        if (RequestThrottle.isDuplicateRequest(identify)) {
            return;
        }
        showLoading();
        
        // 构建请求参数
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        
        // The progress and course params are only sent when a real filter is set; -1, an empty
        // value or "all" leave them out.
        if (progressFilter != -1) {
            params.put("progress", String.valueOf(progressFilter));
        }

        if(!TextUtils.isEmpty(courseFilter) && !TextUtils.equals(courseFilter, "all")) {
            params.put("course", courseFilter);
        }

        LessonApi mLessonService = ServiceCreator.createBearerService(LessonApi.class);
        Call<SpecialResult> call = mLessonService.getSpecial(params);
        call.enqueue(new Callback<SpecialResult>() {
            @Override
            public void onResponse(Call<SpecialResult> call, Response<SpecialResult> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    try {
                        SpecialResult result = response.body();
                        if(result != null && result.getItems() != null) {
                            total = result.getTotal();
                            
                            // A first-page response clears old rows before appending, so refreshes
                            // and filter changes replace the list rather than extend it.
                            if (offset == 0) {
                                // 刷新数据
                                specials.clear();
                                adapter.notifyDataSetChanged();
                            }
                            
                            specials.addAll(result.getItems());
                            adapter.notifyDataSetChanged();
                            // offset only advances when items arrived, so an unsuccessful or
                            // item-less response leaves the same page to be requested again.
                            offset += limit;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called on every completed response, successful or not, to end the refresh and
                // load-more indicators.
                finishLoading();
            }

            @Override
            public void onFailure(Call<SpecialResult> call, Throwable t) {
                dismissLoading();
                finishLoading();
            }
        });
    }
    
    private int statusToCode(String status) {
        switch (status) {
            case "not_start":
                return 0;
            case "ongoing":
                return 1;
            case "closed":
                return 2;
            // Any other key, including "all", yields -1, which loadSpecials treats as no status
            // filter.
            default:
                return -1;
        }
    }
    
    /**
     * 初始化排序数据
     */
    private void initSortData() {
        
        // 学科排序数据
        List<String> subjects = ResourceUtils.getStringList(context2,"course_hss",R.array.screen_subject);
        // Type 217 tags subject entries and 218 tags status entries; onSortSelected branches on
        // 217. The leading "all" entry starts checked.
        subjectSorts.add(new SortEntity("全部学科","all", 217, true));
        for (int i = 0; i < subjects.size(); i++) {
            // Each subject's filter key is the code CodeDBManager returns for its display name;
            // that key becomes courseFilter when picked.
            subjectSorts.add(new SortEntity(subjects.get(i),
                    CodeDBManager.getManager().getCodeByName(subjects.get(i))
                    , 217));
        }
        
        // 状态排序数据
        statusSorts.add(new SortEntity("全部状态","all", 218, true));
        // These keys match the cases in statusToCode, so picking "进行中" gives progress 1.
        statusSorts.add(new SortEntity("未开课","not_start", 218));
        statusSorts.add(new SortEntity("进行中","ongoing", 218));
        statusSorts.add(new SortEntity("已完成","closed", 218));
    }
    
    /**
     * 排序点击监听器
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_sort_subject:
                    // showSortPopup must run first: it creates sortAdapter on the first tap, and
                    // refreshSortList would otherwise notify a null adapter.
                    showSortPopup(subjectText);
                    refreshSortList(subjectSorts);
                    break;
                case R.id.tv_sort_status:
                    showSortPopup(statusText);
                    refreshSortList(statusSorts);
                    break;
            }
        }
    };
    
    /**
     * 刷新排序列表
     */
    private void refreshSortList(List<SortEntity> sortEntities) {
        // The same list object is refilled rather than replaced, since sortAdapter was built
        // around displaySorts.
        displaySorts.clear();
        sortAdapter.notifyDataSetChanged();
        displaySorts.addAll(sortEntities);
        sortAdapter.notifyDataSetChanged();
    }
    
    /**
     * 显示排序弹窗
     */
    private void showSortPopup(TextView textView) {
        // Creates the popup on first use; later taps reuse it.
        initSortPopup();
        if (sortPopup.isShowing()) return;
        PopupUtils.showAsDropDown(activity2, sortPopup, sortLayout,0,0);
        // Highlights the tapped tab; resetSortState clears it when the popup closes.
        textView.setSelected(true);
    }
    
    /**
     * 初始化排序popup
     */
    private void initSortPopup() {
        if (sortPopup != null) return;
        sortPopup = new PopupWindow(activity2);
        View popView = View.inflate(activity2, R.layout.pop_layout_live_sort, null);
        sortPopup.setContentView(popView);

        // 初始化RecyclerView
        RecyclerView sortRecycler = popView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(sortRecycler.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        sortRecycler.setLayoutManager(layoutManager);

        // A tap on the popup's root view closes it.
        popView.setOnClickListener((view)->dismissPopup(view));
        
        // 初始化Adapter
        sortAdapter = new SortAdapter(activity2, displaySorts, (position, sortEntity) -> onSortSelected(position, sortEntity));
        // Positions reported by this adapter index displaySorts, which at that moment mirrors the
        // list the tapped tab loaded.
        sortRecycler.setAdapter(sortAdapter);

        sortPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        sortPopup.setWidth(LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(LayoutParams.MATCH_PARENT);

        // 设置popup消失监听
        sortPopup.setOnDismissListener(() -> resetSortState());
    }

    private void dismissPopup(View view) {
        sortPopup.dismiss();
    }

    /**
     * 排序项选择回调
     */
    private void onSortSelected(int position, SortEntity sortEntity) {
        if (sortEntity != null && !TextUtils.isEmpty(sortEntity.getName())) {
            // displaySorts holds the same entries in the same order as subjectSorts or
            // statusSorts, so position also indexes the source list; only the picked entry stays
            // checked.
            if(sortEntity.getType() == 217) {
                // 学科排序
                for (int i = 0; i < subjectSorts.size(); i++) {
                    subjectSorts.get(i).setChecked(i == position);
                }
                subjectText.setText(sortEntity.getName());
                courseFilter = sortEntity.getSort();
            } else {
                // 状态排序
                for (int i = 0; i < statusSorts.size(); i++) {
                    statusSorts.get(i).setChecked(i == position);
                }
                statusText.setText(sortEntity.getName());
                // For example, picking "已完成" maps "closed" to 2, so the next request sends
                // progress=2.
                progressFilter = statusToCode(sortEntity.getSort());
            }
            
            // 重新加载数据
            offset = 0;
            // Any new filter restarts paging, so the response replaces the current rows.
            loadSpecials();
        }
        // Closes the popup even when the entry has no name, in which case no reload happens.
        sortPopup.dismiss();
    }
    
    /**
     * 重置排序状态
     */
    private void resetSortState() {
        subjectText.setSelected(false);
        statusText.setSelected(false);
    }

    /**
     * Launches this screen from the given activity without extras.
     */
    public static void start(Activity baseActivity) {
        Intent intent = new Intent(baseActivity, AllSpecialActivity.class);
        baseActivity.startActivity(intent);
    }

}
