/*
 * Generic screen that shows one URL in a WebView, taking the URL and title from intent extras. The
 * static helpers build that intent, and subclasses such as SlpSpecialActivity reuse createIntent
 * with their own class. onCreate creates the WebView in code and sets up loading and progress
 * callbacks before loading. An empty URL shows a toast and closes the screen. Back first walks the
 * page history, and onDestroy detaches and destroys the WebView.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

/**
 * 通用网页（在线客服、找回账号等）
 */
public class WebViewActivity extends BaseActivity {

    public static void launch(Activity activity, String url, String title) {
        activity.startActivity(createIntent(activity, WebViewActivity.class, url, title));
    }

    /**
     * Puts the URL and title into the extras under "url" and "title", the keys onCreate reads.
     */
    protected static Intent createIntent(Context context, Class<?> cls, String url, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private TextView loadingText;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A missing title shows as empty until onReceivedTitle may replace it.
        setTitleText(TextUtils.isEmpty(title) ? "" : title);

        RelativeLayout contentLayout = findViewById(R.id.rl_common_problem);
        progressBar = findViewById(R.id.pb_loading);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingText = findViewById(R.id.tv_loading);

        // The WebView is created here and added to the container at run time, so onDestroy can
        // remove and destroy it.
        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(webView);
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and wide viewport with overview mode are turned on so pages can
        // run scripts, keep local storage and fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay is shown from the start of each page load until it finishes,
                // including loads after in-page navigation.
                showLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showLoading(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title is used only when the caller gave no title, and only when
                // that page title is not empty.
                if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(pageTitle)) {
                    setTitleText(pageTitle);
                }
            }
        });
        // Checked after setup, so an empty URL finishes the screen with the WebView already
        // attached; onDestroy then cleans it up.
        if (TextUtils.isEmpty(url)) {
            MessageUtils.showToast(R.string.bnu_webview_url_null);
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Shows or hides the progress bar, the overlay and its text together.
     */
    private void showLoading(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        loadingLayout.setVisibility(visibility);
        loadingText.setVisibility(visibility);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history, and closes the screen
        // otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, then set to null so that
        // onKeyDown's null check skips it.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
