/*
 * Shows the user's collected items in three pages (courses, micro courses and FAQ favorites) in a
 * ViewPager, with a RadioGroup of tabs kept in step with the pager. A subject chosen in a popup
 * grid and a keyword returned from SearchActivity are stored here and passed together to the
 * course and micro-course fragments by refreshResults. The FAQ page uses its own filter and has
 * its search bar hidden. A CollectEvent received through EventBus while the activity is alive
 * refilters the course list.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FAQFavoriteFragment;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectedActivity extends BaseSwipeBackActivity {

    /** 我的收藏 */
    public static void launch(Context context) {
        // The context must be an Activity, because it is cast before startActivity is called.
        Intent intent = new Intent(context, CollectedActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 从答疑
     * @param form 来源，2 为答疑
     */
    public static void launchFrom(Context context, int form) {
        Intent intent = new Intent(context, CollectedActivity.class);
        // initViews reads FROM: a value of 2 opens the FAQ tab, and any other value or a missing
        // extra leaves the course tab selected.
        intent.putExtra("FROM", form);
        ((Activity) context).startActivity(intent);
    }

    private ImageView backButton;
    private RadioGroup tabGroup;

    private TextView screenText;
    private PopupWindow screenPopup;

    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelImg;

    private ViewPager viewPager;
    private CourseListFragment courseFragment;
    private MicroCourseFragment microCourseFragment;
    private FAQFavoriteFragment faqFragment;
    /**
     * The order of this list sets the pager positions (0 course, 1 micro course, 2 FAQ), and the
     * click and page listeners use those numbers directly.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * This is the current subject filter. screenCallback compares a new choice against it so that
     * picking the same subject again does nothing.
     */
    private String screenSubject = "全部";

    /**
     * 注册EventBus,数据更新后的刷新
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected);
        ScreenUtils.setStatusBarPadding(this, R.id.toolbar);
        initViews();
        // Registration comes after initViews so that courseFragment and searchEdit already exist
        // when collectChange is delivered.
        EventBus.getDefault().register(this);
    }

    /**
     * 取消注册EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收藏状态改变
     */
    @Subscribe
    public void collectChange(CollectEvent event) {
        // Only the course fragment is refiltered here, using the current subject and the raw text
        // of the search box.
        courseFragment.filterBySubjectAndKeyword(screenSubject, searchEdit.getText().toString());
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. For handled codes, data is read without a null
        // check.
        if (resultCode == RESULT_OK) {
            // For request code 10001, the list is refreshed only when the result carries
            // collect_change set to true.
            if (requestCode == 10001) {
                boolean changed = data.getBooleanExtra("collect_change", false);
                if (changed) {
                    refreshResults();
                }
            } else if (requestCode == 8 || requestCode == 9) {
                searchEdit.setText(data.getStringExtra("search_key_word"));
                searchDelImg.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString())
                        ? View.GONE : View.VISIBLE);
                refreshResults();
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        tabGroup = findViewById(R.id.rg_tab);
        // The course tab is checked before checkedListener is attached, so this does not move the
        // pager, which starts at position 0 anyway.
        tabGroup.check(R.id.rb_course);
        screenText = findViewById(R.id.tv_screen);
        searchLayout = findViewById(R.id.rl_search);
        searchEdit = findViewById(R.id.search_edit);
        searchDelImg = findViewById(R.id.search_del_img);

        viewPager = findViewById(R.id.view_pager);
        courseFragment = CourseListFragment.newInstance(209);
        microCourseFragment = MicroCourseFragment.newInstance(4);
        faqFragment = FAQFavoriteFragment.newInstance();

        fragments.add(courseFragment);
        fragments.add(microCourseFragment);
        fragments.add(faqFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));

        backButton.setOnClickListener(clickListener);
        screenText.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
        searchDelImg.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(checkedListener);
        viewPager.addOnPageChangeListener(pageListener);

        // This runs after the listeners are attached, so checking rb_faq fires checkedListener,
        // which moves the pager to position 2 and hides the search bar.
        int form = getIntent().getIntExtra("FROM", 0);
        if(form == 2) { // FAQ
            tabGroup.check(R.id.rb_faq);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_screen:
                    // On the FAQ page, filtering is handed to faqFragment. The subject popup is
                    // used only for the other two pages.
                    if (viewPager.getCurrentItem() == 2) { // faq fragment
                        faqFragment.showFilter();
                    } else {
                        showScreenPopup(v);
                    }
                    break;
                case R.id.rl_search:
                    // The request code depends on the page: position 0 uses 8, and any other page
                    // uses 9.
                    if(viewPager.getCurrentItem() == 0) {
                        SearchActivity.startForResult(CollectedActivity.this, 8);
                    } else {
                        SearchActivity.startForResult(CollectedActivity.this, 9);
                    }
                    break;
                case R.id.search_del_img:
                    // Clearing the text always hides the delete icon, and refreshResults then
                    // refilters with an empty keyword.
                    searchEdit.setText("");
                    searchDelImg.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString())
                            ? View.GONE : View.VISIBLE);
                    refreshResults();
                    break;
                // pop_root is the popup's full-screen root, so a tap on the dimmed area closes the
                // popup.
                case R.id.pop_root:
                    screenPopup.dismiss();
                    break;
            }
        }
    };

    private void refreshResults() {
        try {
            // Both fragments get the same subject and keyword, with the keyword set to "" when the
            // box is empty. The FAQ fragment is not refreshed. Exceptions are printed and not
            // rethrown, so a failing filter does not end the activity.
            courseFragment.filterBySubjectAndKeyword(screenSubject, (
                    !TextUtils.isEmpty(searchEdit.getText().toString())
                            ? searchEdit.getText().toString() : ""));
            microCourseFragment.applyFilter(screenSubject, (
                            !TextUtils.isEmpty(searchEdit.getText().toString())
                                    ? searchEdit.getText().toString() : ""),
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.rb_course:
                    // setCurrentItem fires onPageSelected, which checks the same button again.
                    // RadioGroup.check ignores an id that is already checked, so the two listeners
                    // do not loop.
                    viewPager.setCurrentItem(0);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdit.setHint(R.string.search_hint_collect_course);
                    break;
                case R.id.rb_micro_course:
                    viewPager.setCurrentItem(1);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdit.setHint(R.string.search_hint_collect_micro_course);
                    break;
                case R.id.rb_faq:
                    // No hint is set here. onPageSelected sets the FAQ hint when the pager reaches
                    // position 2.
                    viewPager.setCurrentItem(2);
                    searchLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // When the user swipes, checking the tab fires checkedListener whenever the checked
            // button changes, so search bar visibility follows the page.
            switch (position) {
                case 0:
                    tabGroup.check(R.id.rb_course);
                    searchEdit.setHint(R.string.search_hint_collect_course);
                    break;
                case 1:
                    tabGroup.check(R.id.rb_micro_course);
                    searchEdit.setHint(R.string.search_hint_collect_micro_course);
                    break;
                case 2:
                    tabGroup.check(R.id.rb_faq);
                    searchEdit.setHint(R.string.slp_faq_favorite_search_hint);
                    break;
            }
        }
    };

    private void showScreenPopup(View v) {
        // The popup is built once and then reused, so the grid keeps its selection between
        // openings.
        initPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        // The popup drops down from the toolbar with zero offsets.
        PopupUtils.showAsDropDown(CollectedActivity.this, screenPopup,
                findViewById(R.id.toolbar), 0, 0);
    }

    private void initPopup() {
        if (screenPopup != null) {
            return;
        }

        screenPopup = new PopupWindow(this);
        @SuppressLint("InflateParams")
        View contentView = View.inflate(this,
                R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(contentView);

        contentView.findViewById(R.id.pop_root).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_title).setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);

        GridView gridView = contentView.findViewById(R.id.gridview);
        // Subject labels come from a string array resource, and position 0 is preselected in the
        // grid.
        String[] subjectList = ResourceUtils.getStringArray(this, ResourceUtils.arrayKey, R.array.screen_subject);

        SearchPopGridAdapter subjectAdapter = new SearchPopGridAdapter(this, subjectList);
        subjectAdapter.setListener(screenCallback);
        subjectAdapter.setSelectedPosition(0);
        gridView.setAdapter(subjectAdapter);

        // The background is semi-transparent and the popup is sized to fill the screen, so the
        // content behind shows dimmed.
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        // Outside touches and focus let a touch outside the popup or the back key close it.
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private SearchPopGridAdapter.OnItemSelectedListener screenCallback
            = new SearchPopGridAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int pos, String content) {
            screenPopup.dismiss();
            // Choosing the current subject again only closes the popup, with no refilter.
            if (TextUtils.equals(screenSubject, content)) {
                return;
            }
            // Position 0 shows the generic screen label in place of its item text. For example,
            // choosing position 3 shows that item's text, while choosing position 0 shows the
            // screen string.
            screenText.setText(pos == 0 ? getResources().
                    getString(R.string.screen) : content);
            screenSubject = content;

            refreshResults();
        }
    };

}
