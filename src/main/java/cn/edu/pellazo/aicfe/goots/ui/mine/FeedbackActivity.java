/*
 * Runs a two-page feedback screen in which a radio-button tab bar and a ViewPager holding two
 * FeedbackFragment pages (made with 0 and 1) stay in step: checking a tab moves the pager, and
 * selecting a page checks the matching tab. The page in view is tracked in currentFragment. That
 * page receives forwarded activity results and has its submit control hidden while the soft
 * keyboard seems open. It is also asked whether its input is empty before the screen is left. The
 * back key and the back icon both go through handleBackPress, and onCreate runs initViews before
 * bindListeners because the listeners attach to views found there.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseSwipeBackActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener, ViewPager.OnPageChangeListener {

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private RelativeLayout rootLayout;
    private ImageView backButton;

    private List<FeedbackFragment> fragments = new ArrayList<>();

    /**
     * Set to the first page in initViews and replaced in onPageSelected, so it follows the page in
     * view.
     */
    private FeedbackFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Pads the title bar by the status bar height so it sits below the transparent status bar
        // set next.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            findViewById(R.id.title_bar).setPadding(0, ScreenUtils.getStatusBarHeight(this),0,0);
        }
        StatusBarUtils.setTransparentStatusBar(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        rootLayout=findViewById(R.id.rl_global);

        backButton = findViewById(R.id.iv_back);

        tabGroup = findViewById(R.id.rg_tab);
        // Checked before bindListeners attaches the listener, so this start-up check does not call
        // onCheckedChanged.
        tabGroup.check(R.id.rb_complain);

        viewPager = findViewById(R.id.view_pager);

        fragments.add(FeedbackFragment.newInstance(0));
        fragments.add(FeedbackFragment.newInstance(1));
        // Must match the page the pager shows first, index 0, since no page-selected callback
        // fires for the initial page.
        currentFragment=fragments.get(0);

        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));

        viewPager.addOnPageChangeListener(this);
    }

    private void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);

        // Fires on every layout pass of the tree, including when the keyboard opening or closing
        // resizes the window.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment!=null){
            // Only the page in view gets the result; the other page never sees it.
            currentFragment.handleActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_complain: //投诉
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_suggestion: //建议
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                handleBackPress();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the tab calls onCheckedChanged, which asks the pager for the page already
        // selected.
        tabGroup.check(position == 0 ? R.id.rb_complain : R.id.rb_suggestion);
        if (currentFragment!=null) {
            currentFragment = fragments.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //判断窗口可见区域大小
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight=getWindow().getDecorView().getRootView().getHeight();
        //如果屏幕高度和Window可见区域高度差大于200，则键盘显示
        int keyBoardHeight=screenHeight-(r.bottom);
        // Continuing the example, if dpToPx(200) gives 600, then 820 is greater and the submit
        // control is hidden. With the keyboard closed, r.bottom is near 1920 and the control is
        // shown.
        if (keyBoardHeight> DensityUtils.dpToPx(200.0F)) {
            if (currentFragment!=null){
                currentFragment.setSubmitVisible(false);
            }
        }else {
            if (currentFragment!=null){
                currentFragment.setSubmitVisible(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            handleBackPress();
            // The back key is always consumed here, so leaving happens only through onBackPressed
            // in handleBackPress.
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 处理返回键按下
     */
    private void handleBackPress(){
        // With no current page, neither a back press nor the back icon does anything.
        if (currentFragment!=null){
            if (!currentFragment.isInputEmpty()){
                DialogUtils.createTwoButtonDialogWithText(this
                        , "返回后本页内容将不会被保存，\n确定要返回吗？"
                        , "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    // Only the confirm button leaves; any other button id falls
                                    // through and the screen stays open.
                                    case R.id.confirm:
                                        onBackPressed();
                                        break;
                                }
                            }
                        });
            }else {
                // Empty input means nothing would be lost, so the screen is left without asking.
                onBackPressed();
            }
        }
    }

}
