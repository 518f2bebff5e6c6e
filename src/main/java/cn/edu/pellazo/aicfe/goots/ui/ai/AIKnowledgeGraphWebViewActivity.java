/*
 * Shows a knowledge-tree web page in a WebView built at runtime. It sends the launch parameters to
 * that page, and when the page reports a tapped node it opens the micro-course recommendation
 * screen. start() packs a params JSON and a keyword into extras; onCreate reads them, sets the
 * title and builds the WebView, whose URL carries the stored access token as an auth query
 * parameter. pageClient shows a loading overlay while a page loads, then hides it and calls the
 * page's initParams. A delayed task reloads the page when loading overruns timeoutMillis, and
 * main-frame errors run that task at once.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AIKnowledgeGraphWebViewActivity extends BaseActivity {

    /**
     * Gson target for the JSON string the page passes to nodeResult, mapping the keys code, name
     * and parent_code.
     */
    static class _H5Result implements Serializable {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;

        @SerializedName("parent_code")
        private String parentCode;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getParentCode() {
            return parentCode;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }
    }

    /**
     * js 交互接口
     */
    public class KnowledgeTreeJsInterface {
        /**
         * Exposed to the page under the name "android", so script calls android.nodeResult(json)
         * with a JSON object describing the chosen node.
         */
        @JavascriptInterface
        public void nodeResult(String result) {
            // Null or empty strings are ignored; a non-empty string is parsed and only acted on
            // when parent_code is present, so a root node without a parent opens nothing.
            if(!TextUtils.isEmpty(result)){
                LogUtils.errorToFile("nodeResult:" + result);

                _H5Result h5Result = GsonUtils.fromJson(result, _H5Result.class);
                if(h5Result != null && !TextUtils.isEmpty(h5Result.getParentCode())){
                    LogUtils.errorToFile("nodeResult h5Result.getParentCode():" + h5Result.getParentCode());
                    // Passes parent code, node code (empty string when absent), an empty third
                    // argument and the keyword received at launch.
                    AIRecommendMicroCourseActivity.startWithAbility(activity2,
                            TextUtils.isEmpty(h5Result.getParentCode()) ? "" : h5Result.getParentCode(),
                            TextUtils.isEmpty(h5Result.getCode()) ? "" : h5Result.getCode(), "", keyword);
                }
            }
        }
    }

    /**
     * Base page address; initWebView may replace it in pageUrl with a copy carrying an auth query
     * parameter.
     */
    private final static String KNOWLEDGE_TREE_PAGE = ServerConfig.evaluationFilesUrl + "knowledgeTree.html";

    private RelativeLayout webContainer;
    private ProgressBar progressBar;
    private RelativeLayout loadingLayout; //loading动画
    private TextView loadingText;
    private String pageTitle;
    /**
     * Delay in milliseconds between a page start and the reload done by timeoutTask, unless
     * onPageFinished cancels it first.
     */
    private long timeoutMillis = 6000;//6秒：超时

    private WebView webView;
    private WebSettings webSettings;
    private String paramsJson;
    private String keyword;
    /**
     * URL loaded at start and on every timeout reload, so the auth parameter set in initWebView is
     * kept on reloads.
     */
    private String pageUrl = KNOWLEDGE_TREE_PAGE;

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler();
    /**
     * Blanks the view, drops its back history and loads pageUrl again; the new load fires
     * onPageStarted, which schedules the next timeout check.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The task can still be queued when onDestroy has already set webView to null, so the
            // check avoids a crash.
            if (webView != null) {
                webView.loadUrl("about:blank");// 停止加载当前页面数据
                webView.clearHistory(); //清空路由记录
                webView.stopLoading();
                webView.loadUrl(pageUrl);
            }
        }
    };

    /**
     * Each field is set only when its extra is present, so missing keys leave it null; any
     * exception while reading is printed and swallowed.
     */
    private void readIntentExtras() {
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null && extras.getString("title") != null) {
                this.pageTitle = extras.getString("title");
            }
            if (extras != null && extras.getString("knowledge_graph_params_json") != null) {
                this.paramsJson = extras.getString("knowledge_graph_params_json");
            }
            if(extras != null && extras.getString("keyword") != null){
                this.keyword = extras.getString("keyword");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "title" extra when it is non-empty, else the default text; start() never puts a
     * title, so launches through it show the default.
     */
    private void setupTitle() {
        String title = "知识图谱";
        if (!TextUtils.isEmpty(pageTitle)) {
            title = pageTitle;
        }
        this.setTitleText(title);
        setupBackButton();
    }

    private void initWebView() {

        //处理协议
        if (!TextUtils.isEmpty((String) AppPreferences.getInstance().getValue("access_token", ""))) {
            // When a non-empty token is stored it is appended as ?auth=<token>; with no token the
            // plain page address stays in pageUrl.
            pageUrl = KNOWLEDGE_TREE_PAGE + "?auth=" + (String) AppPreferences.getInstance().getValue("access_token", "");
        }

        webContainer = (RelativeLayout) this.findViewById(R.id.rl_common_problem);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        this.loadingLayout = (RelativeLayout) this.findViewById(R.id.rl_loading);
        this.loadingText = (TextView) this.findViewById(R.id.tv_loading);
        // The WebView is built in code and added to the layout container filling it, which lets
        // onDestroy remove it from its parent before destroying it.
        this.webView = new WebView(this);
        LinearLayout.LayoutParams mWebViewLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(mWebViewLP);
        webContainer.addView(this.webView);
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        WebView.setWebContentsDebuggingEnabled(false);//true ： 调试H5；false： 上线版本
        // The page reaches KnowledgeTreeJsInterface through this name; JavaScript must be enabled
        // as below for the call to work.
        webView.addJavascriptInterface(new KnowledgeTreeJsInterface(), "android");
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//1、支持使用js(可能有安全问题)
        //放大、缩小
        webSettings.setSupportZoom(true);//开启掉放大支持
        webSettings.setBuiltInZoomControls(true);//显示放大、缩小按钮（）
        //wrapContent
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);//关闭文件访问
        webSettings.setAllowFileAccessFromFileURLs(false);//关闭可从文件URL访问跨源资源
        webSettings.setAllowUniversalAccessFromFileURLs(false);//关闭可全局访问资源

        // Mode 0 is the WebSettings constant that lets an https page load http resources.
        webSettings.setMixedContentMode(0);//5.0后遇到 https加载http资源时，强制允许加载http


        // Network loads skip the HTTP cache; the app cache below is limited to 20 * 1024 * 1024 =
        // 20,971,520 bytes under FileUtils.appCacheDir.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCachePath(FileUtils.appCacheDir);
        webSettings.setAppCacheMaxSize(20 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

    }

    /**
     * Called from another activity with the JSON forwarded to the page's initParams and the
     * keyword forwarded to the recommendation screen.
     */
    public static void start(Activity context, String params, String keyword) {
        Intent intent = new Intent(context, AIKnowledgeGraphWebViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("knowledge_graph_params_json", params);
        extras.putString("keyword", keyword);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        this.readIntentExtras();
        this.setupTitle();
        // initWebView must run after setContentView, since it looks up the container and loading
        // views in that layout.
        this.initWebView();
    }

    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request instead of continuing, so the page fails
            // to load.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.errorToFile("onPageStarted");

            progressBar.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);

            // Starts the timeout countdown for this load; onPageFinished removes it when the page
            // completes in time.
            timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.errorToFile("onPageFinished");

            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(paramsJson)) {// 页面加载完成，调用h5方法，传值code。
                // Backslashes are doubled before single quotes are escaped, so the quote escapes
                // are not doubled again; {"k":"it's"} becomes initParams('{"k":"it\'s"}').
                String escapedParams = paramsJson.replace("\\", "\\\\").replace("'", "\\'");
                view.evaluateJavascript("javascript:initParams('" + escapedParams + "')", null);
            }

            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);

            // Removing the queued timeoutTask stops a reload of a page that has already finished.
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.errorToFile("onReceivedError");
            // Only a failure of the main document triggers an immediate reload; errors on images
            // or scripts are ignored.
            if (request.isForMainFrame()) {
                timeoutHandler.post(timeoutTask);
            }
        }
    };

    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress from 0 to 100 is shown in the bar that onPageStarted reset to 0.
            progressBar.setProgress(newProgress);
        }

    };

    @Override
    protected void onDestroy() {
        // The view is blanked, detached, stopped and unhooked from both clients before destroy, so
        // no callback touches it afterward.
        if (webView != null) {
            webView.loadUrl("about:blank");// 停止加载当前页面数据
            webView.clearHistory();// 清空路由记录
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

        if (timeoutHandler != null) {
            // Passing null removes every queued timeoutTask, and setting the handler to null makes
            // the check in onPageFinished skip it.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the page's own history; only when none is left does the
        // activity handle the key and close.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //按返回键且WebView可以回退时，WebView执行回退操作
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
