/*
 * Shows a page from the file server in an in-app WebView. The page is a relative path passed in
 * the launch intent. launch() puts the path and a title into extras and starts the screen, but
 * only shows a toast when the path is empty. onCreate finds the WebView before initData reads the
 * extras, configures the view and loads the server base joined with the path. Two known policy
 * paths get a title text from string resources; any other path leaves the title text empty.
 */
package cn.edu.pellazo.aicfe.goots.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

public class BnuWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A null or empty url starts nothing and only shows a toast, so a screen opened through here
     * always has a non-empty path extra.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, BnuWebViewActivity.class);
        if (TextUtils.isEmpty(url)) {
            MessageUtils.showToast(R.string.bnu_webview_url_null);
        } else {
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title", title);
            context.startActivity(intent);
        }
    }

    WebView webView;
    private String url;
    private String title;

    protected void initData() {
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
        // Must run after url is read above, since getPageTitle switches on it.
        setTitleText(getPageTitle());
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        //禁用缩放功能
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        // 设置缓存
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // While this flag is set, images served over the network are not loaded.
        webSettings.setBlockNetworkImage(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is not shown at all.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView; returning true tells the WebView the navigation
                // was handled here.
                view.loadUrl(url);
                return true;
            }
        });
// 加载需要显示的网页
        webView.loadUrl(ServerConfig.filesUrl + url);
        setTitle(title);
    }

    @Override
    public void onClick(View view) {
    }

    protected void initViews() {
        webView = findViewById(R.id.bnu_webview);
        showBackButton(); // 返回按钮
    }


    /**
     * Maps a path to a display title: "policy/privacy.html" gives policy_name and
     * "policy/agreement.html" gives agreement_name. A null, empty or any other path gives "".
     */
    private String getPageTitle() {
        String showTitle = "";
        if (!TextUtils.isEmpty(url)) {
            switch (url) {
                case "policy/privacy.html":
                    showTitle = getString(R.string.policy_name);
                    break;
                case "policy/agreement.html":
                    showTitle = getString(R.string.agreement_name);
                    break;
            }
        }
        return showTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnu_webview_layout);
        hideAppBar();
        // initViews must come before initData, which reads webView and would fail on a null field
        // otherwise.
        initViews();
        initData();


    }
}
