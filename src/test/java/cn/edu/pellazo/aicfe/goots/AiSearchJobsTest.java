/*
 * Robolectric tests of the AI tab. They cover text and voice search, the keyword, ability-tag and
 * knowledge-graph routes to recommended micro-courses, and photo search of a problem. Each test
 * logs in, drives the real screens and waits for the test server's answers. Screens the app starts
 * are either followed with startNext or built directly with Robolectric from the intent the app
 * sent. Photo search registers a camera app and MediaStoreProvider, so the capture intent resolves
 * and the picture's bytes can be read back from the output Uri.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIFragment;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIKnowledgeGraphWebViewActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIRecommendMicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AISearch2Activity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AISearch3Activity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AISearchActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AftAnswerActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.AftAnswerDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2Activity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AiSearchJobsTest extends AiJobsBase {

    /**
     * Types into the AI tab's box and fires the keyboard's search action, the same path as the
     * user pressing search. It returns the result screen the app starts.
     */
    private AISearch3Activity search(String keyword) {
        EditText edit = openAiTab().getView().findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return startNext(AISearch3Activity.class);
    }

    @Test
    public void textSearchShowsKnowledgeTags() {
        login();
        View root = search("一次函数").getWindow().getDecorView();
        waitUntil("tags", () -> texts(root).contains("一次函数的图像") && texts(root).contains("一次函数的解析式"));
        assertTrue(texts(root).contains("一次函数"));
        // The search must also reach the server's "user_logs" record.
        waitUntil("search logged", () -> stored("user_logs").toString().contains("一次函数"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unknownKeywordOffersACoach() {
        login();
        AISearch3Activity search = search("量子纠缠");
        View root = search.getWindow().getDecorView();
        waitUntil("nothing found", () -> texts(root).contains("没有找到相关的内容，您可以试试找老师辅导"));
        TextView prompt = (TextView) clickable(root, "没有找到相关的内容，您可以试试找老师辅导");
        Spanned text = (Spanned) prompt.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("找老师", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // the user taps the link's words: LinkMovementMethod answers touches there, not clicks (text measured natively)
        int at = text.getSpanStart(link) + 1;
        float x = prompt.getTotalPaddingLeft() + prompt.getLayout().getPrimaryHorizontal(at);
        // One pixel below the top of that character's line puts the point inside the line's box.
        float y = prompt.getTotalPaddingTop() + prompt.getLayout().getLineTop(prompt.getLayout().getLineForOffset(at)) + 1;
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The link ends the search with to_coach in the result rather than opening a screen
        // itself.
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("to_coach", false));
    }

    @Test
    public void voiceSearchOpensTheConversation() {
        login();
        ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Recogniser");
        // Registers a recognition service so SpeechRecognizer finds one to use; otherwise pressing
        // the mic would not create a recogniser.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        AIFragment ai = openAiTab();
        // The mic is the first child of the first child of speech_layout.
        View mic = ((ViewGroup) ((ViewGroup) ai.getView().findViewById(R.id.speech_layout)).getChildAt(0)).getChildAt(0);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("浮力")));
        // Delivers "浮力" as if the recogniser had heard it; the keyword must then open the same
        // result screen as a typed search.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        View root = startNext(AISearch3Activity.class).getWindow().getDecorView();
        waitUntil("voice keyword answered", () -> texts(root).containsAll(List.of("浮力", "学习理解")));
    }

    @Test
    public void searchVariantsLocalAndServerTags() {
        login();
        loadBaseData();
        // The local options below read the knowledge tree, so the test waits until the base data
        // maps 一次函数 to K0801.
        waitUntil("knowledge tree", () -> "K0801".equals(KnowledgeDBManager.getManager().getCodeByName("一次函数").getCode()));
        Intent local = new Intent(app, AISearchActivity.class).putExtra("search_content", "函数");
        // AISearchActivity matches "函数" against the local tree and offers 一次函数, whose code is then
        // passed on.
        View options = Robolectric.buildActivity(AISearchActivity.class, local).setup().get().getWindow().getDecorView();
        assertTrue(texts(options).containsAll(List.of("请问你是想学", "一次函数")));
        click(options, "一次函数");
        assertEquals("K0801", shadowOf(app).getNextStartedActivity().getStringExtra("knowledge_code"));
        Intent tags = new Intent(app, AISearch2Activity.class).putExtra("search_content", "勾股定理");
        View answer = Robolectric.buildActivity(AISearch2Activity.class, tags).setup().get().getWindow().getDecorView();
        waitUntil("ability tags", () -> texts(answer).containsAll(List.of("学习理解", "应用实践", "迁移创新")));
        click(answer, "应用实践");
        Intent recommend = shadowOf(app).getNextStartedActivity();
        assertEquals(AIRecommendMicroCourseActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals("K0810", recommend.getStringExtra("knowledge_code"));
        AIRecommendMicroCourseActivity recommended = Robolectric.buildActivity(AIRecommendMicroCourseActivity.class, recommend).setup().get();
        View shown = recommended.getWindow().getDecorView();
        waitUntil("resources of the point and level", () -> texts(shown).contains("勾股定理讲义"));
        // Only resources of the chosen point and level may appear.
        assertFalse("a resource of another level", texts(shown).contains("勾股定理的证明"));
        click(shown, "课程");
        // The lessons tab must end up empty, shown by tv_nothing, because no lesson belongs to
        // this point.
        waitUntil("lessons of the point", () -> recommended.findViewById(R.id.tv_nothing).isShown());
        assertFalse("a lesson of another point", texts(shown).contains("一次函数的图像与性质"));
    }

    @Test
    public void knowledgeGraphLoadsTheTreePageAndOpensRecommendations() {
        login();
        View root = search("一次函数").getWindow().getDecorView();
        waitUntil("tags", () -> texts(root).contains("一次函数的图像"));
        click(root, "查看知识图谱");
        AIKnowledgeGraphWebViewActivity graph = startNext(AIKnowledgeGraphWebViewActivity.class);
        ViewGroup container = graph.findViewById(R.id.rl_common_problem);
        // The graph's WebView is the last child of the container, and its URL carries the current
        // access token as auth.
        WebView web = (WebView) container.getChildAt(container.getChildCount() - 1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("knowledgeTree.html?auth=" + AppPreferences.getInstance().getValue("access_token", "")));
        // Robolectric does not load pages, so the page-finished callback is invoked by hand. The
        // app should then pass its parameters, including K0801, through initParams.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:initParams('{")
                && shadowOf(web).getLastEvaluatedJavascript().contains("K0801"));
        AIKnowledgeGraphWebViewActivity.KnowledgeTreeJsInterface bridge = (AIKnowledgeGraphWebViewActivity.KnowledgeTreeJsInterface) shadowOf(web).getJavascriptInterface("android");
        // An empty code with parent_code K0801 must still open the recommendations for that point.
        bridge.nodeResult("{\"code\":\"\",\"name\":\"一次函数\",\"parent_code\":\"K0801\"}"); // as the page hands a tapped point
        View recommended = startNext(AIRecommendMicroCourseActivity.class).getWindow().getDecorView();
        waitUntil("the point's micro-courses", () -> texts(recommended).contains("一次函数的图像"));
    }

    @Test
    public void abilityTagOpensRecommendedMicroCourses() {
        login();
        View root = search("一次函数").getWindow().getDecorView();
        waitUntil("tags", () -> texts(root).contains("一次函数的图像"));
        click(root, "一次函数的图像");
        waitUntil("ability tags", () -> texts(root).containsAll(List.of("学习理解", "应用实践", "迁移创新")));
        click(root, "学习理解");
        AIRecommendMicroCourseActivity recommend = startNext(AIRecommendMicroCourseActivity.class);
        View list = recommend.getWindow().getDecorView();
        waitUntil("recommended", () -> texts(list).contains("一次函数的图像"));
        click(list, "一次函数的图像");
        Intent detail = shadowOf(recommend).getNextStartedActivity();
        assertEquals(MicroCourseDetail2Activity.class.getName(), detail.getComponent().getClassName());
        // A course opened from an ability tag asks the detail screen to select the level.
        assertTrue(detail.getBooleanExtra("select_level", false));
    }

    /** The device's media store: hands out the entry the camera app writes the photo to. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Counts inserts so each one gets a distinct Uri: the first insert into a content Uri
         * returns that Uri with /1 appended.
         */
        private int count;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Every other method returns a constant; only insert matters, since the camera's output
         * Uri comes from it.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, String.valueOf(++count)); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
    }

    /** Opens the photo search from the AI tab; its camera (a camera app on the device) photographs the given picture. */
    private AftAnswerActivity photograph(String picture) throws Exception {
        // Registers the provider under the media store authority, so the app's inserts reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // The DEFAULT category is required for an implicit activity intent to resolve, so the app
        // finds this camera.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        click(openAiTab().getView(), "拍照搜题");
        AftAnswerActivity search = startNext(AftAnswerActivity.class);
        // The photo search first starts TakePhotoActivity for result, which in turn starts the
        // camera.
        Intent takePhoto = shadowOf(search).getNextStartedActivityForResult().intent;
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, takePhoto).setup().get();
        Intent shoot = shadowOf(take).getNextStartedActivityForResult().intent;
        // Binds the picture's bytes to the Uri the camera was told to write to, so reading that
        // Uri yields the photo.
        shadowOf(app.getContentResolver()).registerInputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(Files.readAllBytes(new File("stubs/server/files/" + picture).toPath())));
        // Results must go back in order: the camera's to TakePhotoActivity first, then
        // TakePhotoActivity's own result to the search screen.
        shadowOf(take).receiveResult(shoot, Activity.RESULT_OK, null);
        shadowOf(search).receiveResult(takePhoto, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        return search;
    }

    private static String page(View container) {
        // Content shown in the container's first child WebView, from its last loadDataWithBaseURL
        // call.
        return shadowOf((WebView) ((ViewGroup) container).getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void photoSearchShowsTheAnswerAndRelatedResources() throws Exception {
        login();
        loadBaseData();
        // The answer lists its knowledge points from the local tree, so the test waits until 勾股定理
        // maps to K0810.
        waitUntil("knowledge tree", () -> "K0810".equals(KnowledgeDBManager.getManager().getCodeByName("勾股定理").getCode()));
        AftAnswerActivity search = photograph("problems/pythagoras.png");
        waitUntil("answer", () -> texts(search.findViewById(R.id.rv_knowledge)).contains("勾股定理"));
        assertTrue(page(search.findViewById(R.id.problem_container)).contains("直角三角形两直角边为 3 和 4"));
        assertTrue(page(search.findViewById(R.id.analysis_container)).contains("【分析】已知两条直角边"));
        click(search.findViewById(R.id.tv_answer));
        AftAnswerDetailActivity detail = startNext(AftAnswerDetailActivity.class);
        // The detail page must show the worked solution: 9+16=25, so c=5.
        assertTrue(page(detail.findViewById(R.id.web_container)).contains("【解答】c²=a²+b²=9+16=25，所以 c=5。</p><p>【点评】本题考查勾股定理。"));
        View related = detail.findViewById(R.id.rv_resource);
        waitUntil("related resources", () -> texts(related).contains("勾股定理讲义"));
        click(related, "勾股定理讲义");
        assertEquals(MicroCourseDetail2Activity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoOfAnUnknownProblemFindsNothing() throws Exception {
        login();
        AftAnswerActivity search = photograph("img/cover-math.png");
        // A photo with no match closes the search screen and shows a toast instead of an answer.
        waitUntil("no match", search::isFinishing);
        assertEquals("未匹配到该资源", ShadowToast.getTextOfLatestToast());
    }
}
