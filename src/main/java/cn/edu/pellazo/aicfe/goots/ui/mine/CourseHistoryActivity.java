/*
 * Shows a course history screen with two course lists in a ViewPager, kept in step with a
 * two-button RadioGroup. A subject filter popup and a keyword returned from SearchActivity are
 * held in currentSubject and searchEdit. Each change to either re-filters both list fragments
 * through refreshCourseLists, so both pages always share the same subject and keyword.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseHistoryActivity extends BaseSwipeBackActivity {

    private ImageView backButton;
    private TextView screenText;
    private RelativeLayout searchLayout;
    private TextView searchEdit;
    private ImageView searchDelImage;
    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private CourseListFragment courseFragment;
    private CourseListFragment microCourseFragment;

    /**
     * Page order matters: index 0 is the live course list and index 1 the micro course list,
     * matching the tab mapping in both listeners.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Last applied subject; the popup listener compares against it to skip re-filtering when the
     * same subject is picked again.
     */
    private String currentSubject="全部";

    /**
     * Created lazily on the first filter click and reused afterwards, so its grid selection
     * persists between openings.
     */
    private PopupWindow screenPopup;

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws
     * ClassCastException.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CourseHistoryActivity.class);
        ((Activity) context).startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_history);
        ScreenUtils.setStatusBarPadding(this, R.id.toolbar);
        initViews();
    }

    private void initViews(){
        backButton = findViewById(R.id.iv_back);

        tabGroup = findViewById(R.id.rg_tab);
        // Checked before the change listener is attached, so this initial selection does not move
        // the pager.
        tabGroup.check(R.id.rb_course);

        screenText=findViewById(R.id.tv_screen);

        searchLayout=findViewById(R.id.rl_search);

        searchEdit=findViewById(R.id.search_edit);

        searchDelImage=findViewById(R.id.search_del_img);

        viewPager = findViewById(R.id.view_pager);

        // Both pages use the same fragment class and differ only by the argument given to
        // newInstance.
        courseFragment = CourseListFragment.newInstance(214);
        microCourseFragment = CourseListFragment.newInstance(215);

        fragments.add(courseFragment);
        fragments.add(microCourseFragment);

        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));

        backButton.setOnClickListener(clickListener);

        screenText.setOnClickListener(clickListener);

        searchLayout.setOnClickListener(clickListener);

        searchDelImage.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(checkedChangeListener);

        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    /**
     * One listener serves both the activity's views and the popup's views, dispatching on view id;
     * ids without a case do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back://返回
                    finish();
                    break;
                case R.id.tv_screen://筛选
                    showScreenPopup(v);
                    break;
                case R.id.rl_search://搜索
                    // Request code 5 must match the case in onActivityResult for the returned
                    // keyword to be applied.
                    SearchActivity.startForResult(CourseHistoryActivity.this, 5);
                    break;
                case R.id.search_del_img://删除搜索
                    searchEdit.setText("");
                    // Right after clearing, the text is empty, so this always hides the delete
                    // icon here.
                    searchDelImage.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString())?View.GONE:View.VISIBLE);
                    refreshCourseLists();
                    break;
                case R.id.pop_root:
                    screenPopup.dismiss();
                    break;
            }
        }
    };

    private void showScreenPopup(View anchor){
        // Builds the popup only on first use, then skips showing it again if it is already
        // visible.
        initScreenPopup();
        if (screenPopup.isShowing()) {
            return;
        }
        // Shown against the toolbar with zero offsets rather than the clicked view.
        PopupUtils.showPopup(this,screenPopup,findViewById(R.id.toolbar),0,0);
    }

    private void initScreenPopup(){
        if (screenPopup!=null){
            return;
        }
        screenPopup=new PopupWindow(this);
        View rootView = View.inflate(this, R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(rootView);
        rootView.findViewById(R.id.pop_root).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_title).setOnClickListener(clickListener);
        rootView.setOnClickListener(clickListener);

        GridView contentView =rootView.findViewById(R.id.gridview);
        String[]content= ResourceUtils.getStringArray(this, ResourceUtils.arrayType, R.array.screen_subject);
        SearchPopGridAdapter adapter=new SearchPopGridAdapter(this,content);
        adapter.setListener(screenItemListener);
        // Position 0 is highlighted only when the popup is first built; later choices keep
        // whatever the adapter records.
        adapter.setSelectedPosition(0);
        contentView.setAdapter(adapter);

        //半透明遮罩背景
        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        // With a background drawable set, outside touches dismiss the popup and focus lets it take
        // key events.
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        // Full-window size lets the tinted background cover the whole screen behind the grid.
        screenPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_course: //直播课程
                    // Selecting a page triggers onPageSelected, which re-checks this same button;
                    // RadioGroup ignores checking an already checked id, so the two listeners do
                    // not loop.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_micro_course: //微课程
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 maps to the micro course tab.
            tabGroup.check(position == 0 ? R.id.rb_course : R.id.rb_micro_course);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final SearchPopGridAdapter.OnItemSelectedListener screenItemListener=new SearchPopGridAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position, String content) {
            // Dismissed before the duplicate check, so picking the current subject just closes the
            // popup.
            screenPopup.dismiss();
            if (TextUtils.equals(currentSubject,content)) {
                return;
            }
            // Item 0 shows the generic filter label instead of its own text, while currentSubject
            // still takes the item text.
            screenText.setText(position==0? getResources().getString(R.string.screen):content);
            currentSubject=content;
            refreshCourseLists();
        }
    };

    /**
     * Sends the same subject and keyword to both fragments, passing an empty string when no
     * keyword is set.
     */
    private void refreshCourseLists(){
        try {
            courseFragment.filterBySubjectAndKeyword(currentSubject,!TextUtils.isEmpty(searchEdit.getText().toString())?searchEdit.getText().toString():"");
            microCourseFragment.filterBySubjectAndKeyword(currentSubject,!TextUtils.isEmpty(searchEdit.getText().toString())?searchEdit.getText().toString():"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the search screen is handled; cancelled results leave the
        // keyword unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode){
                    case 5://搜索课程
                        // If the extra is absent the text becomes empty, the delete icon is hidden
                        // and the lists are filtered by subject alone.
                        searchEdit.setText(data.getStringExtra("search_key_word"));
                        searchDelImage.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString())?View.GONE:View.VISIBLE);
                        refreshCourseLists();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
