/*
 * Wraps each subclass layout in a shared frame. setContentView inflates activity_base, inflates
 * the given layout into base_content, then binds the title bar, back button, right text and filter
 * views. Every title-bar helper checks for null, because a layout may lack any of these views. The
 * loading dialog is created in onCreate and dismissed in onDestroy.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

/**
 * 带标题栏和加载框的Activity基类
 */
public class BaseActivity extends BaseSwipeBackActivity {

    /**
     * Both are set to this in onCreate and are null before it.
     */
    protected Activity activity2;
    protected Context context2;
    protected View titleBar;
    protected TextView titleText;
    protected TextView rightText;
    protected TextView filterText;
    protected ImageView backButton;
    protected PromptDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity2 = this;
        context2 = this;
        // Created here, so showLoading does nothing useful before super.onCreate has run.
        loadingDialog = new PromptDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts always end up nested in base_content; calling setContentView with a
        // View instead bypasses this override and the title bar.
        super.setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        // Runs on every setContentView call, so the view fields point into the current layout.
        initTitleBar();
    }

    protected void initTitleBar() {
        titleBar = findViewById(R.id.base_title_bar);
        titleText = findViewById(R.id.base_title);
        rightText = findViewById(R.id.base_right);
        filterText = findViewById(R.id.tv_filter);
        setupBackButton();
    }

    protected void setupBackButton() {
        backButton = findViewById(R.id.base_back);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            // Uses onBackPressed so a subclass's back handling also applies to the title-bar
            // button.
            backButton.setOnClickListener(v -> onBackPressed());
        }
    }

    protected void showBackButton() {
        if (backButton != null) backButton.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title) {
        if (titleText != null) titleText.setText(title);
    }

    public void setTitleText(int resId) {
        if (titleText != null) titleText.setText(resId);
    }

    protected void showRightText() {
        if (rightText != null) rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightText(String text) {
        if (rightText != null) rightText.setText(text);
    }

    protected void setRightClickListener(View.OnClickListener listener) {
        if (rightText != null) rightText.setOnClickListener(listener);
    }

    protected void showFilterText() {
        if (filterText != null) filterText.setVisibility(View.VISIBLE);
    }

    protected void hideFilterText() {
        if (filterText != null) filterText.setVisibility(View.GONE);
    }

    protected void setFilterText(String text) {
        // A null or empty text falls back to the R.string.screen label.
        if (filterText != null) filterText.setText(TextUtils.isEmpty(text) ? getString(R.string.screen) : text);
    }

    protected void setFilterClickListener(View.OnClickListener listener) {
        if (filterText != null) filterText.setOnClickListener(listener);
    }

    protected void showAppBar() {
        if (titleBar != null) titleBar.setVisibility(View.VISIBLE);
    }

    protected void hideAppBar() {
        if (titleBar != null) titleBar.setVisibility(View.GONE);
    }

    /**
     * Hides the app bar and sets the window full-screen flag; exitFullScreen undoes the same steps
     * in reverse order.
     */
    protected void enterFullScreen() {
        hideAppBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showAppBar();
    }

    protected void showLoading() {
        showLoading("加载中...");
    }

    protected void showLoading(String message) {
        // Skipped while finishing, because showing a dialog on a finishing activity can fail; the
        // message is set after show.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.show();
            loadingDialog.setMessage(message);
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        dismissLoading();
        super.onDestroy();
    }
}
