/*
 * Hosts three CourseListFragment pages in a ViewPager kept in step with a CommonTabLayout,
 * together with a read-only search field and an "excellent" toggle shared by all pages. Taps on
 * the tab strip go through selectTab and swipes go through onPageSelected; both keep the pager,
 * the tab and currentFragment aligned and resize the indicator to the title length. The filter
 * values are held in this fragment: a change to the keyword or the toggle pushes
 * applyFilterWithArea to every child, while a page change pushes it only to the page now shown.
 * The keyword comes back in onActivityResult from SearchActivity, which is started with request
 * code 2.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CourseClosedFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private RelativeLayout searchLayout; //课程回放 search layout
    private TextView searchEdit;  //课程回放 search edit
    private TextView excellentTab;
    private ImageView searchDelImg; //search delete
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private List<CourseListFragment> fragments;
    /**
     * The page last selected; it starts as the first child in initView and is then updated only by
     * selectTab.
     */
    private CourseListFragment currentFragment;

    /**
     * Sets the number and order of tabs; child i gets list type i + 201, in the same order.
     */
    private String[] tabTitles = {"最新", "最热", "评分最高"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * onActivityResult returns early when the returned keyword equals this value, which starts
     * empty.
     */
    private String lastKeyword = "";
    /**
     * These filter values are passed unchanged in every applyFilterWithArea call made here.
     */
    private String subjectFilter ="全部";
    private String sortFilter ="全部";
    private String areaFilter ="全部";

    /**
     * Sets the indicator width to the title's character count times the tab text size, converted
     * with dp2px. For example, the third title has 4 characters, so a text size of 14 gives
     * dp2px(56).
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        currentFragment = fragments.get(position);
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[position].length() * tabLayout.getTextsize()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_closed;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the SearchActivity launch in onClick. A null data intent would
        // throw here and is caught.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                String keyWord = data.getStringExtra("search_key_word");
                if (TextUtils.equals(lastKeyword, keyWord)) {
                    return;
                }
                if (!TextUtils.isEmpty(keyWord)) {
                    LogUtils.errorToFile("LiveFragment keyword:" + keyWord);
                    searchDelImg.setVisibility(View.VISIBLE);
                } else {
                    searchDelImg.setVisibility(View.GONE);
                }
                searchEdit.setText(keyWord);
                // The text is set before this loop so every child reads the same keyword;
                // refreshing all pages means a later swipe also shows filtered results.
                for (CourseListFragment fragment : fragments) {
                    fragment.applyFilterWithArea(subjectFilter,searchEdit.getText().toString(),excellentTab.isSelected(),sortFilter,areaFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.ctl);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchEdit = (TextView) rootView.findViewById(R.id.search_edit);
        excellentTab = (TextView) rootView.findViewById(R.id.tv_excellent);
        searchDelImg = (ImageView) rootView.findViewById(R.id.search_del_img);
        searchDelImg.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // One tab entity per title, in array order, so tab indexes match pager positions.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i]));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(tabTitles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));

        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Creates child list types 201, 202 and 203 in title order.
            fragments.add(CourseListFragment.newInstance(i + 201));
        }
        if (fragments.size() > 0) {
            currentFragment = fragments.get(0);
        }
        // The children are placed under the child fragment manager, and their positions match the
        // tab indexes.
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        excellentTab.setOnClickListener(this);
    }

    @Override
    public void initListeners() {


    }

    @Override
    public void onDestroy() {
        // Detaches this page listener before destruction; any failure while removing it is
        // ignored.
        if (viewPager != null) {
            try {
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
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the tab strip to match the swipe, then refreshes only the page now shown with the
        // current filters.
        tabLayout.setCurrentTab(position);
        selectTab(position);
        currentFragment.applyFilterWithArea(subjectFilter,searchEdit.getText().toString(),excellentTab.isSelected(),sortFilter,areaFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                SearchActivity.startForResult(getActivity(), 2);
                break;
            case R.id.search_del_img:
                clearSearch();
                break;
            case R.id.tv_excellent:
                // The selected state of the view stores the toggle, and the text color mirrors it;
                // all children are refreshed so every page uses the new value.
                excellentTab.setSelected(!excellentTab.isSelected());
                excellentTab.setTextColor(excellentTab.isSelected()?getResources().getColor(R.color.base_color):getResources().getColor(R.color.color_cc));
                for (CourseListFragment fragment : fragments) {
                    fragment.applyFilterWithArea(subjectFilter,searchEdit.getText().toString(),excellentTab.isSelected(),sortFilter,areaFilter);
                }
                break;
        }
    }

    /**
     * Empties the keyword and refreshes every child with the other filters; lastKeyword is left
     * unchanged.
     */
    public void clearSearch() {
        searchEdit.setText("");
        searchDelImg.setVisibility(View.GONE);

        for (CourseListFragment fragment : fragments) {
            fragment.applyFilterWithArea(subjectFilter,searchEdit.getText().toString(),excellentTab.isSelected(),sortFilter,areaFilter);
        }
    }


}
