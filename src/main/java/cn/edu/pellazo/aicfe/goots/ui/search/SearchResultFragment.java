/*
 * Shows a searchable, pageable list of teachers and starts a coaching call with a chosen one. Each
 * load builds a query from the keyword, the filter in screenInfo, the sort key and the subscribe
 * checkbox, then fills the shared teachers list that the adapter displays. Pull-to-refresh and
 * load-more are throttled by timestamps, and a handler ends their animations when a request is
 * skipped. Tapping a teacher goes through CoachGuideHelper, whose callbacks open the call or
 * evaluation screens. On return, onResume refreshes that teacher's status. Filter results arrive
 * as an EventBus event, so the subscription lives from initData to onDestroy.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.RecommendTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener, ItemClickListener, RecommendTeacherAdapter.OnTeacherClickListener, CoachGuideHelper.GuideCallback {
    private Context hostContext;
    private Activity hostActivity;
    private TextView orderText, filterText;
    private TextView onlineText;
    private PopupWindow orderPopup;
    private XRecyclerView recyclerView;
    private FrameLayout dividerView;
    private LoadingView loadingView;
    /**
     * Read on every load; when checked, the request carries only_subscribe=true.
     */
    private CheckBox onlySubscribeBox;//只筛选已预约老师
    private RecommendTeacherAdapter adapter;
    private String keyword;//搜索关键词
    /**
     * Empty means the default order, in which case no orderby field is sent.
     */
    private String orderBy = "";//排序规则
    /**
     * Turned on by any non-default order and by the online toggle; here it decides the color of
     * onlineText.
     */
    private boolean onlineOnly;
    /**
     * String resource shown in orderText, kept in step with orderBy by the order popup.
     */
    private int orderLabelRes;
    /**
     * The same list object is handed to the adapter in initView, so it is only cleared and
     * appended to, never replaced.
     */
    private List<GuideTeacherInfo> teachers;//教员列表
    private CoachGuideHelper presenter;
    private RefreshHandler handler = new RefreshHandler(this);
    private long lastRefreshTime = 0;//上一次刷新的时间
    private long lastLoadMoreTime = 0;//上一次加载更多的时间
    /**
     * offset is the start index of the next page and grows by pageSize after a load that leaves
     * the list non-empty; totalCount is the server's total, used to stop load-more.
     */
    private int offset, pageSize, totalCount;
    /**
     * Set when a call is started and consumed once in onResume; it is reset to an empty string,
     * not null.
     */
    private String pendingTeacherId;//通话过后回到页面时需要刷新状态的教员id
    private ScreenInfo screenInfo;//筛选实体
    private PromptDialog loadingDialog;

    @Override
    public void showMessage(String message) {
        // Any message from the guide helper ends the "loading" dialog first, so it does not stay
        // over the toast.
        dismissLoading();
        MessageUtils.showToast(message);
    }

    private void updateLoadingState() {
        // Guards calls that arrive before initView has found the view.
        if (loadingView == null) {
            return;
        }
        if (teachers.isEmpty()) {
            // An empty list after a load shows state 2 of the loading view instead of the list.
            loadingView.setState(2);
        } else {
            loadingView.hide();
        }
    }

    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();
        return fragment;
    }

    /**
     * Re-reads one teacher after returning from a call; failures are ignored and the list keeps
     * its old status.
     */
    private void loadTeacherInfo(String teacherId) {
        LessonApi service = ServiceCreator.createBearerService(LessonApi.class);
        Call<GuideTeacherInfo> call = service.getMasterInfo(teacherId);
        call.enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    onTeacherInfo(response.body());
                }
            }

            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Must run after onlineText is found and before the adapter is built, because the adapter is
     * given the list created here.
     */
    private void initDefaults() {
        onlineOnly = false;
        orderLabelRes = R.string.order_result_default;
        // The online toggle starts disabled and only becomes clickable once a non-default order is
        // chosen.
        onlineText.setClickable(false);
        teachers = new ArrayList<>();
        offset = 0;
        pageSize = 10;
        totalCount = 0;
        screenInfo = new ScreenInfo();
    }

    /**
     * Builds the popup once; later calls return at once, so showOrderPopup can call it each time.
     */
    private void initOrderPopup() {
        if (orderPopup != null) {
            return;
        }
        orderPopup = new PopupWindow();
        View view = LayoutInflater.from(hostContext).inflate(R.layout.view_search_order, null, false);
        RadioGroup radioGroup = view.findViewById(R.id.order_group);
        FrameLayout flCancel = view.findViewById(R.id.fl_cancel);
        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderPopup.isShowing()) {
                    orderPopup.dismiss();
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each choice sets the label, the server sort key, and turns the online toggle on;
                // only the default order clears the key and disables the toggle.
                switch (checkedId) {
                    case R.id.order_default:
                        orderLabelRes = R.string.order_result_default;
                        orderBy = "";
                        onlineOnly = false;
                        onlineText.setClickable(false);
                        break;
                    case R.id.order_guide_count:
                        orderLabelRes = R.string.order_result_guide_count;
                        orderBy = "guide_student_count_desc";
                        onlineText.setClickable(true);
                        onlineOnly = true;
                        break;
                    case R.id.order_position:
                        orderLabelRes = R.string.order_result_position;
                        orderBy = "professional_title_desc";
                        onlineOnly = true;
                        onlineText.setClickable(true);
                        break;
                    case R.id.order_score:
                        orderLabelRes = R.string.order_result_score;
                        orderBy = "guide_student_evaluate_desc";
                        onlineOnly = true;
                        onlineText.setClickable(true);
                        break;
                }
                orderPopup.dismiss();
                // Choosing an order dismisses the popup and reloads from the first page through
                // resetAndLoad.
                updateOrderUi();
            }
        });
        orderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        orderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        orderPopup.setContentView(view);
        // A background drawable is set together with outside-touchable and focusable so taps
        // outside the popup or the back key dismiss it.
        orderPopup.setBackgroundDrawable(new ColorDrawable());
        orderPopup.setOutsideTouchable(true);
        orderPopup.setFocusable(true);
    }

    /**
     * Starts again from the first page; totalCount is cleared so a stale total cannot block
     * load-more before the reply arrives.
     */
    public void resetAndLoad() {
        this.offset = 0;
        this.pageSize = 10;
        this.totalCount = 0;
        this.loadTeachers();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        this.offset = 0;
        // When the fragment is not shown, the keyword is only stored and is sent by the next load,
        // for example the one onStart triggers.
        if (isAdded() && isVisible()) {
            loadTeachers();
        }
    }

    private void loadTeachers() {
        // Must run before the request so onRefresh and onLoadMore can throttle from the time of
        // this call.
        updateTimestamps();
        Map<String, Object> mapField = new HashMap<>();
        // is_same_school is always sent; the other filter fields are added only when they have a
        // non-empty code.
        mapField.put("is_same_school", screenInfo.getSameSchool());
        if (!TextUtils.isEmpty(screenInfo.getCourseCode())) {
            mapField.put("course", screenInfo.getCourseCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getGradeCode())) {
            mapField.put("grade", screenInfo.getGradeCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getGenderCode())) {
            mapField.put("sex", screenInfo.getGenderCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getAreaCode())) {
            mapField.put("area", screenInfo.getAreaCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getTitleCode())) {
            mapField.put("professional_title", screenInfo.getTitleCode());
        }
        if (!TextUtils.isEmpty(screenInfo.getHonorCode())) {
            mapField.put("honorary_titles", screenInfo.getHonorCode());
        }
        // Paging values are sent as strings, for example offset "10" and limit "10" for the second
        // page.
        mapField.put("offset", "" + offset);
        mapField.put("limit", "" + pageSize);
        if (!TextUtils.isEmpty(keyword)) {
            mapField.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            mapField.put("orderby", orderBy);
        }
        if (onlySubscribeBox.isChecked()) {
            mapField.put("only_subscribe", true);
        }
        LessonApi service = ServiceCreator.createBearerService(LessonApi.class);
        Call<TeacherListBean> masterInfos = service.getMasterInfos(mapField);
        masterInfos.enqueue(new Callback<TeacherListBean>() {
            @Override
            public void onResponse(Call<TeacherListBean> call, Response<TeacherListBean> response) {
                // offset still holds the page that was asked for, so 0 means this reply ends a
                // refresh and anything else ends a load-more.
                if (offset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                if (response.isSuccessful() && response.body() != null) {
                    TeacherListBean teacherListBean = response.body();
                    totalCount = teacherListBean.getTotal();
                    if (offset == 0) {//刷新
                        teachers.clear();
                    }
                    List<GuideTeacherInfo> items = teacherListBean.getItems();
                    if (items != null) {
                        // Appended pages skip items the list already contains, judged by the
                        // bean's equals, so an overlapping page adds no duplicates.
                        if (offset != 0) { //上拉加载
                            for (int i = 0; i < items.size(); i++) {
                                if (!teachers.contains(items.get(i))) {
                                    teachers.add(items.get(i));
                                }
                            }
                        } else {//首次加载
                            teachers.addAll(items);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (!teachers.isEmpty()) {
                        // Example: a first page of 10 with pageSize 10 moves offset from 0 to 10;
                        // an empty result leaves offset at 0 so the next load starts over.
                        offset = offset + pageSize;
                    }
                }
                updateLoadingState();
            }

            @Override
            public void onFailure(Call<TeacherListBean> call, Throwable t) {
                // On failure the list and offset are unchanged, so a retry asks for the same page.
                MessageUtils.showToast(R.string.connect_error);
                if (offset == 0) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                updateLoadingState();
            }
        });
    }

    /**
     * Any change of the checkbox restarts from the first page with the new only_subscribe value.
     */
    private void onSubscribeToggled(CompoundButton compoundButton, boolean b) {
        offset = 0;
        loadTeachers();
    }

    /**
     * Besides updating the order label and the online color, this always reloads from offset 0,
     * and it also runs on every onStart.
     */
    private void updateOrderUi() {
        orderText.setText(getString(orderLabelRes));
        if (onlineOnly) {
            onlineText.setTextColor(getResources().getColor(R.color.base_color));
        } else {
            onlineText.setTextColor(getResources().getColor(R.color.color_cc));
        }
        resetAndLoad();
    }

    private void updateTimestamps() {
        // A refresh clears lastLoadMoreTime, so the first load-more after it is never throttled.
        if (offset == 0) {
            lastRefreshTime = System.currentTimeMillis();
            lastLoadMoreTime = 0L;
        } else {
            lastLoadMoreTime = System.currentTimeMillis();
        }
    }

    private void showOrderPopup() {
        initOrderPopup();
        if (orderPopup.isShowing()) {
            return;
        }
        // The popup is anchored at dividerView with no offset.
        PopupUtils.showAt((Activity) context, orderPopup, dividerView, 0, 0);
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onTeacherInfo(GuideTeacherInfo info) {
        // indexOf relies on the bean's equals to find the list entry that matches the fetched
        // teacher.
        int i = teachers.indexOf(info);
        if (i >= 0 && i < teachers.size() && null != teachers.get(i)) {
            // Only the guide status is copied into the existing entry; other fields of the list
            // item stay as they were.
            teachers.get(i).setGuide_status(info.getGuide_status());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUnscoredConference(String msg, CoachHistoryInfo info) {
        dismissLoading();
        MessageUtils.showToast(msg);
        // The helper reports an unrated earlier session; the user is sent to rate it instead of
        // starting a call.
        Evaluate2Activity.startCoachHistory(hostActivity, info);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onGuideAllowed(GuideTeacherInfo teacherInfo, boolean subscribe, long leftDuration) {
        dismissLoading();
        // Remembered so onResume can reload this teacher's status after the call screen closes.
        pendingTeacherId = teacherInfo.getId();
        Map<String, Object> params = new HashMap<>();
        // Arguments for the call screen; the teacher is passed as JSON rather than as an object.
        params.put("KEY_CALL_TYPE", 0);
        params.put("KEY_SOURCE", 1);
        params.put("KEY_TEACHER_INFO", GsonUtils.toJson(teacherInfo));
        params.put("KEY_SUBSCRIBE", subscribe);
        params.put("KEY_DURATION", leftDuration);
        CoachActivity.startCoachCall(hostActivity, teacherInfo.getId(), params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData.
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Pending animation messages are dropped so the handler does not touch the list after
        // destruction; onRefresh and onLoadMore build a new handler if this one is null.
        if (null != handler) {
            handler.removeMessages(RefreshHandler.REFRESH);
            handler.removeMessages(RefreshHandler.LOADMORE);
            handler = null;
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void initView() {
        orderText = rootView.findViewById(R.id.tv_order);
        onlySubscribeBox = rootView.findViewById(R.id.cb_only_appointment);
        onlineText = rootView.findViewById(R.id.tv_online);
        filterText = rootView.findViewById(R.id.tv_filter);
        dividerView = rootView.findViewById(R.id.divider);
        recyclerView = rootView.findViewById(R.id.search_recycler);
        loadingView = (LoadingView) rootView.findViewById(R.id.view_loading);

        filterText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        onlineText.setOnClickListener(this);

        // The list is vertical, with both pull-to-refresh and load-more enabled and reported to
        // this fragment.
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext, RecyclerView.VERTICAL, false));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(this);
        initDefaults();
        adapter = new RecommendTeacherAdapter(hostContext, teachers);
        adapter.setItemClickListener(this);
        adapter.setTeacherClickListener(this);
        recyclerView.setAdapter(adapter);
        initOrderPopup();
        presenter = new CoachGuideHelper(hostActivity, this);
        // The listener is set after initDefaults, so the first load is started by the explicit
        // call below.
        onlySubscribeBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSubscribeToggled(buttonView, isChecked);
        });
        // onlySubscribeBox must already be found here, because loadTeachers reads its checked
        // state.
        loadTeachers();
        try{
            // A search type of 10 opens the filter screen at once; if the host is not a
            // SearchActivity the cast fails and the exception is only printed.
            if(((SearchActivity)hostActivity).searchType== 10){
                SearchFilterActivity.launch(hostContext, screenInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_filter:
                // The filter screen gets the current screenInfo, and its result comes back through
                // getScreenInfo.
                SearchFilterActivity.launch(hostContext, screenInfo);
                break;
            case R.id.tv_order:
                showOrderPopup();
                break;
            case R.id.tv_online:
                // Flips the online flag, and updateOrderUi then recolors the toggle and reloads
                // from the first page.
                if (onlineOnly) {
                    onlineOnly = false;
                } else {
                    onlineOnly = true;
                }
                updateOrderUi();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        // Any non-null selection marks the filter as active with the highlight color and the green
        // icon; otherwise the default color and icon are shown.
        if (this.screenInfo.getSchool() != null || this.screenInfo.getGrade() != null ||
                this.screenInfo.getSubject() != null || this.screenInfo.getGender() != null ||
                this.screenInfo.getArea() != null || this.screenInfo.getTitle() != null ||
                this.screenInfo.getHonor() != null) {
            filterText.setTextColor(getResources().getColor(R.color.base_color));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_screen_green);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
        } else {
            filterText.setTextColor(getResources().getColor(R.color.color_33));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_screen_default);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            filterText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    // 延时结束列表的刷新或加载更多动画
    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {
        /**
         * Message codes also used by onDestroy to remove pending messages.
         */
        public static final int REFRESH = 1001;
        public static final int LOADMORE = 1002;

        public RefreshHandler(Fragment fragment) {
            new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any code other than REFRESH ends a load-more animation.
            if (msg.what == REFRESH) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
        }
    }

    @Override
    public void onRefresh() {
        // 刷新过于频繁时不发请求，只结束刷新动画
        if (System.currentTimeMillis() - lastRefreshTime < MyApplication.maxRetryDelayMs) {
            if (null == handler) {
                handler = new RefreshHandler(this);
            }
            handler.sendEmptyMessageDelayed(RefreshHandler.REFRESH, 500);
            return;
        }
        resetAndLoad();
    }

    @Override
    public void onLoadMore() {
        // Example: with totalCount 25 and 25 teachers loaded, no request is sent and the footer is
        // closed at once.
        if (teachers.size() >= totalCount) {
            MessageUtils.showToast(R.string.nomore_data);
            recyclerView.loadMoreComplete();
        } else {
            // Load-more within MyApplication.refreshIntervalMs of the last one only shows a toast,
            // and the footer is closed 500 ms later.
            if (System.currentTimeMillis() - lastLoadMoreTime < MyApplication.refreshIntervalMs) {
                MessageUtils.showToast(R.string.load_more_fast);
                if (null == handler) {
                    handler = new RefreshHandler(this);
                }
                handler.sendEmptyMessageDelayed(RefreshHandler.LOADMORE, 500);
            } else {
                loadTeachers();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into teachers, the list the adapter shows.
        GuideTeacherInfo info = teachers.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", info.getId());
        ActivityNavigator.startActivityWithBundle(hostActivity, TeacherInfoActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per finished call: the id is cleared after the reload is started.
        if (!TextUtils.isEmpty(pendingTeacherId)) {
            loadTeacherInfo(pendingTeacherId);
            pendingTeacherId = "";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the first page with the current order, filter and keyword.
        updateOrderUi();
    }

    @Override
    public void onTeacherClick(GuideTeacherInfo info) {
        // Status 20 blocks a call with a "busy" toast; any other status shows the dialog and asks
        // the helper, which answers through onGuideAllowed, onUnscoredConference or showMessage.
        if (info.getGuide_status() == 20) {
            MessageUtils.showToast(R.string.teacher_busy);
            return;
        } else {
            if (loadingDialog == null) {
                // The dialog is created once and reused; onDestroy dismisses it and drops it.
                loadingDialog = new PromptDialog(hostActivity);
            }
            loadingDialog.show();
            loadingDialog.setMessage("获取数据中...");
            presenter.startGuide(info);
        }
    }
}
