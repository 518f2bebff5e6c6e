/*
 * Shows courses in three tabs (pages 0, 1 and 2, built with the values 204, 200 and 201), a banner
 * of specials, a once-a-day poster dialog and a guide that highlights the tabs. initView builds
 * the three CourseListFragment pages in a ViewPager and links them to a RadioGroup, so that
 * checking a button turns the page and turning a page checks the button. Each onResume calls
 * loadSpecials, which refills the list that the banner adapter reads. Selecting page 0 compares
 * the saved "first_poster" time with today's midnight and may call fetchTodayPoster. Activity
 * results are passed to the visible page, and permission results go to the ongoing page.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles tab checks, page changes and clicks on the two "all specials" views, so
 * initView registers this as each listener.
 */
public class LiveFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Holds the pages in tab order (not started, ongoing, completed); onCheckedChanged,
     * onPageSelected and onActivityResult rely on these indexes 0, 1 and 2.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private CourseListFragment notStartedFragment, ongoingFragment, completedFragment;

    private Banner banner;
    private SpecialBannerAdapter bannerAdapter;
    private TextView allSpecialText;
    private ImageView specialImage;
    /**
     * initBanner hands this list to the adapter, and loadSpecials refills it in place.
     */
    private List<SpecialBean> specialList = new ArrayList<>();


    /**
     * Only message code 34 is handled, and initView posts it 500 ms after the view is set up.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Show the newbie guide that highlights the three course tabs
            if (msg.what == 34) {
                Builder guideBuilder = NewbieGuide.with(activity);
                // The label names this guide within the NewbieGuide library.
                guideBuilder.setLabel("guide_live");

                GuidePage guidePage = GuidePage.newInstance();
                // Each tab button gets a rounded-rectangle highlight with an 18 dp corner radius
                // converted to pixels and no padding.
                guidePage.addHighLight(rootView.findViewById(R.id.rb_not_start),
                        HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18.0F), 0, null);
                guidePage.addHighLight(rootView.findViewById(R.id.rb_ongoing),
                        HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18.0F), 0, null);
                guidePage.addHighLight(rootView.findViewById(R.id.rb_complete),
                        HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18.0F), 0, null);
                guidePage.setLayoutRes(R.layout.view_guide_live);
                guideBuilder.addGuidePage(guidePage);
                guideBuilder.show();
            }
        }
    };

    /**
     * Asks for today's list, shows the first item's app poster in a dialog and saves the time it
     * was shown; tapping the poster opens that special when its id is positive.
     */
    private void fetchTodayPoster() {

        // A second call with the same key that the throttle reports as a duplicate sends no
        // request.
        if (RequestThrottle.isDuplicateRequest("get_today_list")) {
            return;
        }
        Call<List<SpecialBean>> call = ServiceCreator.createBearerService(LessonApi.class).getTodayList();
        call.enqueue(new Callback<List<SpecialBean>>() {
            @Override
            public void onFailure(Call<List<SpecialBean>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<SpecialBean>> call, Response<List<SpecialBean>> response) {
                // By the time the response arrives the fragment may be detached, and then the
                // activity and context fields cannot host a dialog.
                if (!response.isSuccessful() || !isAdded()) {
                    return;
                }
                List<SpecialBean> list = response.body();
                if (list != null && list.size() > 0) {
                    SpecialBean specialBean = list.get(0);
                    if (specialBean != null) {
                        // If the poster field is empty, no dialog is shown and no time is saved,
                        // so the next selection of page 0 asks again.
                        String posterUrl = "";
                        if (!TextUtils.isEmpty(specialBean.getApp_poster_pic())) {
                            posterUrl = specialBean.getApp_poster_pic();
                        }
                        if (!TextUtils.isEmpty(posterUrl)) {
                            DialogUtils.createPosterDialog(activity, posterUrl, view -> {
                                if (specialBean.getId() > 0) {
                                    SlpSpecialActivity.start(activity, String.valueOf(specialBean.getId()));
                                }
                            }).show();
                            // onPageSelected reads this time back. Saved at 09:00 today, it is
                            // later than today's midnight, so no fetch happens until tomorrow's
                            // midnight passes it.
                            AppPreferences.getInstance().saveValueWithContext(context, "first_poster", System.currentTimeMillis());
                        }
                    }
                }

            }
        });
    }

    /**
     * Builds the adapter over specialList and makes the first item current. The banner loops every
     * 10 000 ms, and the lifecycle observer ties the banner to this fragment's lifecycle.
     */
    private void initBanner() {
        bannerAdapter = new SpecialBannerAdapter(specialList);
        bannerAdapter.setOnItemClickListener((pos, data) -> {
            onBannerItemClick(pos, data);
        });
        banner.setStartPosition(0)
                .setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this)
                .setCurrentItem(0)
                .setIndicator(new CircleIndicator(context))
                .isAutoLoop(true)
                .setLoopTime(10000L)
                .setUserInputEnabled(true);

    }

    private void onBannerItemClick(int pos, SpecialBean data) {
        if (data == null) {
            return;
        }
        if (data.getId() > 0) {
            SlpSpecialActivity.start(activity, String.valueOf(data.getId()));
        }
    }

    /**
     * The banner and the "all specials" text share one visibility and the image takes the opposite
     * one, so when there are no specials the image remains as a way into AllSpecialActivity.
     */
    private void setBannerVisible(int visibility) {
        banner.setVisibility(visibility);
        allSpecialText.setVisibility(visibility);
        specialImage.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests specials with isShow set to "1". A failure, an unsuccessful response, a null body
     * or an empty item list all hide the banner.
     */
    private void loadSpecials() {
        Map<String, String> param = new HashMap<>();
        param.put("isShow", "1");
        Call<SpecialResult> call = ServiceCreator.createBearerService(LessonApi.class).getSpecial(param);
        call.enqueue(new Callback<SpecialResult>() {
            @Override
            public void onFailure(Call<SpecialResult> call, Throwable t) {
                setBannerVisible(View.GONE);
            }

            @Override
            public void onResponse(Call<SpecialResult> call, Response<SpecialResult> response) {
                if (!response.isSuccessful()) {
                    setBannerVisible(View.GONE);
                    return;
                }
                SpecialResult result = response.body();
                if (result == null) {
                    setBannerVisible(View.GONE);
                    return;
                }
                if (result.getItems() == null || result.getItems().size() == 0) {
                    setBannerVisible(View.GONE);
                    return;
                }
                // Creates the adapter lazily if it does not exist yet.
                if (bannerAdapter == null) {
                    initBanner();
                }
                if (specialList == null) {
                    specialList = new ArrayList<>();
                }
                // Clears and notifies, then adds and notifies again, and returns to item 0 so the
                // banner starts from the first special after each reload.
                specialList.clear();
                bannerAdapter.notifyDataSetChanged();
                specialList.addAll(result.getItems());
                bannerAdapter.notifyDataSetChanged();
                banner.setCurrentItem(0);
                setBannerVisible(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is passed on, to the page showing now; any page other
        // than 0 or 2 goes to ongoingFragment.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (viewPager.getCurrentItem() == 2) {
                completedFragment.onActivityResult(requestCode, resultCode, data);
            } else if (viewPager.getCurrentItem() == 0) {
                notStartedFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                ongoingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preferences calls and the banner indicator use this stored context.
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    /**
     * Can be called before initView, which is why a null radioGroup returns; checking the button
     * fires onCheckedChanged, which turns the pager to page 1.
     */
    public void checkOngoingTab() {
        if (radioGroup == null) {
            return;
        }
        if (radioGroup.getCheckedRadioButtonId() != R.id.rb_ongoing) {
            radioGroup.check(R.id.rb_ongoing);
        }
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            try {
                // Any exception while removing the listener is ignored, and super.onDestroy still
                // runs.
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the ongoing page gets permission results, whichever page is showing.
        ongoingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {

        super.onResume();

        // banner is null until initView runs, so a resume before that loads nothing; after that,
        // every resume reloads the specials.
        if (banner != null) {
            loadSpecials();
        }

    }

    @Override
    public void initView() {
        // Pages are added in tab order, and each numeric argument is passed unchanged to
        // CourseListFragment.
        notStartedFragment = CourseListFragment.newInstance(204);
        fragmentList.add(notStartedFragment);

        ongoingFragment = CourseListFragment.newInstance(200);
        fragmentList.add(ongoingFragment);

        completedFragment = CourseListFragment.newInstance(201);
        fragmentList.add(completedFragment);

        ScreenUtils.setViewStatusBarPadding(getActivity(), rootView, R.id.toolbar);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(this);

        // At this point the pager has no adapter, so the page change that onCheckedChanged starts
        // has nothing to show; the setCurrentItem(1) below selects the page once the adapter is
        // set.
        radioGroup.check(R.id.rb_ongoing);

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(1);

        allSpecialText = (TextView) rootView.findViewById(R.id.tv_all_special);
        specialImage = (ImageView) rootView.findViewById(R.id.iv_special);
        allSpecialText.setOnClickListener(this);
        specialImage.setOnClickListener(this);
        banner = (Banner) rootView.findViewById(R.id.banner);
        initBanner();
        // Posts the guide message with a 500 ms delay; the handler then highlights the three tab
        // buttons.
        handler.sendEmptyMessageDelayed(34, 500L);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Works with onPageSelected to keep button and page in step; each side checks or selects
        // what the other just set, and the exchange stops once both agree.
        switch (checkedId) {
            case R.id.rb_not_start: {
                viewPager.setCurrentItem(0);
            }
            break;
            case R.id.rb_ongoing: {
                viewPager.setCurrentItem(1);
            }
            break;
            case R.id.rb_complete: {
                viewPager.setCurrentItem(2);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all_special:
            case R.id.iv_special:
                // The text and the image both open the full list of specials.
                AllSpecialActivity.start(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Required by OnPageChangeListener; only onPageSelected acts on page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checks the button that matches the page; only page 0 also runs the daily poster check.
        switch (position) {
            case 0: {
                radioGroup.check(R.id.rb_not_start);
                // Fetch today's poster only if none has been shown since midnight
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH starts at zero, so 1 is added. At 14:00 on 5 March, Calendar
                // gives month 2, the call passes 3, and the result is the time 00:00:00 on 5
                // March.
                long currentDayStart = DateTimeUtils.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), 0, 0, 0);
                // The default of 0 means no poster has been shown yet, so it is always less than
                // midnight and the poster is fetched.
                long localDayStart = (Long) AppPreferences.getInstance().getValueWithContext(context,
                        "first_poster", 0L);
                if (localDayStart < currentDayStart) {
                    fetchTodayPoster();
                }
            }
            break;
            case 1: {
                radioGroup.check(R.id.rb_ongoing);
            }
            break;
            case 2:
                radioGroup.check(R.id.rb_complete);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
