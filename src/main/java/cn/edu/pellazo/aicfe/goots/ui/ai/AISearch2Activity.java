/*
 * Runs a search as a chat-like conversation. Each query comes from the launching intent, the
 * speech layout or the keyboard search action, and enters through onSpeechResult. There it is
 * added as a user row and sent asynchronously to searchAiTags with the student's education period.
 * The reply is classified, turned into response rows by buildResponsesFromResults or
 * buildResponses, and appended to the conversations list that backs the adapter. Empty outcomes
 * add an end-marker row and open the micro-course recommendation screen. Tapping a row drills into
 * knowledge children, opens a micro course or a knowledge-graph web view, or returns to the caller
 * with a to_coach flag.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.SpeechConversationAdapter2;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsAISearchResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.TagsBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.view.SearchEditTextView;
import cn.edu.pellazo.aicfe.goots.view.SpeechRecognizerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AI搜索
 */
public class AISearch2Activity extends BaseActivity implements SpeechRecognizerLayout.SpeechListener {

    private RecyclerView recyclerView;
    private SpeechConversationAdapter2 adapter;
    /**
     * Backing list shared with the adapter; only addConversation appends to it, so every row shown
     * passes through that method and the refresh it triggers.
     */
    private List<SpeechConversation> conversations = new ArrayList<>();

    private SpeechRecognizerLayout speechLayout;
    private SearchEditTextView searchEditText;

    /**
     * Derived from the stored grade in initViews; it is sent with every search request and in the
     * knowledge-graph parameters, so it must be set before the first search runs.
     */
    private String eduPeriod;
    /**
     * Initial query from the launching intent; it becomes null when the extra is missing, which
     * onSpeechResult then ignores.
     */
    private String searchContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aisearch);
        // The query must be read before initViews, because initViews ends by submitting it as the
        // first search.
        readSearchContent();
        initViews();
    }

    private void readSearchContent() {
        Bundle bundle = getIntent().getExtras();
        // getString yields null when the key is absent; the empty check in onSpeechResult then
        // skips the initial search.
        searchContent = bundle.getString("search_content");
    }

    private void initViews() {
        setTitleText(R.string.ai_search_title);
        recyclerView = findViewById(R.id.rv_speech);
        speechLayout = findViewById(R.id.speech_layout);
        searchEditText = findViewById(R.id.et_edit);

        // The adapter and the recycler view must exist before any search runs, since
        // addConversation refreshes and scrolls them.
        adapter = new SpeechConversationAdapter2(this, conversations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Row clicks are routed to the listener field below, which drives drill-down, micro-course
        // and knowledge-graph navigation.
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // Set here, before the search at the end of this method, because requestSearch puts it in
        // every request map.
        eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());

        speechLayout.setListener(this);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = searchEditText.getText().toString().trim();
                // A blank or whitespace-only entry returns false, leaving the action unhandled, so
                // no empty search is sent; a real query is consumed with true.
                if (TextUtils.isEmpty(key)) return false;
                onSpeechResult(key);
                return true;
            }
            return false;
        });
        // Submits the intent's query last, once the adapter, the listener and eduPeriod are ready;
        // a null or empty query does nothing.
        onSpeechResult(searchContent);
    }

    /**
     * Appends a type -1 row with no content; clicking it in onResponseClick returns to the caller
     * with the to_coach flag.
     */
    private void addEndMarker() {
        SpeechConversation conversation = new SpeechConversation();
        conversation.setType(-1);
        addConversation(conversation);
    }

    private void addUserMessage(String content, String course) {
        // Type 1 rows hold the user's queries; blank content returns before reporting, so nothing
        // is reported or shown for it.
        if (TextUtils.isEmpty(content)) return;
        // The search is reported here with no course; a course is only passed later when an
        // ability response is clicked.
        ResourceReporter.reportSearch(content, null);
        SpeechConversation conversation = new SpeechConversation();
        conversation.setType(1);
        conversation.setValue(content);
        addConversation(conversation);
    }

    /**
     * Type 2 rows carry the response list plus the keyword, which the click handlers pass on to
     * the micro-course, knowledge-graph and report calls.
     */
    private void addResponseMessage(List<SpeechConversation.SpeechConversationResponse> list, String keyword) {
        SpeechConversation conversation = new SpeechConversation();
        conversation.setType(2);
        conversation.setKeyword(keyword);
        conversation.setLstResponse(list);
        addConversation(conversation);
    }

    /**
     * 搜索返回结果分类
     *
     * @return 0：没有结果 1：有结果，但都是知识点 2：有结果，有能力
     */
    private int classifyResults(List<GootsAISearchResult> result) {
        // Returns 0 for no results, 1 for knowledge-only, 2 for ability. A single result with
        // exactly one tag counts as 2 even without status 2. For example, one result with tags [t]
        // gives 2. Results with statuses [1] and [1, 2] also give 2, because the second contains
        // 2. Results with statuses [1] and [1] give 1.
        if (result == null || result.size() <= 0) {
            // 没有结果
            return 0;
        } else if (result.size() == 1 && result.get(0).getTags() != null && result.get(0).getTags().size() == 1) {
            // 值匹配到一个知识点
            return 2;
        } else {
            // 查找有没有匹配到能力的结果
            for (GootsAISearchResult item : result) {
                // A value of 2 anywhere in a result's match_status marks it as an ability match.
                if (item.getMatch_status().contains(2)) {
                    return 2;
                }
            }
            // 找到一个或多个知识点
            return 1;
        }
    }

    /**
     * 选择最优搜索结果
     */
    private GootsAISearchResult pickBestResult(List<GootsAISearchResult> result) {
        // Uses the same branches as classifyResults, so when that returned 2 this yields the
        // single result or the first result containing status 2; in the other cases it yields
        // null.
        GootsAISearchResult bestResult = null;
        if (result == null || result.size() <= 0) {
            // 没有结果
        } else if (result.size() == 1 && result.get(0).getTags() != null && result.get(0).getTags().size() == 1) {
            bestResult = result.get(0);
        } else {
            // 优先查找匹配到能力的结果
            for (GootsAISearchResult item : result) {
                if (item.getMatch_status().contains(2)) {
                    bestResult = item;
                    break;
                }
            }
        }
        return bestResult;
    }

    /**
     * 将搜索结果封装成SpeechConversationResponse
     */
    private List<SpeechConversation.SpeechConversationResponse> buildResponsesFromResults(List<GootsAISearchResult> results) {
        // Ability rows and course/knowledge rows are collected separately, so that any ability row
        // hides all knowledge rows.
        List<SpeechConversation.SpeechConversationResponse> lstV2 = new ArrayList<>();
        List<SpeechConversation.SpeechConversationResponse> lstV1 = new ArrayList<>();
        for (GootsAISearchResult item : results) {
            // Index i walks the parallel lists match_type, match_status, tags, levels and
            // level_names of one result; entries at the same index describe one match.
            for (int i = 0; i < item.getMatch_type().size(); i++) {
                String course = !TextUtils.isEmpty(item.getCourse()) ? item.getCourse() : "";
                // -1 marks a match whose status list is shorter than its type list.
                int matchStatus = -1;
                if (item.getMatch_status() != null && item.getMatch_status().size() > i) {
                    matchStatus = item.getMatch_status().get(i);
                }
                String matchType = null;
                if (item.getMatch_type() != null && item.getMatch_type().size() > i) {
                    matchType = item.getMatch_type().get(i);
                }
                // A match with no tag at the same index is dropped, since every response row is
                // built around a tag.
                if (item.getTags() == null || item.getTags().size() <= i) continue;
                TagsBean tagsBean = item.getTags().get(i);
                // An ability row takes the level codes and names at index i and reuses them as its
                // parent chain.
                if (TextUtils.equals(matchType, "ability")) {
                    List<String> levels = new ArrayList<>();
                    if (item.getLevels() != null && item.getLevels().size()> i) {
                        levels.addAll(item.getLevels().get(i));
                    }
                    List<String> levelNames = new ArrayList<>();
                    if (item.getLevel_names() != null && item.getLevel_names().size() > i) {
                        levelNames.addAll(item.getLevel_names().get(i));
                    }
                    SpeechConversation.SpeechConversationResponse response = new SpeechConversation.SpeechConversationResponse(
                            course, matchStatus, matchType, tagsBean,
                            levels, levelNames);
                    response.addParentCodes(levels);
                    response.addParentNames(levelNames);
                    lstV2.add(response);
                } else if (TextUtils.equals(matchType, "course") || TextUtils.equals(matchType, "knowledge")) {
                    // For course or knowledge rows the parent chain is the tag's parent_code when
                    // present, followed by its own code; only the tag's name is recorded as a
                    // parent name.
                    SpeechConversation.SpeechConversationResponse response = new SpeechConversation.SpeechConversationResponse(
                            course, matchStatus, matchType, tagsBean);
                    if (!TextUtils.isEmpty(tagsBean.getParent_code())) {
                        response.addParentCodes(tagsBean.getParent_code());
                    }
                    response.addParentCodes(tagsBean.getCode());
                    response.addParentNames(tagsBean.getName());
                    lstV1.add(response);
                }
            }
        }
        // Example: one result with match_type [knowledge, ability] and tags [t0, t1] puts t0 in
        // lstV1 and t1 in lstV2, and only the t1 row is returned. Other match types produce no
        // row.
        if (!lstV2.isEmpty()) return lstV2;
        return lstV1;
    }

    private List<SpeechConversation.SpeechConversationResponse> buildResponses(GootsAISearchResult result, String keyword) {
        // Only the first match_type and first tag are used, and status is fixed at 2. A null
        // return means handleEmptyResult has already run; an empty list means no row was built,
        // and handling that is left to the caller.
        List<SpeechConversation.SpeechConversationResponse> list = new ArrayList<>();
        if (result == null) {
            handleEmptyResult(keyword);
            return null;
        }
        if (result.getMatch_type() == null || result.getMatch_type().size() <= 0) {
            return list;
        }
        String matchType = result.getMatch_type().get(0);
        // An ability match produces one row whose parent chain is its first level list, and it
        // also opens the micro-course screen at once, besides the row being added.
        if (TextUtils.equals(matchType, "ability")) {
            SpeechConversation.SpeechConversationResponse response =
                    new SpeechConversation.SpeechConversationResponse(result.getCourse(), 2, "ability",
                            result.getTags() != null && result.getTags().size() > 0 ? result.getTags().get(0) : null,
                            result.getLevels() != null && result.getLevels().size() > 0 ? result.getLevels().get(0) : null,
                            result.getLevel_names() != null && result.getLevel_names().size() > 0 ? result.getLevel_names().get(0) : null);
            response.addParentCodes(response.getLevels());
            response.addParentNames(response.getLevelNames());
            list.add(response);
            openMicroCourse(response, keyword);
        } else if (TextUtils.equals(matchType, "course") || TextUtils.equals(matchType, "knowledge")) {
            if (result.getTags() != null && result.getTags().size() > 0) {
                TagsBean bean = result.getTags().get(0);
                // When the first tag has children, each child becomes its own knowledge row. It
                // shares the parent chain of that tag: its parent_code if set, then its code, with
                // its name.
                if (bean.getChildren() != null && bean.getChildren().size() > 0) {
                    for (TagsBean childBean : bean.getChildren()) {
                        SpeechConversation.SpeechConversationResponse response =
                                new SpeechConversation.SpeechConversationResponse(result.getCourse(), 2,
                                        "knowledge", childBean);
                        if (!TextUtils.isEmpty(bean.getParent_code())) {
                            response.addParentCodes(bean.getParent_code());
                        }
                        response.addParentCodes(bean.getCode());
                        response.addParentNames(bean.getName());
                        list.add(response);
                    }
                } else {
                    // A tag without children becomes three ability rows from
                    // TagsBean.getAbilityTagsBean with the course and the letters A, B and C, each
                    // carrying the tag's parent chain.
                    SpeechConversation.SpeechConversationResponse response =
                            new SpeechConversation.SpeechConversationResponse(result.getCourse(), 2,
                                    "ability", TagsBean.getAbilityTagsBean(result.getCourse(), "A"));
                    if (!TextUtils.isEmpty(bean.getParent_code())) {
                        response.addParentCodes(bean.getParent_code());
                    }
                    response.addParentCodes(bean.getCode());
                    response.addParentNames(bean.getName());
                    list.add(response);
                    response =
                            new SpeechConversation.SpeechConversationResponse(result.getCourse(), 2,
                                    "ability", TagsBean.getAbilityTagsBean(result.getCourse(), "B"));
                    if (!TextUtils.isEmpty(bean.getParent_code())) {
                        response.addParentCodes(bean.getParent_code());
                    }
                    response.addParentCodes(bean.getCode());
                    response.addParentNames(bean.getName());
                    list.add(response);
                    response =
                            new SpeechConversation.SpeechConversationResponse(result.getCourse(), 2,
                                    "ability", TagsBean.getAbilityTagsBean(result.getCourse(), "C"));
                    if (!TextUtils.isEmpty(bean.getParent_code())) {
                        response.addParentCodes(bean.getParent_code());
                    }
                    response.addParentCodes(bean.getCode());
                    response.addParentNames(bean.getName());
                    list.add(response);
                }
            } else {
                // A course or knowledge match with no tags is handled as an empty result.
                handleEmptyResult(keyword);
                return null;
            }
        }
        // Match types other than ability, course and knowledge fall through with an empty list.
        return list;
    }

    /**
     * 调用搜索接口
     *
     * @param course 课程编码
     * @param keyword 搜索关键词
     */
    private void requestSearch(String course, String keyword) {
        // eduPeriod is always sent; course and keyword are added only when non-empty.
        Map<String, String> map = new HashMap<>();
        map.put("eduPeriod", eduPeriod);
        if (!TextUtils.isEmpty(course)) {
            map.put("course", course);
        }
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        } else if (!TextUtils.isEmpty(course)) {
            // When searching by course only, the keyword is looked up from the code table.
            // Response rows and the micro-course screen then still get a readable keyword, but it
            // is not added to the request.
            keyword = CodeDBManager.getManager().getNameByCode(course);
        }
        // Copied into an effectively final local because the anonymous callback captures it.
        String finalKeyword = keyword;
        ServiceCreator.createTokenService(GootsApi.class)
                .searchAiTags(map).enqueue(new Callback<List<GootsAISearchResult>>() {
            @Override
            public void onResponse(Call<List<GootsAISearchResult>> call, Response<List<GootsAISearchResult>> response) {
                // An unsuccessful response, a missing body or an empty list all take the
                // empty-result path.
                if (!response.isSuccessful() || response.body() == null || response.body().size() <= 0) {
                    handleEmptyResult(finalKeyword);
                } else {
                    handleResults(response.body(), finalKeyword);
                }
            }

            // A failed call adds no row and opens no screen.
            @Override
            public void onFailure(Call<List<GootsAISearchResult>> call, Throwable t) {
            }
        });
    }

    private void handleResults(List<GootsAISearchResult> results, String keyword) {
        if (results == null || results.size() <= 0) {
            handleEmptyResult(keyword);
            return;
        }
        // Stays null when no build step ran or when buildResponses already handled an empty
        // result.
        List<SpeechConversation.SpeechConversationResponse> lstResponse = null;
        int resultsType = classifyResults(results);
        if (resultsType == 0) {
            handleEmptyResult(keyword);
        } else if (resultsType == 1) {
            lstResponse = buildResponsesFromResults(results);
        } else if (resultsType == 2) {
            GootsAISearchResult bestResult = pickBestResult(results);
            lstResponse = buildResponses(bestResult, keyword);
        }
        // Non-empty rows are shown. Otherwise the empty path runs, except when resultsType is 2
        // and the list is null. In that case buildResponses has already called handleEmptyResult,
        // and running it again would add a second end marker and open the screen twice.
        if (lstResponse != null && lstResponse.size() > 0) {
            addResponseMessage(lstResponse, keyword);
        } else if (lstResponse != null || resultsType != 2) {
            handleEmptyResult(keyword);
        }
    }

    /**
     * Every empty outcome both appends the end-marker row and opens the micro-course screen with
     * only the keyword to go on.
     */
    private void handleEmptyResult(String keyword) {
        // 空结果
        addEndMarker();
        // A freshly built response is passed, so openMicroCourse falls back to empty strings for
        // whatever it lacks.
        openMicroCourse(new SpeechConversation.SpeechConversationResponse(), keyword);
    }

    private void openMicroCourse(SpeechConversation.SpeechConversationResponse response, String keyword) {
        String coreCode = "";
        String ability = "";
        String ability_name = "";
        if (response != null) {
            // Takes the last entry of levels, the deepest level: levels [L1, L2, L3] give L3. A
            // null or empty list gives an empty string.
            coreCode = response.getLevels() != null && response.getLevels().size() > 0
                    ? response.getLevels().get(response.getLevels().size() - 1) : "";
            ability = response.getTag() != null && !TextUtils.isEmpty(response.getTag().getAbility())
                    ? response.getTag().getAbility() : "";
            // ability_name is filled from the tag's biz_code field.
            ability_name = response.getTag() != null && !TextUtils.isEmpty(response.getTag().getBiz_code())
                    ? response.getTag().getBiz_code() : "";
        }
        // Every path that reaches here launches a new screen, including the automatic launch on
        // ability matches and on empty results.
        AIRecommendMicroCourseActivity.startWithAbility(activity2, coreCode, ability, ability_name, keyword);
    }

    private void addConversation(SpeechConversation conversation) {
        conversations.add(conversation);
        // notifyDataSetChanged rebinds every row; scrolling to the last index then keeps the
        // newest row visible.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(conversations.size() - 1);
    }

    SpeechConversationAdapter2.OnConversationClickListener listener = new SpeechConversationAdapter2.OnConversationClickListener() {
        @Override
        public void onConversationClick(SpeechConversation speechConversation) {
            LogUtils.errorToFile("onClickKnowledgeGraph conversation = " + GsonUtils.toJson(speechConversation));
            // HashSets drop duplicate courses and codes gathered across the rows.
            Set<String> courseList = new HashSet<>();
            Set<String> highlight = new HashSet<>();
            // A conversation without responses opens nothing.
            if (speechConversation != null && speechConversation.getLstResponse() != null &&
                    !speechConversation.getLstResponse().isEmpty()) {
                for (SpeechConversation.SpeechConversationResponse response : speechConversation.getLstResponse()) {
                    if (!TextUtils.isEmpty(response.getCourse())) {
                        courseList.add(response.getCourse());
                    }
                    if (response.getParentCodes() != null && response.getParentCodes().size() > 0) {
                        highlight.addAll(response.getParentCodes());
                    }
                    if (response.getTag() != null && !TextUtils.isEmpty(response.getTag().getCode())) {
                        highlight.add(response.getTag().getCode());
                    }
                }
                if (!courseList.isEmpty()) {
                    // Courses are highlighted too, so the highlight set mixes course codes, parent
                    // codes and tag codes.
                    highlight.addAll(courseList);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("courseList", courseList);
                params.put("highlight", highlight);
                params.put("eduPeriod", eduPeriod);
                // The map is serialized to JSON with keys courseList, highlight and eduPeriod and
                // handed to the web-view screen as one string.
                String called = GsonUtils.toJson(params);
                LogUtils.errorToFile("onClickKnowledgeGraph paramsJson: " + called);
                if (!TextUtils.isEmpty(called)) {
                    AIKnowledgeGraphWebViewActivity.start(activity2, called, TextUtils.isEmpty(speechConversation.getKeyword()) ? null : speechConversation.getKeyword());
                }
            }
        }

        @Override
        public void onResponseClick(SpeechConversation speechConversation, SpeechConversation.SpeechConversationResponse response) {
            // The end-marker row sends the launching intent back with to_coach set to true and
            // closes this screen.
            if (speechConversation.getType() == -1) {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                bundle.putBoolean("to_coach", true);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            // Rows without a match type ignore the click.
            if (response == null || TextUtils.isEmpty(response.getMatchType())) return;
            if (TextUtils.equals(response.getMatchType(), "ability")) {
                // Ability rows report the search with their course, then open the micro course for
                // that row.
                ResourceReporter.reportSearch(TextUtils.isEmpty(speechConversation.getKeyword()) ? null : speechConversation.getKeyword(),
                        TextUtils.isEmpty(response.getCourse()) ? "" : response.getCourse());
                openMicroCourse(response, TextUtils.isEmpty(speechConversation.getKeyword()) ? null : speechConversation.getKeyword());
            } else if (TextUtils.equals(response.getMatchType(), "knowledge") || TextUtils.equals(response.getMatchType(), "course")) {
                // Knowledge or course rows drill down in place by appending a new response row
                // rather than opening a screen.
                List<SpeechConversation.SpeechConversationResponse> list = new ArrayList<>();
                String course = !TextUtils.isEmpty(response.getCourse()) ? response.getCourse() : "";
                int matchStatus = response.getMatchStatus();
                if (response.getTag() != null && response.getTag().getChildren() != null) {
                    for (TagsBean bean : response.getTag().getChildren()) {
                        if (bean == null) continue;
                        SpeechConversation.SpeechConversationResponse response1 =
                                new SpeechConversation.SpeechConversationResponse(course, matchStatus,
                                        "knowledge", bean);
                        // Each child inherits the clicked row's parent codes and names, extended
                        // by the clicked tag's code and name. A blank code or name is appended as
                        // an empty string, so the chains can hold empty entries.
                        response1.addParentCodes(response.getParentCodes());
                        response1.addParentCodes(!TextUtils.isEmpty(response.getTag().getCode()) ? response.getTag().getCode() : "");
                        response1.addParentNames(response.getParentNames());
                        response1.addParentNames(!TextUtils.isEmpty(response.getTag().getName()) ? response.getTag().getName() : "");
                        list.add(response1);
                    }
                }
                if (list.isEmpty()) {
                    // With no usable children, three ability rows A, B and C are built instead.
                    // Here only the codes are extended; parent names are inherited unchanged.
                    SpeechConversation.SpeechConversationResponse response1 =
                            new SpeechConversation.SpeechConversationResponse(
                                    course, matchStatus, "ability",
                                    TagsBean.getAbilityTagsBean(response.getCourse(), "A"));
                    response1.addParentCodes(response.getParentCodes());
                    response1.addParentCodes(response.getTag() != null && !TextUtils.isEmpty(response.getTag().getCode()) ? response.getTag().getCode() : "");
                    response1.addParentNames(response.getParentNames());
                    list.add(response1);
                    response1 = new SpeechConversation.SpeechConversationResponse(
                            course, matchStatus, "ability",
                            TagsBean.getAbilityTagsBean(response.getCourse(), "B"));
                    response1.addParentCodes(response.getParentCodes());
                    response1.addParentCodes(response.getTag() != null && !TextUtils.isEmpty(response.getTag().getCode()) ? response.getTag().getCode() : "");
                    response1.addParentNames(response.getParentNames());
                    list.add(response1);
                    response1 = new SpeechConversation.SpeechConversationResponse(
                            course, matchStatus, "ability",
                            TagsBean.getAbilityTagsBean(response.getCourse(), "C"));
                    response1.addParentCodes(response.getParentCodes());
                    response1.addParentCodes(response.getTag() != null && !TextUtils.isEmpty(response.getTag().getCode()) ? response.getTag().getCode() : "");
                    response1.addParentNames(response.getParentNames());
                    list.add(response1);
                }
                // The list is never empty here, since the fallback always adds three rows.
                addResponseMessage(list , TextUtils.isEmpty(speechConversation.getKeyword()) ? null : speechConversation.getKeyword());
            }
        }
    };

    @Override
    public void onSpeechResult(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The user row is added before the lookup, so the query shows while the request is
        // pending.
        addUserMessage(keyword, "");
        KnowledgeInfo knowledgeInfo = KnowledgeDBManager.getManager().getCourseByCourseName(keyword);
        // A keyword that resolves to a course in the local knowledge table is searched by course
        // code alone, with no keyword sent.
        if (knowledgeInfo == null || TextUtils.isEmpty(knowledgeInfo.getCourse())) {
            requestSearch(null, keyword);
        } else {
            // 本地数据只需要标记课程即可
            requestSearch(knowledgeInfo.getCourse(), null);
        }
    }

    /**
     * A cancelled recognition adds nothing to the conversation.
     */
    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for request code 10112 that carries an intent is handled.
        if (resultCode != RESULT_OK || requestCode != 10112 || intent == null) {
            return;
        }
        // The returned intent is forwarded as this screen's result even without to_coach, so the
        // caller still receives it if this screen is closed later.
        setResult(RESULT_OK, intent);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        boolean isToCoach = bundle.getBoolean("to_coach");
        // With to_coach set, this screen closes at once, passing the flag one level further back.
        if (isToCoach) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
