/*
 * Shows three course lists (not started, ongoing, complete) as pages of a ViewPager that stays in
 * step with a radio tab group, plus a subject filter popup and a keyword search box. initView
 * creates the three CourseOnlineListFragment pages with 205, 206 and 207 and opens on the ongoing
 * page. Checking a tab moves the pager, and swiping a page checks the matching tab. The search box
 * appears only on pages 0 and 2, and each of those pages keeps its own keyword. A subject picked
 * in the popup goes to all three lists, while a keyword returned from SearchActivity goes only to
 * the current page's list, together with the current subject.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnlineLiveFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, SearchPopGridAdapter.OnItemSelectedListener {


    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private List<BaseFragment> fragments = new ArrayList<>();
    private CourseOnlineListFragment notStartFragment;
    private CourseOnlineListFragment ongoingFragment;
    private CourseOnlineListFragment completeFragment;
    private TextView screenText;
    private PopupWindow screenPopup;
    /**
     * Current subject; onItemSelected compares against it so that picking the same subject again
     * does not reload the lists.
     */
    private String screenSubject = "全部";
    private RelativeLayout searchLayout;
    /**
     * Keywords kept per page so that switching tabs can put each page's last search back into the
     * shared search box.
     */
    private String notStartKeyword = "";
    private String completeKeyword = "";
    private TextView searchEdit;
    private ImageView searchDelImg;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_online;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Builds the popup only on the first call and returns early afterwards, so the adapter and its
     * selection persist; it never shows the popup, which toggleScreenPopup does.
     */
    private void showScreenPopup() {
        if (null != screenPopup) {
            return;
        }
        screenPopup = new PopupWindow(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(contentView);

        // The title has its own listener, and its id hits the default branch of onClick, so a tap
        // on it is swallowed instead of dismissing the popup through the root view.
        contentView.findViewById(R.id.tv_title).setOnClickListener(this);

        // A tap on the root view reaches onClick, whose pop_root case dismisses the popup.
        contentView.setOnClickListener(this);

        GridView gridView = contentView.findViewById(R.id.gridview);

        String[] arrayString = ResourceUtils.getStringArray(context, ResourceUtils.ARRAY_TYPE, R.array.screen_subject);
        SearchPopGridAdapter adapter = new SearchPopGridAdapter(getActivity(), arrayString);
        adapter.setListener(this);
        // Highlights the first grid item; this runs only once, because the popup is built only
        // once.
        adapter.setSelectedPosition(0);//默认第一个
        gridView.setAdapter(adapter);

        // The background drawable, outside-touchable and focusable settings let outside touches
        // and the back key dismiss the full-screen popup.
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets only the subject on the three lists; each page's keyword is not passed here.
     */
    private void applyScreenFilter(String subject) {
        notStartFragment.setSubjectFilter(subject);
        ongoingFragment.setSubjectFilter(subject);
        completeFragment.setSubjectFilter(subject);
    }

    /**
     * Shows the popup anchored at the tab group; if it is already showing, it returns without
     * dismissing it.
     */
    private void toggleScreenPopup(View view) {
        showScreenPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup((Activity) context, screenPopup, tabGroup, 0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Only pages 0 and 2 have a search box, so a search result that arrives while the
            // ongoing page is shown is ignored.
            if (requestCode == 2 && (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2)) {
                try {
                    // If data is null this throws, and the catch below leaves the UI unchanged.
                    // Example: key "math" on page 2 fills the box, shows the delete icon, stores
                    // completeKeyword and reloads the complete list with screenSubject and "math".
                    String key = data.getStringExtra("search_key_word");
                    if (!TextUtils.isEmpty(key)) {
                        LogUtils.errorToFile("LiveFragment keyword:" + key);
                        searchDelImg.setVisibility(View.VISIBLE);
                    } else {
                        searchDelImg.setVisibility(View.GONE);
                    }
                    searchEdit.setText(key);
                    if (viewPager.getCurrentItem() == 0) {
                        notStartKeyword = key;
                        notStartFragment.setSubjectAndKeyword(screenSubject, key);
                    } else if (viewPager.getCurrentItem() == 2) {
                        completeKeyword = key;
                        completeFragment.setSubjectAndKeyword(screenSubject, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CourseNotStartActivity.REQUEST_CODE) {
                notStartFragment.setSubjectAndKeyword(screenSubject, searchEdit.getText().toString());
            }
        }
    }

    @Override
    public void initView() {
        // Pages are added in order, so the list index equals the pager position that
        // onPageSelected, clearSearch and onActivityResult test for.
        notStartFragment = CourseOnlineListFragment.newInstance(205);
        fragments.add(notStartFragment);

        ongoingFragment = CourseOnlineListFragment.newInstance(206);
        fragments.add(ongoingFragment);

        completeFragment = CourseOnlineListFragment.newInstance(207);
        fragments.add(completeFragment);

        ScreenUtils.setViewStatusBarPadding(getActivity(), rootView, R.id.toolbar);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabGroup = rootView.findViewById(R.id.rg_tab);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rb_ongoing);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        // Page 1 matches the rb_ongoing tab checked above.
        viewPager.setCurrentItem(1);

        screenText = rootView.findViewById(R.id.tv_screen);
        screenText.setOnClickListener(this);

        searchLayout = rootView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchDelImg = rootView.findViewById(R.id.search_del_img);
        searchDelImg.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (null != viewPager) {
            try {
                // Drops the page listener; any failure is ignored so that super.onDestroy still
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
        // Permission results are forwarded only to the ongoing list.
        ongoingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checks the tab for the new page. The check listener then calls setCurrentItem with the
        // page already shown, so the two listeners stop there.
        switch (position) {
            case 0:
                tabGroup.check(R.id.rb_not_start);
                break;
            case 1:
                tabGroup.check(R.id.rb_ongoing);
                break;
            case 2:
                tabGroup.check(R.id.rb_complete);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // setCurrentItem runs before the keyword handling, so clearSearch sees the new page and
        // resets that page's keyword. Example: checking rb_not_start with an empty notStartKeyword
        // sets hint 2, empties the box and reloads the not-started list with an empty keyword.
        switch (checkedId) {
            case R.id.rb_not_start:
                searchLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                if (!TextUtils.isEmpty(notStartKeyword)) {
                    searchEdit.setText(notStartKeyword);
                    searchDelImg.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setHint(R.string.search_hint_course_2);
                    clearSearch();
                }
                break;
            case R.id.rb_ongoing:
                searchLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_complete:
                searchLayout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
                if (!TextUtils.isEmpty(completeKeyword)) {
                    searchEdit.setText(completeKeyword);
                    searchDelImg.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setHint(R.string.search_hint_course);
                    clearSearch();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_screen:
                toggleScreenPopup(view);
                break;
            case R.id.pop_root:
                screenPopup.dismiss();
                break;
            case R.id.rl_search:
                // Uses the host activity with request code 2, so the result arrives at
                // OnlineMainActivity, which forwards it to this fragment.
                SearchActivity.startForResult(getActivity(), 2);
                break;
            case R.id.search_del_img:
                clearSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int position, String content) {
        // The popup is dismissed even when the choice is unchanged; only a new subject relabels
        // the button and refilters.
        screenPopup.dismiss();
        if (TextUtils.equals(screenSubject, content))
            return;
        // Position 0 shows the generic screen label instead of the item's text.
        screenText.setText(position == 0 ? getActivity().getResources().getString(R.string.screen) : content);
        screenSubject = content;

        applyScreenFilter(content);
    }

    /**
     * 清除搜索
     */
    public void clearSearch() {
        // Does nothing on the ongoing page, which has no search box.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
            searchEdit.setText("");
            searchDelImg.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 0) {
                notStartKeyword = "";
                notStartFragment.setSubjectAndKeyword(screenSubject, "");
            } else if (viewPager.getCurrentItem() == 2) {
                completeKeyword = "";
                completeFragment.setSubjectAndKeyword(screenSubject, "");
            }
        }
    }

    public void checkOngoingTab() {
        // tabGroup is null until initView has run, so a call made before the view exists is
        // ignored.
        if (null == tabGroup) {
            return;
        }

        if (tabGroup.getCheckedRadioButtonId() != R.id.rb_ongoing) {
            tabGroup.check(R.id.rb_ongoing);
        }
    }
}
