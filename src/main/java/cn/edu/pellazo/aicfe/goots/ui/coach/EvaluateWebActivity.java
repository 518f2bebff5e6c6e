/*
 * Runs an in-app web page where the student rates a coaching session, a guide teacher or a live
 * lesson, and passes the result back to the server. The course_type extra picks the mode.
 * loadEvaluateData builds a JSON payload, keeps it as a JavaScript call in pendingScript and loads
 * the matching page, and onPageFinished then runs that call. The page answers through the JsBridge
 * object exposed as "android": coaching results close the screen at once, while live lesson scores
 * go through submitScore to a REST endpoint first. A handler message blanks the page if loading
 * runs longer than timeoutMillis.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHandlerUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluateWebActivity extends BaseActivity {

    /**
     * Page loaded for course types 0 and 1; the access token is appended as the auth query
     * parameter when it is loaded.
     */
    private static final String guideAppUrl = ServerConfig.evaluationFilesUrl + "guideApp.html";

    /**
     * Page loaded for course types 2 and 3.
     */
    private static final String liveLessonAppUrl = ServerConfig.evaluationFilesUrl + "liveLessonApp.html";


    private RelativeLayout contentLayout;

    private WebSettings webSettings;

    private WebView webView;

    private ProgressBar progressBar;

    private RelativeLayout loadingLayout;

    private TextView loadingText;

    /**
     * Delay in milliseconds that onPageStarted schedules for the blanking message; onPageFinished
     * cancels it, so only a load that is still running after 6 s is cleared.
     */
    private long timeoutMillis = 6000L;
    private String drawingId;
    private String lessonId;
    private PromptDialog loadingDialog3;
    private int courseType = 0;
    /**
     * Seconds-like value sent to the page as "length" for course types 0 and 1; it is not used
     * anywhere else.
     */
    private int length = 0;
    /**
     * Set only for live lessons; it goes both into the page payload and into the score request.
     */
    private long duration = 0;


    /**
     * The message's what code is never checked, so any message sent here blanks the WebView. The
     * timeout path and main-frame errors both use 1001.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.stopLoading();
            }

        }
    };
    /**
     * Stays empty until loadEvaluateData sets it. It is evaluated on every onPageFinished, so a
     * reload of the page runs the call again.
     */
    private String pendingScript = "";

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override public void onLoadResource(WebView view, String s) {
            super.onLoadResource(view, s);

        }

        // Shows the page only after it has loaded, hands it the payload, then hides the loading
        // views and cancels the pending timeout.
        @Override public void onPageFinished(WebView view, String url) {
            LogUtils.errorToFile("onPageFinished");
            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pendingScript)) {
                webView.evaluateJavascript(pendingScript, null);
            }
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            ActivityHandlerUtils.removeMessages(activity2, handler, 1001);
        }

        // Hides the WebView behind the loading views while loading and arms the timeout for this
        // load.
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.errorToFile("onPageStarted");
            progressBar.setProgress(0);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            // 超时后清空页面
            ActivityHandlerUtils.sendMessageDelayed(activity2, handler, 1001, timeoutMillis);
        }

        // Only a failure of the top-level document blanks the page at once; failed images or
        // scripts are ignored, and the timeout still covers them.
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.errorToFile("onReceivedError");
            if (request.isForMainFrame()) {
                ActivityHandlerUtils.sendMessage(activity2, handler, 1001);
            }
        }

        // Any certificate error cancels the request, so such a page never finishes loading and
        // ends up blanked by the timeout.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            sslHandler.cancel();
        }

    };

    /**
     * newProgress runs from 0 to 100, which matches the progress bar reset in onPageStarted.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };

    /**
     * Called on the UI thread from liveEvaluateResult. Whatever the outcome, the dialog is
     * dismissed and the activity finishes. The toast appears only for a 2xx response, so a 4xx/5xx
     * reply closes the screen silently. For example, a score of 4 sends score="4" with
     * score_by_student fixed at "5".
     */
    private void submitScore(int score) {
        showLoadingDialog();
        Map<String, String> params;
        params = new HashMap<>();
        // String concatenation turns a null lessonId or duration into text rather than failing, so
        // bad values reach the server as-is.
        params.put("live_lesson_id", "" + lessonId);
        params.put("student_id", "" + AppPreferences.getInstance().getUserId());
        params.put("score_by_student", "5");
        params.put("score", "" + score);
        params.put("duration", "" + duration);

        LogUtils.errorToFile("EvaluateWebActivity studentEndLesson: score=" + score);

        // The preference flag picks between two LessonApi endpoints; both receive the same
        // parameters and are handled the same way.
        if (AppPreferences.getInstance().isStudentRoleDouble()) {
            ServiceCreator.createBearerService(LessonApi.class).endLessonByStudent(params).enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissLoadingDialog();
                    if (response.isSuccessful()) {
                        MessageUtils.showToast("评价成功");
                    }
                    finish();

                }

                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissLoadingDialog();
                    LogUtils.errorToFile("EvaluateWebActivity liveEvaluateResult:3评价失败");
                    finish();
                }
            });
        }else {
            ServiceCreator.createBearerService(LessonApi.class).studentEndLesson(params).enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissLoadingDialog();
                    if (response.isSuccessful()) {
                        MessageUtils.showToast("评价成功");
                    }
                    finish();

                }

                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissLoadingDialog();
                    LogUtils.errorToFile("EvaluateWebActivity liveEvaluateResult:3评价失败");
                    finish();
                }
            });
        }

    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can be called on
     * every callback path.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
        }
    }

    /**
     * Must run after initViews because it loads into webView. With no extras at all the activity
     * closes. A missing course_type reads as 0, the guide teacher branch. Any exception, such as a
     * missing or wrongly typed bean, is only printed, which leaves the screen open with nothing
     * loaded.
     */
    private void loadEvaluateData() {
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        try {
            courseType = getIntent().getExtras().getInt("course_type");
            switch (courseType) {
                case 0:// 指导老师评价
                    drawingId = getIntent().getExtras().getString("drawing_id");
                    GuideTeacherInfo resultInfo = (GuideTeacherInfo) getIntent().getExtras().getSerializable("teacher_info");
                    // The stored value keyed by the drawing id is used as the length.
                    length = AppPreferences.getInstance().getInt(drawingId);
                    Map<String, Object> params;
                    params = new HashMap<>();
                    params.put("login", AppPreferences.getInstance().getUserId());
                    params.put("passwd", AppPreferences.getInstance().getYxToken());
                    params.put("length", length);
                    params.put("drawingId", drawingId);
                    params.put("teacherInfo", resultInfo);
                    params.put("platform", "Android" + ";" + DeviceUtils.getModel()
                            + ";" + DeviceUtils.getOsRelease() + ":" + DeviceUtils.getSdkLevel()
                            + ";" + AppInfoUtils.getAppVersion(MyApplication.appContext));
                    String js = GsonUtils.toJson(params);
                    LogUtils.errorToFile("EvaluateWebActivity coachEvaluate drawingId:" + drawingId);
                    // Doubles every backslash so the JSON survives being read again as a
                    // single-quoted JavaScript string. For example, the JSON text a\"b becomes
                    // a\\"b in the script, which JavaScript reads back as a\"b.
                    js = js.replace("\\", "\\\\");
                    pendingScript = "javascript:coachEvaluate('" + js + "')";
                    webView.loadUrl(guideAppUrl + "?auth=" + (String) AppPreferences.getInstance().getValue("access_token", ""));
                    break;
                case 1:// 辅导记录评价
                    CoachHistoryInfo notScoreBean = (CoachHistoryInfo) getIntent().getExtras().getSerializable("course_not_score");
                    drawingId = notScoreBean.getDrawing_id();

                    // Length is the gap between end_time and answer_time divided by 1000. For
                    // example, parsed values 1,000,000 and 1,090,000 give 90.
                    int webViewLength = (int) ((DateTimeUtils.parseTime(notScoreBean.getEnd_time()) - DateTimeUtils.parseTime(notScoreBean.getAnswer_time())) / 1000);
                    length = webViewLength;
                    // Keeps the larger of the computed gap and the stored value. For example, a
                    // computed 90 with a stored 120 gives 120.
                    if (length < AppPreferences.getInstance().getInt(drawingId)) {
                        length = AppPreferences.getInstance().getInt(drawingId);
                    }
                    Map<String, Object> params2;
                    params2 = new HashMap<>();
                    params2.put("login", AppPreferences.getInstance().getUserId());
                    params2.put("passwd", AppPreferences.getInstance().getYxToken());
                    params2.put("length", length);
                    params2.put("drawingId", drawingId);
                    // Clears the comment and fills knowledge_list with display names so the
                    // serialized bean carries names, not only codes.
                    notScoreBean.setComment("");
                    notScoreBean.setKnowledge_list(parseKnowledgeNames(notScoreBean.getKnowledge_point()));
                    params2.put("historyInfo", notScoreBean);
                    params2.put("platform", "Android" + ";" + DeviceUtils.getModel()
                            + ";" + DeviceUtils.getOsRelease() + ":" + DeviceUtils.getSdkLevel()
                            + ";" + AppInfoUtils.getAppVersion(MyApplication.appContext));
                    String js2 = GsonUtils.toJson(params2).replace("\\", "\\\\");
                    LogUtils.errorToFile("EvaluateWebActivity coachEvaluateHistory drawingId:" + drawingId);
                    pendingScript = "javascript:coachEvaluateHistory('" + js2 + "')";
                    webView.loadUrl(guideAppUrl + "?auth=" + (String) AppPreferences.getInstance().getValue("access_token", ""));
                    break;
                // Types 2 and 3 share one branch; startLessonEvaluate only ever sends 2.
                case 2:
                case 3:// 直播课评价
                    LessonInfo resultInfo2 = (LessonInfo) getIntent().getExtras().getSerializable("lesson_info");
                    lessonId = resultInfo2.getLesson_id();
                    resultInfo2.getId();
                    // Duration comes from preferences keyed by lessonId, through a getter whose
                    // name suggests a default of 10.
                    duration = AppPreferences.getInstance().getIntDefault10(lessonId);
                    // When a real name exists it overwrites teacher_name, so the page shows the
                    // real name in that field.
                    if (resultInfo2.getTeacherbrief() != null) {
                        if (!TextUtils.isEmpty(resultInfo2.getTeacherbrief().getReal_name())) {
                            resultInfo2.getTeacherbrief().setTeacher_name(resultInfo2.getTeacherbrief().getReal_name());
                        }
                    }

                    Map<String, Object> params3;
                    params3 = new HashMap<>();
                    params3.put("login", AppPreferences.getInstance().getUserId());
                    params3.put("passwd", AppPreferences.getInstance().getYxToken());
                    params3.put("duration", duration);
                    params3.put("lessonInfo", resultInfo2);
                    params3.put("platform", "Android" + ";" + DeviceUtils.getModel()
                            + ";" + DeviceUtils.getOsRelease() + ":" + DeviceUtils.getSdkLevel()
                            + ";" + AppInfoUtils.getAppVersion(MyApplication.appContext));

                    String js3 = GsonUtils.toJson(params3).replace("\\", "\\\\");
                    LogUtils.errorToFile("EvaluateWebActivity liveEvaluate lessonId:" + lessonId);
                    pendingScript = "javascript:liveEvaluate('" + js3 + "')";
                    webView.loadUrl(liveLessonAppUrl + "?auth=" + (String) AppPreferences.getInstance().getValue("access_token", ""));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initToolbar() {
        setTitleText(R.string.evaluate);
        hideFilterText();

    }

    /**
     * The WebView is created in code and added to rl_common_problem rather than declared in the
     * layout, which lets onDestroy detach and destroy it.
     */
    private void initViews() {

        contentLayout = (RelativeLayout) findViewById(R.id.rl_common_problem);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);

        webView = new WebView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        contentLayout.addView(webView);
        WebView.setWebContentsDebuggingEnabled(false);

        // Exposes JsBridge to page scripts as window.android, so the page calls
        // android.coachEvaluateResult or android.liveEvaluateResult.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);


        // 配置webview
        configWebSettings();
    }

    /**
     * JavaScript must stay enabled, or neither pendingScript nor the bridge would run. File access
     * from pages is turned off.
     */
    @SuppressLint("SetJavaScriptEnabled") private void configWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // LOAD_NO_CACHE makes every load go to the network, even though an app cache is also
        // configured below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String cacheDirPath = FileUtils.cacheDir;
        webSettings.setAppCachePath(cacheDirPath);
        // 1024 * 1024 * 20 = 20,971,520 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);// 20M
        webSettings.setAppCacheEnabled(true);
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, which is why the
     * toast and submitScore are posted with runOnUiThread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void coachEvaluateResult(final String jsonString) {
            LogUtils.errorToFile("EvaluateWebActivity coachEvaluateResult:" + jsonString);
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    LiveResult liveResultBean = GsonUtils.fromJson(jsonString, LiveResult.class);
                    if (liveResultBean != null && liveResultBean.isSuccess()) {
                        runOnUiThread(() -> MessageUtils.showToast("评价成功"));
                        LogUtils.errorToFile("EvaluateWebActivity coachEvaluateResult:评价成功");
                        finish();
                    } else {
                        LogUtils.errorToFile("EvaluateWebActivity coachEvaluateResult:1评价失败");
                        finish();
                    }
                } else {
                    LogUtils.errorToFile("EvaluateWebActivity coachEvaluateResult:2评价失败");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

        }

        @JavascriptInterface
        public void liveEvaluateResult(final String jsonString) {
            LogUtils.errorToFile("EvaluateWebActivity liveEvaluateResult:" + jsonString);
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    LiveResult liveResultBean = GsonUtils.fromJson(jsonString, LiveResult.class);
                    if (liveResultBean != null && liveResultBean.getScore() > 0) {
                        runOnUiThread(() -> submitScore(liveResultBean.getScore()));
                    } else {
                        LogUtils.errorToFile("EvaluateWebActivity liveEvaluateResult:1评价失败");
                        finish();
                    }
                } else {
                    LogUtils.errorToFile("EvaluateWebActivity liveEvaluateResult:2评价失败");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

        }
    }

    /**
     * 启动辅导记录评价
     */
    public static void startCoachHistory(Context context, CoachHistoryInfo historyInfo) {
        // Course type 1: the history bean goes under "course_not_score", where loadEvaluateData
        // reads it.
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_not_score", historyInfo);
        bundle.putInt("course_type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 启动直播课评价
     */
    public static void startLessonEvaluate(Context context, LessonInfo lessonInfo) {
        // Course type 2: loadEvaluateData reads the lesson bean from "lesson_info".
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson_info", lessonInfo);
        bundle.putInt("course_type", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动指导老师评价
     */
    public static void startGuideEvaluate(Context context, String drawingId, GuideTeacherInfo resultInfo) {
        // Course type 0 needs both the drawing id and the teacher bean; a null drawing id still
        // starts the screen.
        Intent intent = new Intent(context, EvaluateWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("drawing_id", drawingId);
        bundle.putSerializable("teacher_info", resultInfo);
        bundle.putInt("course_type", 0);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The dialog is created once and reused, and it is shown only when not already visible, so
     * repeated calls do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog3 == null) {
            loadingDialog3 = new PromptDialog(EvaluateWebActivity.this);
            loadingDialog3.setMessage("提交中...");
        }
        if (!loadingDialog3.isShowing()) {
            DialogUtils.showDialogSafely(loadingDialog3);
        }
    }

    /**
     * The order matters: the layout must be set before initViews finds its views, and initViews
     * must create webView before loadEvaluateData uses it.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initToolbar();
        initViews();

        loadEvaluateData();


    }

    /**
     * The page is blanked and the WebView detached before destroy(). The handler's queued messages
     * are dropped so a pending timeout cannot touch the destroyed view, and a visible dialog is
     * dismissed so its window does not outlive the activity.
     */
    @Override protected void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        Dialog loaderRef = loadingDialog3;
        if (loaderRef != null) {
            if (loaderRef.isShowing()) {
                loaderRef.dismiss();
            }
            loadingDialog3 = null;
        }
        super.onDestroy();
    }

    /**
     * Gson fills these two fields from the page's JSON; a missing field keeps the Java default of
     * false or 0.
     */
    public static class LiveResult implements Serializable {
        /**
         * {"success":true,"score":4}
         */
        private boolean success;
        private int score;

        public int getScore() {
            return score;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Splits the comma-separated codes and looks each one up in the knowledge database. A code
     * whose lookup throws is skipped. For example, "a,b,c" where only "b" throws gives two names.
     * Null or empty input returns an empty list.
     */
    public List<String> parseKnowledgeNames(String knowledgePoint) {
        List<String> knowledgeNames = new ArrayList<>();
        if (TextUtils.isEmpty(knowledgePoint)) {
            return knowledgeNames;
        }

        String[] pointIds = knowledgePoint.split(",");
        String name = null;
        if (knowledgePoint.length() > 0) {
            for (String id : pointIds) {
                try {
                    name = KnowledgeDBManager.getManager().getNameByCode(id);
                    knowledgeNames.add(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return knowledgeNames;
    }
}
