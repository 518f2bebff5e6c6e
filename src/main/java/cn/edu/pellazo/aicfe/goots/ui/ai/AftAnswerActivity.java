/*
 * Shows the result of a photo search for a question. On creation it opens the camera screen, and
 * when a photo path comes back it re-encodes the image into an upload folder, uploads it and
 * parses the JSON reply. AnswerFormatUtils splits the answer HTML into head, problem, analysis and
 * end parts, and the problem and analysis are each rendered in their own WebView, which stays
 * hidden until its page finishes. Knowledge point names fill a grid whose cell widths follow name
 * length. The full answer HTML and the first name are kept for the detail screen that opens when
 * the answer is tapped. A failed or unmatched search shows a toast and closes the screen, and an
 * OK result from the detail screen is passed back to this screen's caller.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.StringAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AftImageResponse;
import cn.edu.pellazo.aicfe.goots.bean.AftResponseFormatBean;
import cn.edu.pellazo.aicfe.goots.callback.ActionCallback;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.NetworkClient;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AnswerFormatUtils;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜题返回的答案
 */
public class AftAnswerActivity extends BaseActivity {

    private ScrollView scrollView;
    private FrameLayout problemContainer;
    private FrameLayout analysisContainer;
    private TextView knowledgeText;
    private RecyclerView knowledgeRecycler;
    private TextView answerView;
    private StringAdapter knowledgeAdapter;
    private WebSettings webSettings;
    private WebView problemWebView;
    private WebView analysisWebView;
    /**
     * Full answer HTML from the last successful search; stays empty until then and is handed to
     * the detail screen on tap.
     */
    private String answerHtml = "";
    /**
     * First knowledge point name from the last search, or empty when there is none; sent to the
     * detail screen along with answerHtml.
     */
    private String knowledge1 = "";
    /**
     * Shared by both web views. Each callback acts on the WebView it is given, so each view hides
     * while its own page loads and reappears when that page finishes, which keeps a blank or
     * half-drawn frame off screen.
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };
    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

    };
    private View.OnClickListener clickListener = view -> onAnswerClick(view);

    /**
     * Must run after setContentView, because it finds views in the inflated layout; the two
     * WebViews are built in code and placed into their containers here.
     */
    private void initViews() {
        setTitleText(R.string.ai_search_title);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        problemContainer = (FrameLayout) findViewById(R.id.problem_container);
        analysisContainer = (FrameLayout) findViewById(R.id.analysis_container);
        knowledgeText = (TextView) findViewById(R.id.tv_knowledge);
        knowledgeRecycler = (RecyclerView) findViewById(R.id.rv_knowledge);
        answerView = (TextView) findViewById(R.id.tv_answer);
        answerView.setOnClickListener(clickListener);

        problemWebView = createWebView(problemContainer);
        analysisWebView = createWebView(analysisContainer);
    }

    /**
     * Each call overwrites the webSettings field, so after initViews it holds the analysis view's
     * settings. JavaScript is on and file access is off; the app cache lives under
     * FileUtils.appCacheDir and is capped at 1024*1024*20 = 20,971,520 bytes.
     */
    private void initWebSettings(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String appCachePath = FileUtils.appCacheDir;
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        webSettings.setAppCacheEnabled(true);
    }

    /**
     * The width fills the container and the height wraps the page, so the FrameLayout grows with
     * the rendered content; the view starts GONE and pageClient shows it.
     */
    private WebView createWebView(FrameLayout container) {
        WebView webView = new WebView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp);
        container.addView(webView);
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        initWebSettings(webView);
        return webView;
    }

    private void onAnswerClick(View v) {
        if (v.getId() == R.id.tv_answer) {
            AftAnswerDetailActivity.start(this, answerHtml, knowledge1);
        }
    }

    /**
     * Tears down in this order: blank page, cleared history, detach from the parent, stop loading,
     * drop both clients, then destroy. The cast assumes the view is still in a container, which
     * createWebView ensures; a null view is skipped.
     */
    private void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }

    /**
     * 显示知识点
     */
    private void showKnowledgePoints(List<AftImageResponse.DataBean.SearchResultBean.UnifiedLabelBean.KnowledgePointBean> knowledgePoint) {
        // A null or empty list hides the grid and shows the course_not text instead.
        if (knowledgePoint != null && knowledgePoint.size() > 0) {
            List<String> lists = new ArrayList<>();
            for (AftImageResponse.DataBean.SearchResultBean.UnifiedLabelBean.KnowledgePointBean bean : knowledgePoint) {
                lists.add(bean.getName());
            }
            // Only this first name goes on to the detail screen; the grid shows all of them.
            knowledge1 = lists.get(0);
            //获取一排最多可以放置汉字的个数
            int maxCount = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp(47.0F)) / DensityUtils.sp(16.0F);
            final GridLayoutManager topLayoutManager = new GridLayoutManager(this, maxCount);
            topLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String s = lists.get(position);
                    int length = s.length();
                    if (length < maxCount / 2) {
                        //不足半行时按字数占用位置
                        return length + 1;
                    } else if (length + 1 > maxCount / 2) {
                        //否则占满一行
                        return maxCount;
                    } else {
                        return maxCount / 2;
                    }
                }
            });
            knowledgeRecycler.setLayoutManager(topLayoutManager);
            knowledgeAdapter = new StringAdapter(this, lists, 0);
            knowledgeRecycler.setAdapter(knowledgeAdapter);
            knowledgeRecycler.setNestedScrollingEnabled(false);
            knowledgeRecycler.setVisibility(View.VISIBLE);
            knowledgeAdapter.notifyDataSetChanged();
            knowledgeText.setVisibility(View.GONE);
        } else {
            knowledgeRecycler.setVisibility(View.GONE);
            knowledgeText.setVisibility(View.VISIBLE);
            knowledgeText.setText(R.string.course_not);
        }
    }

    /**
     * Request code 35 links the camera result to onActivityResult, and TakePhotoActivity receives
     * an empty "path" extra.
     */
    private void openCamera() {
        Bundle bundle = new Bundle();
        bundle.putString("path", "");
        ActivityNavigator.startActivityForResult(this, TakePhotoActivity.class, bundle, 35);
    }

    /**
     * 图片搜题
     */
    private void searchByImage(String imgPath) {
        // Every outcome of the upload ends either in the answer being shown or in a toast followed
        // by finish(); a parse failure, missing fields or a network error all close the screen.
        NetworkClient.getInstance().uploadImage(imgPath, new ActionCallback() {
            @Override
            public void onMessage(int what, String msg) {
                AftImageResponse response = GsonUtils.fromJson(msg, AftImageResponse.class);
                if (response != null && response.getMeta() != null && response.getData() != null && response.getData().getSearch_result() != null) {
                    // A match needs status 0 and answer HTML that is non-empty and contains
                    // "html"; anything else falls through to the toast and finish().
                    if (response.getMeta().getStatus() == 0 && !TextUtils.isEmpty(response.getData().getSearch_result().getAnswer_html_content()) && response.getData().getSearch_result().getAnswer_html_content().contains("html")) {
                        AftImageResponse.DataBean.SearchResultBean searchResult = response.getData().getSearch_result();
                        scrollView.setVisibility(View.VISIBLE);
                        answerHtml = searchResult.getAnswer_html_content();
                        //加载html
                        AftResponseFormatBean bean = AnswerFormatUtils.parse(answerHtml);
                        if (bean != null) {
                            if (!TextUtils.isEmpty(bean.getProblem())) {
                                // Each part is wrapped in the shared head and end so it loads as a
                                // whole page. If a part is empty, its WebView never loads, so it
                                // stays GONE.
                                problemWebView.loadDataWithBaseURL(null, bean.getHead() + bean.getProblem() + bean.getEnd(), "text/html", "utf-8", null);
                            }
                            if (!TextUtils.isEmpty(bean.getAnalysis())) {
                                analysisWebView.loadDataWithBaseURL(null, bean.getHead() + bean.getAnalysis() + bean.getEnd(), "text/html", "utf-8", null);
                            }
                        }
                        // Unified labels come first. Otherwise a plain knowledge_point string is
                        // wrapped in a single bean with id 0. If there is neither,
                        // showKnowledgePoints is not called and knowledge1 stays empty.
                        if (searchResult.getUnified_label() != null && searchResult.getUnified_label().getKnowledge_point() != null && searchResult.getUnified_label().getKnowledge_point().size() > 0) {
                            showKnowledgePoints(searchResult.getUnified_label().getKnowledge_point());
                        } else {
                            if (!TextUtils.isEmpty(searchResult.getKnowledge_point())) {
                                List<AftImageResponse.DataBean.SearchResultBean.UnifiedLabelBean.KnowledgePointBean> list = new ArrayList<>();
                                AftImageResponse.DataBean.SearchResultBean.UnifiedLabelBean.KnowledgePointBean bean1 = new AftImageResponse.DataBean.SearchResultBean.UnifiedLabelBean.KnowledgePointBean();
                                bean1.setId(0);
                                bean1.setName(searchResult.getKnowledge_point());
                                list.add(bean1);
                                showKnowledgePoints(list);
                            }
                        }
                    } else {
                        MessageUtils.showToast("未匹配到该资源");
                        finish();
                    }
                } else {
                    MessageUtils.showToast("未匹配到该资源");
                    finish();
                }
            }

            @Override
            public void onError(int what, Exception e) {
                MessageUtils.showToast("未匹配到该资源");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returned OK. Without data or a path there is nothing to search, so the screen
        // closes.
        if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String imgPath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(imgPath)) {
                    // Example: imgPath "/x/y/pic.jpg" gives the upload_compress/ subdirectory plus
                    // "upload_pic.jpg", so each source file maps to one upload name.
                    String newPath = FileUtils.getSubDir("upload_compress/") + "upload_" + imgPath.substring(imgPath.lastIndexOf("/") + 1);
                    File file = new File(imgPath);
                    // Files over 2*1024*1024 = 2,097,152 bytes go through saveJpeg and smaller
                    // ones through saveDecodedJpeg; either way the file written to newPath is the
                    // one uploaded.
                    if (file.length() > 2 * 1024 * 1024) {
                        BitmapUtils.saveJpeg(imgPath, newPath);
                    } else {
                        BitmapUtils.saveDecodedJpeg(imgPath, newPath);
                    }
                    searchByImage(newPath);
                } else {
                    finish();
                }

            } else {
                finish();
            }
        } else if (requestCode == 35) {
            finish();
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    setResult(Activity.RESULT_OK, data);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aft_answer);
        // The camera opens before initViews, but its result arrives only after onCreate has
        // finished, so the views and WebViews already exist when searchByImage uses them.
        openCamera();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Both web views are released before the superclass teardown.
        destroyWebView(problemWebView);
        destroyWebView(analysisWebView);
        super.onDestroy();
    }
}
