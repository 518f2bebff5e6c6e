/*
 * Runs a chat-style search screen where each query, typed or spoken, becomes a user bubble. A
 * lookup in the local course table then decides whether the server tag search is sent by course
 * code or by keyword. Replies pass through handleTagResults, which may drill into child tags via
 * queryKnowledgeTags, or into three synthetic ability tags via queryAbilityTags when no children
 * come back. Every outcome is appended to the conversations list that the adapter renders. Taps
 * continue the drill-down, open a micro-course or knowledge-graph screen, or finish with a
 * to_coach flag.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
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
 * Implements SpeechListener so the speech layout delivers recognized text straight into
 * onSpeechResult, the same entry point the keyboard search action uses.
 */
public class AISearch3Activity extends BaseActivity implements SpeechRecognizerLayout.SpeechListener {

    private RecyclerView recyclerView;
    private SpeechRecognizerLayout speechLayout;
    private SearchEditTextView searchEditText;
    /**
     * Backing list shared with the adapter by reference; it is only appended to, through
     * addConversation, so position i in the list is row i on screen.
     */
    private List<SpeechConversation> conversations = new ArrayList<>();
    private SpeechConversationAdapter adapter;
    private String searchContent = "";
    /**
     * Derived from the stored grade in initViews and sent with every tag query and knowledge graph
     * request, so it must be set before the first onSpeechResult call.
     */
    private String eduPeriod;

    /**
     * The context must be an Activity because the cast is unchecked; the caller receives this
     * screen's result under request code 10111.
     */
    public static void start(Context context, String searchContent) {
        Intent intent = new Intent(context, AISearch3Activity.class);
        intent.putExtra("search_content", searchContent);
        ((Activity) context).startActivityForResult(intent, 10111);
    }


    /**
     * 开始微课推荐
     */
    private void openMicroCourse(AITagEasyTestBean tag, String keyWord) {
        // Without a knowledge code nothing is launched, so the blank bean passed by
        // showFallbackResult opens a screen only if it carries one.
        if (TextUtils.isEmpty(tag.getKnowledgeCode()))
            return;

        String knowledge = tag.getKnowledgeCode();
        String taskId = "";

        // taskId is the part of the code before the first dash, or the whole code when there is no
        // dash; for code "K7-B", taskId becomes "K7" while abilityLevel below keeps the full
        // "K7-B".
        if (!TextUtils.isEmpty(tag.getCode())) {
            if (tag.getCode().contains("-"))
                taskId = tag.getCode().split("-")[0];
            else
                taskId = tag.getCode();
        }

        // abilityLevel becomes an empty string rather than null when the tag has no code.
        String abilityLevel;
        if (TextUtils.isEmpty(tag.getCode()))
            abilityLevel = "";
        else
            abilityLevel = tag.getCode();

        AIRecommendMicroCourseActivity.startWithAbility(activity2, knowledge, taskId, abilityLevel, keyWord);
    }


    /**
     * 添加一条新的对话
     */

    private void addConversation(SpeechConversation conversation) {
        // Every row goes through here: the whole list is redrawn, then scrolled so the newest
        // bubble is visible.
        conversations.add(conversation);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(conversations.size() - 1);
    }

    private void readSearchContent() {
        Bundle bundle = getIntent().getExtras();
        // Overwrites the default empty string; this value becomes the first query, run at the end
        // of initViews.
        searchContent = bundle.getString("search_content");
    }

    private void initViews() {
        setTitleText(R.string.ai_search_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_speech);
        speechLayout = (SpeechRecognizerLayout) findViewById(R.id.speech_layout);
        searchEditText = (SearchEditTextView) findViewById(R.id.et_edit);

        // The adapter must exist before the initial search at the end of this method, because the
        // user bubble is appended synchronously.
        adapter = new SpeechConversationAdapter(this, conversations);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setListener(conversationListener);
        recyclerView.setAdapter(adapter);
        // Computed before the initial onSpeechResult below because queryTags puts it into the
        // request parameters.
        eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        speechLayout.setListener(this);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard search key reuses onSpeechResult with the trimmed text; blank input returns
        // false so the event is not consumed, and the field is not cleared after a search.
        TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
            boolean result = false;

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = searchEditText.getText().toString().trim();
                if (TextUtils.isEmpty(key))
                    return result;

                onSpeechResult(key);
                result = true;
            }

            return result;
        };
        searchEditText.setOnEditorActionListener(editorActionListener);
        // Runs the search passed in by start; an empty value adds nothing because onSpeechResult
        // returns early.
        onSpeechResult(searchContent);
    }


    /**
     * 添加无结果的提示对话
     */
    private void addCoachPrompt() {
        SpeechConversation conversation = new SpeechConversation();
        // Type -1 marks the no-result prompt; onTagClick treats a tap on it as a request to return
        // to the caller with to_coach.
        conversation.setType(-1);
        addConversation(conversation);
    }


    /**
     * 添加用户的提问
     */
    private void addUserMessage(String content, String code) {
        // Blank content adds no bubble and sends no search report.
        if (TextUtils.isEmpty(content))
            return;

        // Every user query is reported with a null course before it is shown as a type 1 bubble.
        ResourceReporter.reportSearch(content, null);
        SpeechConversation conversation = new SpeechConversation();
        conversation.setType(1);
        conversation.setValue(content);
        addConversation(conversation);
    }


    /**
     * 添加知识点提示
     */
    private void addTagResult(List<AITagEasyTestBean> tagList, String keyWord) {
        SpeechConversation speechConversation = new SpeechConversation();
        // Type 2 rows keep the tag list and keyword, so later taps in onTagClick and
        // onConversationClick can reuse the keyword and collect the tags' courses and codes.
        speechConversation.setType(2);
        speechConversation.setKeyword(keyWord);
        speechConversation.setLstTagBean(tagList);
        addConversation(speechConversation);
    }


    /**
     * 根据搜索结果进行处理
     */
    private void handleTagResults(List<AITagEasyTestBean> tagList, String keyWord) {
        List<AITagEasyTestBean> resultTagList = new ArrayList<>();

        // Three cases. A single knowledge-type tag is not shown itself but is expanded into its
        // children by queryKnowledgeTags. A single tag of any other type is listed and its
        // micro-course screen opens at once. Several tags are all listed without opening anything.
        if (tagList != null && tagList.size() > 0) {
            if (tagList.size() == 1 && tagList.get(0) != null) {
                if (TextUtils.equals(tagList.get(0).getMatchType(), "knowledge")) {
                    queryKnowledgeTags(tagList.get(0), keyWord);
                    return;
                } else {
                    AITagEasyTestBean tagInfo = tagList.get(0);
                    resultTagList.add(tagInfo);
                    openMicroCourse(tagInfo, keyWord);
                }
            } else {
                resultTagList.addAll(tagList);
            }

            if (resultTagList.size() > 0)
                addTagResult(resultTagList, keyWord);
            else {
                showFallbackResult(keyWord);
            }
        } else {
            // A null or empty list gets the no-result prompt plus a fallback micro-course attempt.
            showFallbackResult(keyWord);
        }
    }

    /**
     * 显示一个回退的结果
     */
    private void showFallbackResult(String keyword) {
        // The prompt row is added first, so it appears even when openMicroCourse launches nothing.
        addCoachPrompt();
        AITagEasyTestBean fakeTagBean = new AITagEasyTestBean();
        openMicroCourse(fakeTagBean, keyword);
    }


    /**
     * Callers pass one of the two: onSpeechResult sends either a course code with a null keyword,
     * or a keyword with a null course.
     */
    private void queryTags(String course, String keyWord) {
        Map<String, String> params = new HashMap<>();
        params.put("eduPeriod", eduPeriod);

        if (!TextUtils.isEmpty(course))
            params.put("course", course);
        // fallback is the keyword attached to result rows and fallback launches. It is the keyword
        // when one is given, otherwise the name CodeDBManager returns for the course code,
        // otherwise the empty or null keyword. It is assigned once, so the callback can capture
        // it.
        String fallback;
        if (!TextUtils.isEmpty(keyWord)) {
            params.put("keyword", keyWord);
            fallback = keyWord;
        } else {
            if (!TextUtils.isEmpty(course))
                fallback = CodeDBManager.getManager().getNameByCode(course);
            else
                fallback = keyWord;
        }

        Call<List<AITagEasyTestBean>> call;
        call = ServiceCreator.createTokenService(GootsApi.class).getAiTags(params);

        call.enqueue(new Callback<List<AITagEasyTestBean>>() {
            @Override
            public void onResponse(Call<List<AITagEasyTestBean>> call, Response<List<AITagEasyTestBean>> response) {
                // An unsuccessful response, a null body or an empty list all lead to the same
                // fallback as a network failure.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    handleTagResults(response.body(), fallback);
                } else {
                    showFallbackResult(fallback);
                }
            }

            @Override
            public void onFailure(Call<List<AITagEasyTestBean>> call, Throwable t) {
                showFallbackResult(fallback);
            }
        });

    }

    /**
     * Drills one level down from a tag; the request carries only whichever of match type,
     * knowledge id and knowledge level are non-empty.
     */
    private void queryKnowledgeTags(AITagEasyTestBean tagInfo, String keyword) {
        if (tagInfo != null) {
            Map<String, String> param = new HashMap<>();


            if (!TextUtils.isEmpty(tagInfo.getMatchType()))
                param.put("match_type", tagInfo.getMatchType());

            if (!TextUtils.isEmpty(tagInfo.getKnowledgeId()))
                param.put("knowledge_id", tagInfo.getKnowledgeId());

            if (!TextUtils.isEmpty(tagInfo.getKnowledgeLevel()))
                param.put("knowledge_level", tagInfo.getKnowledgeLevel());

            Call<List<AITagEasyTestBean>> tagCall = ServiceCreator.createTokenService(GootsApi.class).getAiTagChildren(param);
            tagCall.enqueue(new Callback<List<AITagEasyTestBean>>() {
                @Override
                public void onResponse(Call<List<AITagEasyTestBean>> call, Response<List<AITagEasyTestBean>> response) {
                    if (response.body() != null && response.body().size() > 0) {
                        for (AITagEasyTestBean item : response.body()) {
                            if (item != null) {
                                // Each child inherits the parent's lineage plus the parent's own
                                // knowledge code, so drilling from tag P whose parents are R
                                // leaves the child holding R and P; onConversationClick later
                                // highlights this whole chain.
                                item.addParentCodes(tagInfo.getParentCodes());
                                if (!TextUtils.isEmpty(tagInfo.getKnowledgeCode()))
                                    item.addParentCodes(tagInfo.getKnowledgeCode());
                            }
                        }

                        addTagResult(response.body(), keyword);
                    } else {
                        // With no children, or on failure, the tag is offered as ability levels
                        // instead.
                        queryAbilityTags(tagInfo, keyword);
                    }
                }

                @Override
                public void onFailure(Call<List<AITagEasyTestBean>> call, Throwable t) {
                    queryAbilityTags(tagInfo, keyword);
                }
            });
        } else {
            showFallbackResult(keyword);
        }


    }

    /**
     * Builds three tags, for levels A, B and C, each from AITagEasyTestBean.copy with the level
     * letter and that course's ability tag name. Each gets the same parent lineage a real child
     * would get and is typed indicator, so tapping it opens a micro-course instead of querying
     * further.
     */
    private void queryAbilityTags(AITagEasyTestBean tagInfo, String keyword) {
        List<AITagEasyTestBean> lstTags = new ArrayList<>();
        String code = "A";
        AITagEasyTestBean tagAbilityA = AITagEasyTestBean.copy(tagInfo, code, TagsBean.getAbilityTagName(tagInfo.getCourse(), code));
        tagAbilityA.addParentCodes(tagInfo.getParentCodes());
        if (!TextUtils.isEmpty(tagInfo.getKnowledgeCode()))
            tagAbilityA.addParentCodes(tagInfo.getKnowledgeCode());
        tagAbilityA.setMatchType("indicator");
        lstTags.add(tagAbilityA);

        code = "B";
        AITagEasyTestBean tagAbilityB = AITagEasyTestBean.copy(tagInfo, code, TagsBean.getAbilityTagName(tagInfo.getCourse(), code));
        tagAbilityB.addParentCodes(tagInfo.getParentCodes());
        if (!TextUtils.isEmpty(tagInfo.getKnowledgeCode()))
            tagAbilityB.addParentCodes(tagInfo.getKnowledgeCode());
        tagAbilityB.setMatchType("indicator");
        lstTags.add(tagAbilityB);

        code = "C";
        AITagEasyTestBean tagAbilityC = AITagEasyTestBean.copy(tagInfo, code, TagsBean.getAbilityTagName(tagInfo.getCourse(), code));
        tagAbilityC.addParentCodes(tagInfo.getParentCodes());
        if (!TextUtils.isEmpty(tagInfo.getKnowledgeCode()))
            tagAbilityC.addParentCodes(tagInfo.getKnowledgeCode());
        tagAbilityC.setMatchType("indicator");
        lstTags.add(tagAbilityC);

        addTagResult(lstTags, keyword);
    }

    /**
     * 点击类型为 -1 的无结果提示时带上 to_coach 返回；
     * 点击标签时按 matchType 打开微课或继续查询子标签
     */
    private SpeechConversationAdapter.ConversationListener conversationListener = new SpeechConversationAdapter.ConversationListener() {
        @Override
        public void onTagClick(SpeechConversation conversation, AITagEasyTestBean tag) {
            // Type -1 is the no-result prompt: the launching intent's extras get to_coach set to
            // true and are returned as this screen's result before it finishes.
            if (conversation.getType() == -1) {

                Intent intent = getIntent();
                Bundle resultBundle = intent.getExtras();
                resultBundle.putBoolean("to_coach", true);
                intent.putExtras(resultBundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {

                // Tags without a match type are ignored, as are match types other than indicator,
                // knowledge and course.
                if (tag == null || TextUtils.isEmpty(tag.getMatchType())) {
                    return;
                }

                if (TextUtils.equals(tag.getMatchType(), "indicator")) {
                    // A missing keyword or course becomes an empty string before reporting and
                    // launching.
                    ResourceReporter.reportSearch(!TextUtils.isEmpty(conversation.getKeyword()) ? conversation.getKeyword() : "", !TextUtils.isEmpty(tag.getCourse()) ? tag.getCourse() : "");
                    openMicroCourse(tag, !TextUtils.isEmpty(conversation.getKeyword()) ? conversation.getKeyword() : "");
                } else if (TextUtils.equals(tag.getMatchType(), "knowledge") || TextUtils.equals(tag.getMatchType(), "course")) {
                    queryKnowledgeTags(tag, !TextUtils.isEmpty(conversation.getKeyword()) ? conversation.getKeyword() : "");
                }


            }
        }

        @Override
        public void onConversationClick(SpeechConversation conversation) {
            LogUtils.errorToFile("onClickKnowledgeGraph conversation = " + GsonUtils.toJson(conversation));
            // Sets deduplicate courses and codes shared by several tags.
            Set<String> courseSet = new HashSet<>();
            Set<String> codeSet = new HashSet<>();
            // Only rows carrying a tag list open the graph; user bubbles and prompts do nothing
            // here.
            if (conversation != null && conversation.getLstTagBean() != null && !conversation.getLstTagBean().isEmpty()) {
                for (AITagEasyTestBean tag : conversation.getLstTagBean()) {
                    if (!TextUtils.isEmpty(tag.getCourse())) {
                        courseSet.add(tag.getCourse());
                    }
                    if (tag.getParentCodes() != null && tag.getParentCodes().size() > 0) {
                        codeSet.addAll(tag.getParentCodes());
                    }
                    if (!TextUtils.isEmpty(tag.getCode())) {
                        codeSet.add(tag.getCode());
                    }
                }

                // Course codes also go into highlight; e.g. tags of course M with codes a and b
                // give courseList {M} and highlight {M, a, b} plus their parent codes.
                if (!courseSet.isEmpty()) {
                    codeSet.addAll(courseSet);
                }

                Map<String, Object> params = new HashMap<>();
                params.put("courseList", courseSet);
                params.put("highlight", codeSet);
                params.put("eduPeriod", eduPeriod);
                String paramsJson = GsonUtils.toJson(params);
                LogUtils.errorToFile("onClickKnowledgeGraph paramsJson: " + paramsJson);
                if (!TextUtils.isEmpty(paramsJson)) {
                    AIKnowledgeGraphWebViewActivity.start(activity2, paramsJson, !TextUtils.isEmpty(conversation.getKeyword())? conversation.getKeyword(): null);
                }
            }
        }
    };


    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10112 is handled; the returned data becomes this
        // screen's result, and the screen closes only when that data sets to_coach, passing the
        // flag on to its own caller.
        if (resultCode == RESULT_OK && requestCode == 10112) {
            if (data != null) {
                setResult(RESULT_OK, data);

                Bundle resultBundle = data.getExtras();
                if (null == resultBundle)
                    return;

                boolean toCoach = resultBundle.getBoolean("to_coach");
                if (toCoach) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aisearch);
        readSearchContent();
        initViews();

    }

    @Override
    public void onSpeechResult(String key) {
        if (TextUtils.isEmpty(key))
            return;

        // The user bubble is added before the lookup so it always precedes the answers, which
        // arrive later from network callbacks.
        addUserMessage(key, "");

        // If the local course table resolves the text to a course with a code, the server is asked
        // by that code with no keyword; otherwise the text is sent as the keyword.
        KnowledgeInfo courseInfo = KnowledgeDBManager.getManager().getCourseByCourseName(key);
        if (courseInfo == null || TextUtils.isEmpty(courseInfo.getCourse())) {
            queryTags(null, key);
        } else {
            queryTags(courseInfo.getCourse(), null);
        }
    }
}
