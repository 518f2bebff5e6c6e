/*
 * Shows the full explanation of a searched answer and up to three related learning resources.
 * loadAnswer reads the answer HTML and knowledge name from the launching Intent and renders the
 * explanation part, or the solution part when there is no explanation, in a WebView. It then looks
 * the name up in KnowledgeDBManager to get a knowledge code. loadResources requests resources for
 * that code, filtered by the ability code that levelIndex selects; if the filtered request finds
 * nothing, it runs once more without the filter. An OK result carrying a micro_course_level shift
 * moves levelIndex within 1 to 9, reloads the list and is passed back to this screen's caller.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.ResourceAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AftResponseFormatBean;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AnswerFormatUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 搜题返回的答案
 */
public class AftAnswerDetailActivity extends BaseActivity {

    private WebSettings webSettings;
    private FrameLayout webContainer;
    private RelativeLayout resourceLayout;
    private TextView moreText;
    private RecyclerView resourceRecycler;
    /**
     * Set from the database in loadAnswer; loadResources and onMoreClick read its code, so they
     * rely on the lookup having succeeded.
     */
    private KnowledgeInfo knowledgeInfo;
    private ResourceAdapter resourceAdapter;
    private WebView answerWebView;
    private String answerText = "";
    private String knowledgeName = "";
    /**
     * Backs resourceAdapter. The same list object is refilled in place, so the adapter always sees
     * the current results.
     */
    private List<GootsResourcesBean> resourceList = new ArrayList<>();
    /**
     * Maps levels 1 to 9 to ability codes; it is filled only once a knowledge code is found.
     */
    private Map<Integer, String> abilityCodes = new HashMap<>();
    /**
     * Cleared when a filtered request comes back empty, so the retry omits the ability parameter;
     * set again whenever the level changes.
     */
    private boolean useAbility = true;
    /**
     * Current key into abilityCodes, starting at 5, which maps to "b2"; onActivityResult keeps it
     * between 1 and 9.
     */
    private int levelIndex = 5;
    /**
     * URL built from the parameters of the most recent request and passed to the resource detail
     * screen when an item is clicked.
     */
    private String resourceUrl = "";
    /**
     * Acts on the answerWebView field rather than the callback's view, which works because this
     * screen has only one WebView.
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            LogUtils.errorToFile("onPageFinished");
            answerWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            LogUtils.errorToFile("onPageStarted");
            answerWebView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.errorToFile("onReceivedError");
        }
    };
    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

    };
    private View.OnClickListener clickListener = this::onMoreClick;
    private ResourceAdapter.OnResourceClickListener itemListener = this::onResourceClick;

    /*************************************************************
     * 资源
     ************************************************************/
    private void loadResources() {
        Map<String, String> params = new HashMap<>();
        // Without a knowledge code there is nothing to query, so the section is hidden and no
        // request is sent.
        if (!TextUtils.isEmpty(knowledgeInfo.getCode())) {
            params.put("knowledge", knowledgeInfo.getCode() + "");
        } else {
            resourceLayout.setVisibility(View.GONE);
            return;
        }
        // Example: levelIndex 5 adds ability "B2". It is skipped after a fallback, when useAbility
        // is false.
        if (useAbility && !TextUtils.isEmpty(abilityCodes.get(levelIndex))) {
            params.put("ability", abilityCodes.get(levelIndex).toUpperCase());
        }
        // Asks for the first three resources only.
        params.put("limit", "3");
        params.put("offset", "0");
        params.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        params.put("no_course_type", "NONE");
        // Built before the request is sent, so it matches the parameters of this request even if
        // the call later fails.
        resourceUrl = ResourceReporter.buildUrl(ResourceReporter.baseResourcesUrl, params, "阿凡题");
        GootsApi service = ServiceCreator.createTokenService(GootsApi.class);
        Call<GootsResourcesResult> call = service.getBnuResources(params);
        call.enqueue(new Callback<GootsResourcesResult>() {
            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesResult result = response.body();
                    if (result.getItems() != null && result.getTotal() > 0) {
                        resourceLayout.setVisibility(View.VISIBLE);
                        // Clearing before adding means a reload, such as after a level change,
                        // replaces the earlier results instead of appending to them.
                        resourceList.clear();
                        resourceAdapter.notifyDataSetChanged();
                        resourceList.addAll(result.getItems());
                        resourceAdapter.notifyDataSetChanged();
                    } else {
                        // There is at most one retry: the flag is cleared before the recursive
                        // call, so a second empty reply hides the section.
                        if (useAbility) {
                            useAbility = false;
                            loadResources();
                        } else {
                            resourceLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    resourceLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
                resourceLayout.setVisibility(View.GONE);
            }
        });
    }

    /*************************************************************
     * 显示答案
     ************************************************************/
    private void loadAnswer() {
        // Both extras come from start(); either may be null if this screen is launched another
        // way.
        answerText = getIntent().getStringExtra("answer");
        knowledgeName = getIntent().getStringExtra("knowledge");
        //加载html
        AftResponseFormatBean bean = AnswerFormatUtils.parse(answerText);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getExplain())) {
                answerWebView.loadDataWithBaseURL(null, bean.getHead() + bean.getExplain() + bean.getEnd(), "text/html", "utf-8", null);
            } else if (!TextUtils.isEmpty(bean.getSolution())) {
                answerWebView.loadDataWithBaseURL(null, bean.getHead() + bean.getSolution() + bean.getEnd(), "text/html", "utf-8", null);
            }
        }
        //获取资源
        if (TextUtils.isEmpty(knowledgeName)) {
            resourceLayout.setVisibility(View.GONE);
            return;
        }
        knowledgeInfo = KnowledgeDBManager.getManager().getCodeByName(knowledgeName);
        if (knowledgeInfo != null && !TextUtils.isEmpty(knowledgeInfo.getCode())) {
            // Levels 1 to 9 map in order to a1..a3, b1..b3 and c1..c3; this map must be filled
            // before loadResources reads it.
            abilityCodes.put(1, "a1");
            abilityCodes.put(2, "a2");
            abilityCodes.put(3, "a3");
            abilityCodes.put(4, "b1");
            abilityCodes.put(5, "b2");
            abilityCodes.put(6, "b3");
            abilityCodes.put(7, "c1");
            abilityCodes.put(8, "c2");
            abilityCodes.put(9, "c3");
            loadResources();
        } else {
            resourceLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        setTitleText(R.string.aft_answer);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        resourceLayout = (RelativeLayout) findViewById(R.id.rl_resource);
        moreText = (TextView) findViewById(R.id.tv_more);
        resourceRecycler = (RecyclerView) findViewById(R.id.rv_resource);
        moreText.setOnClickListener(clickListener);

        resourceAdapter = new ResourceAdapter(this, resourceList);
        resourceAdapter.setOnItemClickListener(itemListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        resourceRecycler.setLayoutManager(layoutManager);
        resourceRecycler.setAdapter(resourceAdapter);

        answerWebView = new WebView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerWebView.setLayoutParams(lp);
        webContainer.addView(answerWebView);
        answerWebView.setVisibility(View.GONE);
        answerWebView.setWebViewClient(pageClient);
        answerWebView.setWebChromeClient(chromeClient);
        initWebSettings();

    }

    private void initWebSettings() {
        webSettings = answerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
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

    private void onMoreClick(View v) {
        if (v.getId() == R.id.tv_more) {
            // Opens the keyword list for the current knowledge code.
            AIRecommendMicroCourseActivity.startWithKeyword(this, knowledgeInfo.getCode(), null);
        }
    }

    private void onResourceClick(int position) {
        // The position indexes resourceList, which backs the adapter, and resourceUrl tells the
        // detail screen which query produced the item.
        MicroCourseNavigator.startMicroCourseDetail(this, resourceList.get(position), true, resourceUrl);
    }

    /**
     * Opens this screen with request code 10001, which AftAnswerActivity.onActivityResult checks
     * so that it can forward the returned data.
     */
    public static void start(Activity activity, String answer, String knowledge) {
        Intent intent = new Intent(activity, AftAnswerDetailActivity.class);
        intent.putExtra("answer", answer);
        intent.putExtra("knowledge", knowledge);
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data is passed on as this screen's own result, whether or not it
        // changes the level.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            if (data != null) {
                setResult(RESULT_OK, data);
                int mode = data.getIntExtra("micro_course_level", 0);
                // The shift is applied only if the new level stays between 1 and 9. Example: from
                // 5, a mode of -2 gives 3 ("a3") and reloads; a mode of +5 would give 10 and is
                // ignored. useAbility is reset so the new level is tried with the filter first.
                if (mode != 0 && levelIndex + mode > 0 && levelIndex + mode < 10) {
                    levelIndex += mode;
                    useAbility = true;
                    loadResources();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aft_answer_detail);
        initViews();
        // initViews has to come first, because loadAnswer uses answerWebView, resourceLayout and
        // resourceAdapter.
        loadAnswer();
    }

    @Override
    protected void onDestroy() {
        // Same teardown order as loading a blank page, detaching, stopping, dropping the clients
        // and destroying; the field is then nulled so this block runs once.
        if (answerWebView != null) {
            answerWebView.loadUrl("about:blank");
            answerWebView.clearHistory();
            ((ViewGroup) answerWebView.getParent()).removeView(answerWebView);
            answerWebView.stopLoading();
            answerWebView.setWebChromeClient(null);
            answerWebView.setWebViewClient(null);
            answerWebView.destroy();
            answerWebView = null;
        }
        super.onDestroy();
    }
}
