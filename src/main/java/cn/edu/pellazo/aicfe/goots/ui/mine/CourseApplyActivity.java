/*
 * Shows a course list fragment under a title bar whose filter button opens a full-screen popup.
 * The popup has two grids: subjects from a string-array resource and fixed course statuses.
 * Picking an entry closes the popup and ignores a repeat of the current choice. Otherwise it
 * records the choice in subjectFilter or statusFilter and passes it to the fragment; statuses are
 * first turned from their Chinese label into a backend code. The popup is built once in initPopup
 * and reused on later opens, and results for request code 2 are forwarded to the fragment.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseListFragment;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;

public class CourseApplyActivity extends BaseActivity implements View.OnClickListener {

    private CourseListFragment courseFragment;
    private PopupWindow popup;
    /**
     * Both start as "全部". For status this equals entry 0, which the grid marks as selected, so
     * tapping it first changes nothing.
     */
    private String subjectFilter = "全部";
    private String statusFilter = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_closed);

        initViews();
    }

    private void initViews() {
        // courseFragment is kept so the filter callbacks and onActivityResult reach the same
        // instance that replace puts into frame_container.
        courseFragment = CourseListFragment.newInstance(216);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_container, courseFragment);
        transaction.commit();

        showBackButton();
        setTitleText(R.string.apply_course);
        showFilterText();
        // Must run before the filter button can be clicked, because showPopup reads popup without
        // a null check.
        initPopup();
        setFilterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    private void showPopup() {
        // A popup already on screen is left as is rather than shown again.
        if (popup.isShowing()) {
            return;
        }

        PopupUtils.showAsDropDown(CourseApplyActivity.this, popup, titleBar, 0, 0);
    }

    /**
     * Callback for the status grid: the popup closes even when the same status is picked again,
     * and only a changed choice reaches the fragment.
     */
    private void onStatusSelected(int pos, String subject) {
        popup.dismiss();
        if (TextUtils.equals(statusFilter, subject)) {
            return;
        }
        statusFilter = subject;

        if (courseFragment != null) {
            String status = toStatusCode(subject);
            courseFragment.setLessonStatusFilter(status); // for local filter base on status
        }
    }

    /**
     * Labels with no case, including "全部", fall through and return "". For example "进行中" returns
     * "under_way".
     */
    private String toStatusCode(String cnStatus) { // 中文状态转换成后台英文代码
        String code = "";

        switch (cnStatus) {
            case "未开始":
                code = "no_start";
                break;
            case "进行中":
                code = "under_way";
                break;
            case "已完成":
                code = "terminate";
                break;
        }

        return code;
    }

    /**
     * Same flow as onStatusSelected, but the subject label goes to the fragment unchanged, with no
     * code conversion.
     */
    private void onSubjectSelected(int pos, String subject) {
        popup.dismiss();
        if (TextUtils.equals(subjectFilter, subject)) {
            return;
        }
        subjectFilter = subject;

        if (courseFragment != null) {
            courseFragment.filterBySubject(subject);
        }
    }

    private void initPopup() {
        // Built only once; later calls keep the existing popup and its adapters.
        if (popup != null) {
            return;
        }

        popup = new PopupWindow(this);
        @SuppressLint("InflateParams")
        View contentView = View.inflate(this, R.layout.pop_layout_screen_live, null);
        popup.setContentView(contentView);

        contentView.findViewById(R.id.tv_title).setOnClickListener(this);
        // Clicks on the content and its title go to onClick, which acts only on the pop_root id.
        contentView.setOnClickListener(this);

        GridView subjectGrid = contentView.findViewById(R.id.gridview);
        String[] subjectList = ResourceUtils.getStringArray(this, ResourceUtils.arrayKey, R.array.screen_subject);

        SearchPopGridAdapter subjectAdapter = new SearchPopGridAdapter(this, subjectList);
        subjectAdapter.setListener((pos, subject) -> onSubjectSelected(pos, subject));
        subjectAdapter.setSelectedPosition(0);
        subjectGrid.setAdapter(subjectAdapter);

        ((TextView) contentView.findViewById(R.id.tv_grade)).setText("课程状态");
        contentView.findViewById(R.id.tv_grade).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.gv_grade).setVisibility(View.VISIBLE);
        String statusList[] = {"全部", "未开始", "进行中", "已完成"};
        SearchPopGridAdapter statusAdapter = new SearchPopGridAdapter(this, statusList);
        statusAdapter.setListener((pos, status) -> onStatusSelected(pos, status));
        statusAdapter.setSelectedPosition(0);
        ((GridView)contentView.findViewById(R.id.gv_grade)).setAdapter(statusAdapter);

        // Translucent black ARGB background behind the content. Outside touch plus focusable lets
        // a tap outside, or the back key, dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.pop_root:
                popup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful result with request code 2 is forwarded to the course fragment;
            // all others stop at super.
            if (requestCode == 2) {
                courseFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
