/*
 * Hosts a course list fragment under a title bar and lets the user narrow it by subject through a
 * full-screen popup grid. The popup is built once during setup and reused; the title bar's filter
 * button shows it below the title bar. A grid pick dismisses it, updates the filter label and
 * forwards the chosen value to the fragment, while currentFilter makes a repeated pick do nothing.
 */
package cn.edu.pellazo.aicfe.goots.ui.holiday;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;

public class CourseClosedActivity extends BaseActivity implements View.OnClickListener, SearchPopGridAdapter.OnItemSelectedListener {

    private CourseListFragment courseFragment;

    private PopupWindow popupWindow;
    /**
     * Last value passed to the fragment; onItemSelected compares against it to skip a repeat pick.
     */
    private String currentFilter = "全部";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_closed);

        initViews();
    }


    /**
     * 初始化popup
     */
    private void initPopup() {
        // Built at most once; later calls keep the existing popup and its adapter state.
        if (popupWindow != null) return;
        popupWindow = new PopupWindow(this);
        View popView = View.inflate(this, R.layout.pop_layout_screen_live, null);
        popupWindow.setContentView(popView);
        View tvTitle = popView.findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        popView.setOnClickListener(this);

        GridView gridView = (GridView) popView.findViewById(R.id.gridview);
        String[] strings = ResourceUtils.getStringArray(this, ResourceUtils.SUBJECT_KEY, R.array.screen_subject);
        SearchPopGridAdapter adapter = new SearchPopGridAdapter(this, strings);
        adapter.setListener(this);
        adapter.setSelectedPosition(0);
        gridView.setAdapter(adapter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        //对popupwindow设置触摸点击消失
        popupWindow.setOutsideTouchable(true);
        // With outside touch enabled, focus lets the popup close on a touch outside it or on the
        // back key.
        popupWindow.setFocusable(true);

        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        courseFragment = CourseListFragment.newInstance(201);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out whatever frame_container holds; courseFragment keeps the reference
        // used for filtering and result forwarding.
        transaction.replace(R.id.frame_container, courseFragment);
        transaction.commit();

        initTitleBar();
        setTitleText(R.string.holiday_course_closed);
        hideFilterText();
        // Must run before the filter button can be tapped, since showPopup reads popupWindow
        // without a null check.
        initPopup();
        setFilterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * 显示pop
     */
    private void showPopup() {
        if (popupWindow.isShowing()) return;
        PopupUtils.showAsDropDown(this, popupWindow, titleBar,0,0);
    }


    @Override
    public void onClick(View v) {
        // Only a view whose id is pop_root dismisses here; a click on the title view, whose id is
        // tv_title, has no effect.
        if (v.getId() == R.id.pop_root) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemSelected(int position, String value) {
        // Dismissed first so the popup closes even when the pick is a repeat.
        popupWindow.dismiss();
        if(TextUtils.equals(currentFilter, value)) {
            return;
        }
        String showValue;
        // Position 0 shows the generic screen label instead of its own text, yet its raw value is
        // still stored and sent to the fragment; picking position 3, by contrast, both shows and
        // filters by that item's value.
        if(position == 0) {
            showValue = getResources().getString(R.string.screen);
        } else {
            showValue = value;
        }
        setFilterText(showValue);
        currentFilter = value;
        if(null != courseFragment) {
            courseFragment.filterBySubject(value);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only an OK result for request code 2 is handed on to the fragment; anything else
            // stops at the base class.
            if (requestCode == 2) {
                courseFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
