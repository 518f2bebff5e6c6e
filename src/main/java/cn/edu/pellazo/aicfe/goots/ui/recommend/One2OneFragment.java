/*
 * Hosts a three-tab pager of One2OneItemFragment pages for one-to-one tutoring, along with a
 * subject filter popup, a recommend-teacher flow and an unread-message badge. Tab taps and pager
 * swipes both update currentItemFragment, and that page receives forwarded activity results and
 * the teacher details fetched on resume. Item pages report loading through showLoading and
 * hideLoading, which stop and restart a two-minute handler timer that shows a refresh tip. After
 * loading and after a subject change, the code asks the server whether a free teacher exists, and
 * that answer decides whether the send-message bar appears; the bar and the refresh tip are never
 * shown together. Recommending runs from a subject dialog through a server request to a teacher
 * list dialog, then to a teacher page or a coaching call.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.HaveNewEvaluateBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for header views and the popup, the item listener for the subject
 * grid, and the loading listener for item pages 0 and 1.
 */
public class One2OneFragment extends BaseFragment implements View.OnClickListener, SearchPopGridAdapter.OnItemSelectedListener, One2OneItemFragment.LoadingListener {


    /**
     * Built on first use by initScreenPopup and then reused for every later opening.
     */
    private PopupWindow screenPopup;
    private RelativeLayout closedLayout, screenLayout, historyLayout, refreshTipsLayout;
    private TextView screenText, redPointView;
    private CommonTabLayout tabLayout;
    /**
     * Each title's index is also its pager position; the page for index i is created with
     * newInstance(i + 1).
     */
    private String[] tabTitles = new String[]{"推荐", "辅导过的", "我关注的"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private ImageView dismissIcon, screenIcon;
    private LinearLayout sendMessageLayout, recommendLayout;
    private String selectedCourse = "";
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private List<One2OneItemFragment> itemFragments;
    /**
     * The page that receives onActivityResult and fetched teacher details; both the tab listener
     * and the page listener keep it in sync with the visible position.
     */
    private One2OneItemFragment currentItemFragment;
    /**
     * The message code for the refresh-tip timer; both startRefreshTimer and pauseRefreshTimer use
     * only this code.
     */
    private int REFRESH_WHAT = 1111;
    /**
     * Assigned in showTeacherListDialog; openTeacherInfo and startCoachCall dismiss it, and both
     * are reached only from that dialog's callbacks.
     */
    Dialog teacherListDialog;
    /**
     * Created on the first coaching call and reused for later calls.
     */
    private CoachGuideHelper coachCallManager;
    /**
     * Handles two message codes: REFRESH_WHAT shows the refresh tip, and 34 shows the newbie
     * guide. onDestroy sets the handler to null, so the timer methods check for null before they
     * use it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_WHAT) {
                showRefreshTips();
            } else if (msg.what == 34) {
                // 显示新手引导
                GuidePage guidePage = GuidePage.newInstance()
                        .addHighLight(rootView.findViewById(R.id.iv_history),
                                HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18), DensityUtils.dp2px(5),
                                new AdaptiveRelativeGuide(R.layout.view_guide_one2one_history, Gravity.LEFT, DensityUtils.dp2px(10), AdaptiveRelativeGuide.Align.CENTER, 0))
                        .addHighLight(screenText, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18), DensityUtils.dp2px(5),
                                new AdaptiveRelativeGuide(R.layout.view_guide_one2one_subject, Gravity.BOTTOM, DensityUtils.dp2px(10), AdaptiveRelativeGuide.Align.RIGHT, 294));

                Builder guideController = NewbieGuide.with(activity);
                guideController.setLabel("guide_one2one");
                guideController.addGuidePage(guidePage);
                guideController.show();
            }
        }
    };
    /**
     * Created lazily in showCourseDialog and reused on later taps.
     */
    Dialog courseDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the page that is visible at this moment gets the result. Any exception it
            // throws is printed and does not propagate.
            if (currentItemFragment != null) {
                currentItemFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is required for onCancleEvent to receive Boolean events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        checkNewEvaluate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh-tip message and nulls the handler, so later timer calls do
        // nothing.
        if (handler != null) {
            handler.removeMessages(REFRESH_WHAT);
            handler = null;
        }
        // Each page releases its own handler as well.
        if (itemFragments != null && itemFragments.size() != 0) {
            for (One2OneItemFragment itemFragment : itemFragments) {
                itemFragment.releaseHandler();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the red point from cached preferences. A count over 99 is shown as "99+" (150 gives
     * "99+", 7 gives "7"). The null check covers calls made before initView has found the view,
     * for example from a network callback.
     */
    public void updateMessageBadge() {
        if (redPointView == null) {
            return;
        }
        redPointView.setVisibility(AppPreferences.getInstance().hasTips() ? View.VISIBLE : View.GONE);
        redPointView.setText(AppPreferences.getInstance().getMessageCount() > 99 ? "99+" : String.valueOf(AppPreferences.getInstance().getMessageCount()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the cached badge at once; fetchMessageFlag redraws it if the server reports a new
        // count.
        updateMessageBadge();
        fetchMessageFlag();
        // If the current page has a selected teacher, that teacher's details are fetched again so
        // the page shows fresh data after returning.
        if (currentItemFragment != null) {
            final String teacherId = currentItemFragment.getSelectedTeacherId();
            if (!TextUtils.isEmpty(teacherId)) {
                loadTeacherDetail(teacherId);
            }
        }

    }

    @Override
    public void showLoading() {
        // Pausing while a page loads keeps the refresh tip from appearing during the load.
        pauseRefreshTimer();
    }

    @Override
    public void hideLoading() {
        // The two-minute countdown starts over once loading ends, and then the send-message bar is
        // checked again against the server.
        startRefreshTimer();
        refreshSendMessageVisible();
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        // Pads the top bar by the status bar height.
        ScreenUtils.setViewStatusBarPadding(getActivity(), rootView, R.id.rl_top);
        closedLayout = rootView.findViewById(R.id.rl_closed);
        screenLayout = rootView.findViewById(R.id.rl_screen);
        tabLayout = rootView.findViewById(R.id.ctl);
        screenText = rootView.findViewById(R.id.tv_screen);
        refreshTipsLayout = rootView.findViewById(R.id.rl_refresh_tips);
        dismissIcon = rootView.findViewById(R.id.iv_dismiss);
        screenIcon = rootView.findViewById(R.id.iv_screen);
        viewPager = rootView.findViewById(R.id.vp_one_2_one);
        historyLayout = rootView.findViewById(R.id.rl_history);
        redPointView = rootView.findViewById(R.id.view_red_point);
        sendMessageLayout = rootView.findViewById(R.id.ll_send_message_to_teacher);
        recommendLayout = rootView.findViewById(R.id.ll_recommend);
        closedLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        screenText.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
        sendMessageLayout.setOnClickListener(this);

        //tab的文字+箭头
        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_discipline);
        // setCompoundDrawables draws with the bounds it is given, so the icon is sized here to 14
        // dp square and placed to the right of the text.
        drawable.setBounds(0, 0, DensityUtils.dp2px(14), DensityUtils.dp2px(14));
        screenText.setCompoundDrawables(null, null, drawable, null);
        screenIcon.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }
        tabLayout.setTabData(tabEntities);
        // Indicator width is title length times text size, converted to dp. For example, a
        // two-character title at a 42 px text size gives 84 px before conversion.
        tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));
        itemFragments = new ArrayList<>();
        // Creates one page per title, with page types 1, 2 and 3.
        for (int i = 0; i < tabTitles.length; i++) {
            itemFragments.add(One2OneItemFragment.newInstance(i + 1));
        }

        // Only pages 0 and 1 get this fragment as loading listener, so loads on the third page do
        // not touch the refresh timer.
        if (itemFragments.size() > 0) {
            currentItemFragment = itemFragments.get(0);
            itemFragments.get(0).setListener(this);
            itemFragments.get(1).setListener(this);
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new FragmentListAdapter<>(getChildFragmentManager(), itemFragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                // When the position changes, setCurrentItem also fires onPageSelected below, which
                // refreshes the page and checks the send bar again.
                viewPager.setCurrentItem(position);
                currentItemFragment = itemFragments.get(position);
                // 设置指示器宽度，总宽度 = 文字个数 * 文字尺寸
                tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[position].length() * tabLayout.getTextsize()));
                // The refresh tip is never kept on the third tab; showRefreshTips also refuses to
                // show it there.
                if (position == 2 && refreshTipsLayout.getVisibility() == View.VISIBLE) {
                    refreshTipsLayout.setVisibility(View.GONE);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes instead of tapping a tab.
                tabLayout.setCurrentTab(position);
                // 设置指示器宽度，总宽度 = 文字个数 * 文字尺寸
                tabLayout.setIndicatorWidth(DensityUtils.px2dp(tabTitles[position].length() * tabLayout.getTextsize()));
                currentItemFragment = itemFragments.get(position);
                // Each page switch reloads the newly selected page, which in turn calls
                // showLoading and hideLoading for pages 0 and 1.
                currentItemFragment.onRefresh();
                if (position == 2 && refreshTipsLayout.getVisibility() == View.VISIBLE) {
                    refreshTipsLayout.setVisibility(View.GONE);
                }
                refreshSendMessageVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Posts message 34 with a 500 ms delay. The highlighted views are looked up only when the
        // message is handled.
        handler.sendEmptyMessageDelayed(34, 500);
    }

    /**
     * Acts only on the first tab with a subject chosen, meaning the text is not empty and not the
     * "学科" placeholder. It confirms with a dialog, hides the bar (which restarts the timer), then
     * sends checkFreeTeacher with the login parameters plus the subject's code.
     */
    private void sendMessageToTeacher() {
        if (viewPager.getCurrentItem() == 0 && !TextUtils.isEmpty(screenText.getText().toString()) &&
                !TextUtils.equals(screenText.getText().toString(), "学科")) {
            DialogUtils.createOneExitDialog(context, "已将辅导申请发送到教师，请耐心等待教师上线", null);
            setSendMessageVisible(View.GONE);
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            // The subject name shown in the UI is converted to its code through CodeDBManager.
            params.put("course", CodeDBManager.getManager().getCodeByName(screenText.getText().toString()));

            ServiceCreator.createBaseService(ClassroomApi.class).checkFreeTeacher(params).enqueue(new Callback<ConferenceCheckFreeTeacherResult>() {
                @Override
                public void onFailure(Call<ConferenceCheckFreeTeacherResult> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<ConferenceCheckFreeTeacherResult> call, Response<ConferenceCheckFreeTeacherResult> response) {

                }
            });

        }
    }

    /**
     * Any Boolean posted on the default EventBus reloads the third page, whatever its value.
     */
    @Subscribe
    public void onCancleEvent(Boolean cancle) {
        itemFragments.get(2).onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_closed:
                // Both search entries open SearchActivity for a result; only the request code
                // differs.
                SearchActivity.startForResult(getActivity(), 1);
                break;
            //tab的学科选择
            case R.id.tv_screen:
                showScreenPopup(v);
                break;
            case R.id.iv_screen:
                SearchActivity.startForResult(getActivity(), 10);
                break;
            case R.id.iv_dismiss:
                refreshTipsLayout.setVisibility(View.GONE);
                startRefreshTimer();
                break;
            case R.id.ll_send_message_to_teacher:
                sendMessageToTeacher();
                break;
            // Tapping the popup's view with this id closes the popup if it is showing.
            case R.id.pop_root:
                //整个屏幕点击
                if (screenPopup != null && screenPopup.isShowing()) {
                    screenPopup.dismiss();
                }
                break;
            case R.id.rl_history:
                ActivityNavigator.startActivity(getActivity(), MyCoachActivity.class);
                break;
            case R.id.ll_recommend:
                showCourseDialog();
                break;
            default:
                break;

        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2_one;
    }

    @Override
    public void loadData() {

    }

    /**
     * Calls made while the same request key is still throttled are dropped. "全部" sends no course,
     * so teachers of every subject are eligible. A fixed limit of 4 and offset of 0 request one
     * page of at most four teachers for the student's area code.
     */
    private void loadRecommendTeachers(String courseName) {
        if (RequestThrottle.isDuplicateRequest("get_recommend_teacher")) {
            return;
        }
        showLoading("");
        Map<String, String> params = new HashMap<>();
        if (!"全部".equals(courseName)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
        }
        params.put("limit", "4");
        params.put("offset", "0");
        params.put("studentAreaCode", AppPreferences.getInstance().getAreaCode());
        // Failure, a non-success status and too few teachers all end with the same toast.
        ServiceCreator.createBearerService(LessonApi.class).getHssRecommendMasters(params).enqueue(new Callback<List<GuideTeacherInfo>>() {
            @Override
            public void onFailure(Call<List<GuideTeacherInfo>> call, Throwable t) {
                dismissLoading();
                MessageUtils.showToast("该学科目前无合适推荐老师，请你选择其他学科老师进行推荐");
            }

            @Override
            public void onResponse(Call<List<GuideTeacherInfo>> call, Response<List<GuideTeacherInfo>> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    List<GuideTeacherInfo> teacherInfos = response.body();
                    // Fewer than two teachers counts as no recommendation. For example, 1 result
                    // shows the toast, and 2 to 4 results open the list dialog.
                    if (teacherInfos == null || teacherInfos.size() < 2) {
                        MessageUtils.showToast("该学科目前无合适推荐老师，请你选择其他学科老师进行推荐");
                        return ;
                    }
                    showTeacherListDialog(teacherInfos);
                } else {
                    MessageUtils.showToast("该学科目前无合适推荐老师，请你选择其他学科老师进行推荐");
                }
            }
        });

    }

    /**
     * Failures and empty bodies are ignored. The response goes to whichever page is current when
     * it arrives.
     */
    private void loadTeacherDetail(String teacherId) {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo teacherInfo = response.body();
                    if (teacherInfo == null) {
                        return;
                    }

                    currentItemFragment.onTeacherInfo(teacherInfo);
                }
            }
        });
    }

    private void fetchMessageFlag() {
        ServiceCreator.createBaseService(ClassroomApi.class).getMessageFlag(AppPreferences.getInstance().getLoginParams()).enqueue(new Callback<MessageFlagBean>() {
            @Override
            public void onFailure(Call<MessageFlagBean> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<MessageFlagBean> call, Response<MessageFlagBean> response) {
                if (response.isSuccessful()) {
                    // Only code 0 is accepted. hasTips is set from count > 0, so a count of 0
                    // hides the red point at the next redraw.
                    if (response.body() != null && response.body().getCode() == 0) {
                        AppPreferences.getInstance().setHasTips(response.body().getMessage_count() > 0);
                        AppPreferences.getInstance().setMessageCount(response.body().getMessage_count());
                        updateMessageBadge();
                    }
                }
            }
        });
    }

    @Override
    public void onItemSelected(int position, String value) {
        // The popup is closed first, so choosing the current subject again still closes it.
        screenPopup.dismiss();
        if (TextUtils.equals(selectedCourse, value)) {
            return;
        }

        // Position 0 shows the R.string.screen label instead of the item text, but every page
        // still receives the raw value as its filter.
        screenText.setText(position == 0 ? getActivity().getResources().getString(R.string.screen) : value);
        for (One2OneItemFragment fragment : itemFragments) {
            fragment.setCourseFilter(value);
        }
        // The subject text has changed, so free-teacher availability is asked for again.
        refreshSendMessageVisible();
    }


    /**
     * Serves the fragment instances already built in the list instead of creating new ones; the
     * count is the list size.
     */
    public static class FragmentListAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

        private List<T> items;

        public FragmentListAdapter(FragmentManager fm, List<T> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }

    /**
     * Closes the list first. Guide status 20 shows the teacher-busy toast and goes no further; any
     * other status shows loading and hands the teacher to CoachGuideHelper, whose callbacks each
     * end the loading state.
     */
    private void startCoachCall(GuideTeacherInfo teacherInfo) {
        teacherListDialog.dismiss();
        if (teacherInfo.getGuide_status() == 20) {
            MessageUtils.showToast(R.string.teacher_busy);
        } else {
            showLoading("");
            // The helper and its callback are built once. For that reason onGuideAllowed uses the
            // teacher passed to it, not the teacherInfo of the first call.
            if (coachCallManager == null) {
                coachCallManager = new CoachGuideHelper(getActivity(), new CoachGuideHelper.GuideCallback() {
                    @Override
                    public void onUnscoredConference(String statusTip, CoachHistoryInfo historyInfo) {
                        dismissLoading();
                        MessageUtils.showToast(statusTip);
                        Evaluate2Activity.startCoachHistory(getActivity(), historyInfo);
                    }

                    @Override
                    public void showMessage(String text) {
                        dismissLoading();
                        MessageUtils.showToast(text);
                    }

                    @Override
                    public void onGuideAllowed(GuideTeacherInfo teacherInfo, boolean hasRecord, long recordTime) {
                        dismissLoading();
                        // Extras for CoachActivity: call type 0, source 1, the teacher as JSON,
                        // and the record flag and duration reported by the helper.
                        Map<String, Object> params = new HashMap<>();
                        params.put("KEY_CALL_TYPE", 0);
                        params.put("KEY_SOURCE", 1);
                        params.put("KEY_TEACHER_INFO", GsonUtils.toJson(teacherInfo));
                        params.put("KEY_SUBSCRIBE", hasRecord);
                        params.put("KEY_DURATION", recordTime);
                        CoachActivity.startCoachCall(context, teacherInfo.getId(), params);
                    }

                    @Override
                    public void onTeacherInfo(GuideTeacherInfo teacherInfo) {

                    }
                });
            }
            coachCallManager.startGuide(teacherInfo);
        }
    }

    /**
     * The bar and the refresh tip are mutually exclusive. Showing the bar hides the tip and stops
     * the timer; any other value restarts the two-minute timer.
     */
    private void setSendMessageVisible(int visible) {
        sendMessageLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            refreshTipsLayout.setVisibility(View.GONE);
            pauseRefreshTimer();
        } else {
            startRefreshTimer();
        }
    }

    /**
     * The bar appears only when all of these hold: first tab, a real subject chosen, a successful
     * response with code 0, and has_free_teacher false. Every other path, including network
     * failure, hides it.
     */
    private void refreshSendMessageVisible() {
        if (viewPager.getCurrentItem() == 0 && !TextUtils.isEmpty(screenText.getText().toString()) &&
                !TextUtils.equals(screenText.getText().toString(), "学科")) {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("course", CodeDBManager.getManager().getCodeByName(screenText.getText().toString()));
            ServiceCreator.createBaseService(ClassroomApi.class).checkFreeTeacher(params).enqueue(new Callback<ConferenceCheckFreeTeacherResult>() {
                @Override
                public void onFailure(Call<ConferenceCheckFreeTeacherResult> call, Throwable t) {
                    setSendMessageVisible(View.GONE);
                }

                @Override
                public void onResponse(Call<ConferenceCheckFreeTeacherResult> call, Response<ConferenceCheckFreeTeacherResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ConferenceCheckFreeTeacherResult freeTeacherResult = response.body();
                        if (freeTeacherResult.getCode() == 0) {
                            if (!freeTeacherResult.isHas_free_teacher()) {
                                setSendMessageVisible(View.VISIBLE);
                                return;
                            }
                        }
                    }
                    setSendMessageVisible(View.GONE);
                }
            });
        } else {
            setSendMessageVisible(View.GONE);
        }
    }

    /**
     * Builds the popup if needed, does nothing if it is already showing, and otherwise shows it
     * anchored to the subject bar with no offset.
     */
    private void showScreenPopup(View view) {
        initScreenPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup((Activity) context, screenPopup, screenLayout, 0, 0);
    }

    /**
     * Builds the popup only once; later calls return at once.
     */
    private void initScreenPopup() {
        if (screenPopup != null) {
            return;
        }
        screenPopup = new PopupWindow(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(contentView);
        View root = contentView.findViewById(R.id.tv_title);
        root.setOnClickListener(this);
        contentView.setOnClickListener(this);

        GridView gridView = contentView.findViewById(R.id.gridview);
        // Subject names come from ResourceUtils under the "course_hss" key, together with the
        // screen_subject array resource.
        String[] subjects = ResourceUtils.getStringArray(context, "course_hss", R.array.screen_subject);
        SearchPopGridAdapter searchPopGridAdapter = new SearchPopGridAdapter(getActivity(), subjects);
        searchPopGridAdapter.setListener(this);
        // The first subject is marked as selected when the grid is first built.
        searchPopGridAdapter.setSelectedPosition(0);
        gridView.setAdapter(searchPopGridAdapter);

        // A full-screen, translucent, focusable popup with outside touches enabled, so taps
        // outside its content can close it.
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * past is the time from the last dialog showing to the end of today. If the user opted out and
     * fewer than seven days have passed, nothing happens. Otherwise the server is asked only when
     * more than one day has passed. For example, a dialog shown yesterday at noon gives about 36
     * hours, so the request is made; a default of 0 always qualifies.
     */
    private void checkNewEvaluate() {
        long dayEnd = DateTimeUtils.todayEnd();
        long lastRequestTime = (long) AppPreferences.getInstance().getValueWithContext(context, "recommend_learning_resource", 0L);
        long past = dayEnd - lastRequestTime;
        boolean noMore = (boolean) AppPreferences.getInstance().getValueWithContext(context, "recommend_learning_resource_nomore", false);
        if (noMore && past < 7L * DateTimeUtils.MILLIS_PER_DAY) {
            return;
        }

        if (past > DateTimeUtils.MILLIS_PER_DAY) {
            ServiceCreator.createBearerService(LessonApi.class).hasNewEvaluate().enqueue(new Callback<HaveNewEvaluateBean>() {
                @Override
                public void onFailure(Call<HaveNewEvaluateBean> call, Throwable t) {
                    LogUtils.errorTagged("getHaveNewEvaluate", t.getMessage());
                }

                @Override
                public void onResponse(Call<HaveNewEvaluateBean> call, Response<HaveNewEvaluateBean> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isHaveNewEvaluate()) {
                        DialogUtils.createLearningResourceDialog(activity, view -> openMyCoach(view)).show();
                        // The timestamp is saved only when the dialog is actually shown, so a
                        // negative answer lets the check run again on the next creation.
                        AppPreferences.getInstance().saveValueWithContext(context, "recommend_learning_resource", System.currentTimeMillis());
                    }
                }
            });
        }


    }

    /**
     * Opens MyCoachActivity with false; the clicked view is not used.
     */
    private void openMyCoach(View view) {
        MyCoachActivity.start(context, false);
    }

    private void showTeacherListDialog(List<GuideTeacherInfo> teacherInfos) {

        // The same two-teacher minimum as loadRecommendTeachers is repeated here for any other
        // caller.
        if (teacherInfos == null || teacherInfos.size() < 2) {
            MessageUtils.showToast("该学科目前无合适推荐老师，请你选择其他学科老师进行推荐");
            return;
        }

        // Tapping a teacher opens their detail page, and the dialog's second callback starts a
        // coaching call.
        teacherListDialog = DialogUtils.createRecommendTeacherDialog(activity, teacherInfos, (view, position) -> openTeacherInfo(teacherInfos, view, position), item -> startCoachCall(item));
        teacherListDialog.show();
    }

    /**
     * The dialog is closed before navigating. An out-of-range position is caught and does nothing;
     * otherwise the teacher id is passed under "teacher_id" with request code 17.
     */
    private void openTeacherInfo(List<GuideTeacherInfo> teacherInfos, View view, final int position) {
        teacherListDialog.dismiss();
        try {
            GuideTeacherInfo teacherInfo = teacherInfos.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", teacherInfo.getId());
            ActivityNavigator.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private void showCourseDialog() {
        if (courseDialog == null) {
            // The selection callback is bound once, when the dialog is first created.
            courseDialog = DialogUtils.createSubjectDialog(activity, (position, course) -> onCourseSelected(position, course));
        }
        courseDialog.show();
    }

    /**
     * Closes the subject dialog, then requests recommendations for the chosen course name.
     */
    private void onCourseSelected(int position, String course) {
        courseDialog.dismiss();
        loadRecommendTeachers(course);
    }

    /**
     * The tip appears only on tabs 0 or 1, only when it is not already visible, and only when the
     * send-message bar is hidden. Each firing is logged either way.
     */
    private void showRefreshTips() {
        if (tabLayout.getCurrentTab() < 2 && refreshTipsLayout.getVisibility() == View.GONE && sendMessageLayout.getVisibility() == View.GONE) {
            refreshTipsLayout.setVisibility(View.VISIBLE);
        }
        LogUtils.errorTagged("tips", "show:" + DateTimeUtils.formatMillis(System.currentTimeMillis(), ""));
    }

    /**
     * Hides the tip and removes any pending refresh message, so no tip appears until
     * startRefreshTimer runs again.
     */
    private void pauseRefreshTimer() {
        if (refreshTipsLayout.getVisibility() == View.VISIBLE) {
            refreshTipsLayout.setVisibility(View.GONE);
        }
        if (handler != null && handler.hasMessages(REFRESH_WHAT)) {
            handler.removeMessages(REFRESH_WHAT);
        }
        LogUtils.errorTagged("tips", "break:" + DateTimeUtils.formatMillis(System.currentTimeMillis(), ""));
    }

    private void startRefreshTimer() {
        if (handler != null) {
            // 120 * 1000 ms is two minutes. Once onDestroy has nulled the handler, only the log
            // line runs.
            handler.sendEmptyMessageDelayed(REFRESH_WHAT,  120 * 1000L);
        }
        LogUtils.errorTagged("tips", "start:" + DateTimeUtils.formatMillis(System.currentTimeMillis(), ""));
    }
}
