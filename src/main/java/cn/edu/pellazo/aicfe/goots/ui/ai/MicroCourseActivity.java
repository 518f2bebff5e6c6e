/*
 * Shows micro course lists on three pages of a ViewPager, kept in step with a tab strip, and lets
 * the user narrow them by subject, by search keyword and by an "excellent" toggle. The subject
 * comes from a grid popup, and the keyword comes back from SearchActivity under request code 7.
 * The excellent flag is the selected state of excellentView. Each of these controls, and each page
 * change, re-sends the same three values to currentFragment through applyFilter, so every page
 * sees the filters chosen elsewhere. currentFragment is updated by the pager adapter, by tab
 * selection and by page selection. initView must run in onCreate before any handler, because the
 * handlers use the views and lists it sets up.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.TabEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles page changes, every click in the screen and the popup, and subject picks from the popup
 * grid.
 */
public class MicroCourseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SearchPopGridAdapter.OnItemSelectedListener {

    /**
     * 微课列表
     */
    private ViewPager viewPager;
    /**
     * 微课列表Fragment
     */
    private List<MicroCourseFragment> fragments;
    /**
     * 当前显示的Fragment
     */
    private MicroCourseFragment currentFragment;
    /**
     * 滑动Item的适配器
     */
    private MicroCourseFragmentAdapter pagerAdapter;

    private CommonTabLayout tabLayout;
    /**
     * The length of this array sets both the number of tabs and the number of fragments; the page
     * at index i loads list type i + 1.
     */
    private String[] titles = new String[]{"最新", "最热", "评分最高"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelImg;

    private TextView excellentView;

    /**
     * 科目筛选窗口
     */
    private PopupWindow screenPopup;
    /**
     * 当前的科目
     */
    private String selectedSubject = "全部";

    /**
     * Builds the subject popup once and keeps it; it does not show it, which is left to
     * onFilterClick.
     */
    private void showScreenPopup() {
        if (screenPopup != null) {
            return;
        }

        screenPopup = new PopupWindow(this);
        View subjectScreenItem = View.inflate(this, R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(subjectScreenItem);
        // Both views route clicks to onClick, which only reacts to the ids it lists, such as
        // pop_root to close the window.
        subjectScreenItem.findViewById(R.id.tv_title).setOnClickListener(this);
        subjectScreenItem.setOnClickListener(this);
        GridView gridSubjects = (GridView) subjectScreenItem.findViewById(R.id.gridview);
        String[] subjects =
                ResourceUtils.getStringArray(this, ResourceUtils.CATEGORY, R.array.screen_subject);
        SearchPopGridAdapter adapter = new SearchPopGridAdapter(this, subjects);
        adapter.setListener(this);
        // Preselects the first subject; onItemSelected treats position 0 by showing the default
        // filter label instead of the subject name.
        adapter.setSelectedPosition(0);
        gridSubjects.setAdapter(adapter);
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        // Focusable and outside-touchable, together with a background drawable, let a tap outside
        // the content or the back key close the popup.
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initView() {
        initTitleBar();
        setTitleText(R.string.micro_course_title);
        showFilterText();
        setFilterClickListener(this);
        tabLayout = (CommonTabLayout) findViewById(R.id.ctl);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchEdit = (TextView) findViewById(R.id.search_edit);
        excellentView = findViewById(R.id.tv_excellent);
        searchDelImg = (ImageView) findViewById(R.id.search_del_img);
        searchDelImg.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        for (String title : titles) {
            tabEntities.add(new TabEntity(title));
        }
        tabLayout.setTabData(tabEntities);
        // The indicator width is the title's character count times the tab text size, converted
        // from dp to px; for example "最新" has 2 characters, so at text size 14 it is 28 dp.
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(titles[tabLayout.getCurrentTab()].length() * tabLayout.getTextsize()));

        //绑定数据
        fragments = new ArrayList<>();
        // Fragments receive types 1, 2 and 3 in the same order as titles.
        for (int i = 0; i < titles.length; i++) {
            fragments.add(MicroCourseFragment.newInstance(i + 1));
        }

        if (fragments.size() > 0) {
            currentFragment = fragments.get(0);
        }
        // Overriding setPrimaryItem makes currentFragment follow the instance the pager actually
        // shows, including fragments the state adapter restored.
        pagerAdapter = new MicroCourseFragmentAdapter<MicroCourseFragment>(getSupportFragmentManager(), fragments) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                currentFragment = (MicroCourseFragment) object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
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
        excellentView.setOnClickListener(this);
    }

    /**
     * Switching the pager fires onPageSelected, which calls back here; that second setCurrentItem
     * targets the page already shown, so the cycle ends.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        currentFragment = fragments.get(position);
        tabLayout.setIndicatorWidth(DensityUtils.dp2px(titles[position].length() * tabLayout.getTextsize()));
    }

    /**
     * Builds the popup on first use, ignores the click while it is already open, and otherwise
     * shows it anchored to the title bar with no offset.
     */
    private void onFilterClick(View view) {
        showScreenPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopupWindow(this, screenPopup, titleBar, 0, 0);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MicroCourseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passing "to_search" as next makes onCreate open the search screen right away; any other
     * value just opens this screen.
     */
    public static void startToNextPage(Context context, String next) {
        Intent intent = new Intent(context, MicroCourseActivity.class);
        intent.putExtra("to_next_page", next);
        context.startActivity(intent);
    }

    /**
     * Clears the keyword and hides the delete icon, then reloads the current page with an empty
     * keyword while keeping the subject and the excellent flag.
     */
    public void clearSearch() {
        searchEdit.setText("");
        searchDelImg.setVisibility(View.GONE);
        //更新列表
        currentFragment.applyFilter(selectedSubject, searchEdit.getText().toString(),
                excellentView.isSelected());
    }

    /**
     * Only a successful result for request 7 is handled; if data is null, the exception is caught
     * and nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    try {
                        String keyword = data.getStringExtra("search_key_word");
                        // A null or empty keyword hides the delete icon, while the list is still
                        // refiltered with that keyword.
                        if (!TextUtils.isEmpty(keyword)) {
                            searchDelImg.setVisibility(View.VISIBLE);
                        } else {
                            searchDelImg.setVisibility(View.GONE);
                        }
                        searchEdit.setText(keyword);
                        //更新列表
                        currentFragment.applyFilter(selectedSubject, searchEdit.getText().toString(),
                                excellentView.isSelected());
                        // 上报搜索
                        ResourceReporter.reportSearch(keyword, selectedSubject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_root: {//关闭科目的筛选
                screenPopup.dismiss();
                break;
            }
            case R.id.tv_filter: {
                onFilterClick(v);
                break;
            }
            case R.id.rl_search: {
                SearchActivity.startForResult(this, 7);
                break;
            }
            case R.id.search_del_img: {
                clearSearch();
                break;
            }
            // Flips the excellent flag and its text colour, then reloads the current page with the
            // new flag.
            case R.id.tv_excellent: {
                excellentView.setSelected(!excellentView.isSelected());
                excellentView.setTextColor(excellentView.isSelected() ?
                        getResources().getColor(R.color.base_color) :
                        getResources().getColor(R.color.color_cc));
                //更新列表
                currentFragment.applyFilter(selectedSubject, searchEdit.getText().toString(),
                        excellentView.isSelected());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course);
        initView();
        if (getIntent() != null) {
            String next = getIntent().getStringExtra("to_next_page");
            // Only the exact value "to_search" triggers the jump to the search screen.
            if (!TextUtils.isEmpty(next) && TextUtils.equals(next, "to_search")) {
                //跳转到搜索页面
                SearchActivity.startForResult(this, 7);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, and any exception from the removal is
        // ignored.
        if (viewPager != null) {
            try {
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab strip on the swiped page, updates currentFragment and the indicator, then
     * reapplies the shared filters to the new page.
     */
    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentTab(position);
        selectTab(position);
        //更新列表
        currentFragment.applyFilter(selectedSubject, searchEdit.getText().toString(),
                excellentView.isSelected());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The popup closes on every pick, and picking the subject already in use stops here without a
     * reload or a report.
     */
    @Override
    public void onItemSelected(int position, String goodsName) {
        screenPopup.dismiss();
        if (TextUtils.equals(selectedSubject, goodsName)) {
            return;
        }
        // Position 0 shows the default filter label, while any other position shows the subject
        // name itself.
        String selectStr = position == 0 ? getResources().getString(R.string.screen) : goodsName;
        setFilterText(selectStr);
        //更新列表
        this.selectedSubject = goodsName;
        try {
            currentFragment.applyFilter(selectedSubject, searchEdit.getText().toString(),
                    excellentView.isSelected());
            // 上报搜索
            ResourceReporter.reportSearch(searchEdit.getText().toString(), selectedSubject);
        } catch (Exception ignored) {
        }
    }

    /**
     * The activity passes its own fragments list, so the writes in instantiateItem change that
     * same list.
     */
    public static class MicroCourseFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

        private List<T> fragments;

        public MicroCourseFragmentAdapter(FragmentManager fm, List<T> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // The state adapter may hand back a restored instance rather than the one from
            // getItem; writing it back lets fragments.get(position) in selectTab return the live
            // page.
            Object fragment = super.instantiateItem(container, position);
            fragments.set(position, (T) fragment);
            return fragment;
        }
    }

}
