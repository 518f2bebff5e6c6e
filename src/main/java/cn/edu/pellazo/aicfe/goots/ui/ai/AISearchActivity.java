/*
 * Runs a chat-style search answered only from the local KnowledgeDBManager tables. Each query is
 * normalised, reported and shown as a user bubble, then queryKnowledge answers with a tip, a
 * choice list or a no-result row. Choices drill down by parent code until an entry without
 * children is reached, which opens the micro-course screen by its code. All rows go through
 * addConversation into the list shared with the adapter, and onKnowledgeClick with null returns to
 * the caller with a to_coach flag.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.SpeechConversationAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.SpeechConversation;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.view.SpeechRecognizerLayout;

import java.util.ArrayList;
import java.util.List;

public class AISearchActivity extends BaseActivity implements SpeechConversationAdapter.OnConversationClickListener, SpeechRecognizerLayout.SpeechListener {

    private RecyclerView recyclerView;
    private SpeechRecognizerLayout speechLayout;
    private List<SpeechConversation> conversations = new ArrayList<>();
    private SpeechConversationAdapter adapter;
    private String searchContent = "";

    /**
     * 添加一条新的对话
     */

    private void addConversation(SpeechConversation conversation) {
        conversations.add(conversation);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(conversations.size() - 1);
    }

    @Override
    public void onCancel() {

    }

    /**
     * 查询某个父级知识点下的所有的子节点
     * 如果没有父级节点则按课程名或关键字查询
     */
    private void queryKnowledge(String key, String parentCode) {
        // Without a parent code, the key is tried in order as one specific course name, as any
        // other course, then as a fuzzy knowledge match; with a parent code only that node's
        // children are listed.
        if (TextUtils.isEmpty(parentCode)) {
            if (TextUtils.isEmpty(key))
                return;
            KnowledgeInfo courseInfo = KnowledgeDBManager.getManager().getCourseByCourseName(key);
            // For this one course, matched by its literal name, the options are the second level
            // of its tree from getCourseKnowledge instead of a text tip.
            if (courseInfo != null && key.equals("语文")) {
                List<KnowledgeInfo> knowledge = getCourseKnowledge(courseInfo);
                if (knowledge.size() > 0) {
                    SpeechConversation conv = new SpeechConversation();
                    conv.setType(2);
                    conv.setValue("请问你是想学");
                    addNoneOption(knowledge);
                    conv.setLstKnowledge(knowledge);
                    addConversation(conv);
                } else {
                    addNoResultPrompt();
                }
            } else if (courseInfo != null && !TextUtils.isEmpty(courseInfo.getCourse())) {
                // Other courses get only a text tip naming the returned entries, comma-joined with
                // no trailing comma; entries X, Y, Z yield the prefix followed by X,Y,Z, and an
                // empty result leaves the prefix alone.
                List<KnowledgeInfo> listKnowledge = KnowledgeDBManager.getManager().getKnowledgeByCourse(courseInfo.getCourse(), 3);
                SpeechConversation conv = new SpeechConversation();
                conv.setType(2);
                StringBuilder tip = new StringBuilder("请说出你想学习的知识，如");
                for (int i = 0; i < listKnowledge.size(); i++) {
                    if (i == listKnowledge.size() - 1) {
                        tip.append(listKnowledge.get(i).getName());
                    } else {
                        tip.append(listKnowledge.get(i).getName()).append(",");
                    }
                }
                conv.setValue(tip.toString());
                addConversation(conv);
            } else {
                //否则查询类似的关键字
                List<KnowledgeInfo> knowledges = KnowledgeDBManager.getManager().getKnowledgeFuzzy(key, 0);
                // A single fuzzy hit skips the choice list and opens the micro-course screen
                // directly, passing the screen's initial search text rather than the key.
                if (knowledges.size() == 1) {//只有一个匹配结果
                    KnowledgeInfo knowledge = knowledges.get(0);
                    ResourceReporter.reportSearch(knowledge.getName(), null);
                    AIRecommendMicroCourseActivity.startWithKeyword(this, knowledge.getCode(), searchContent);
                } else if (knowledges.size() > 1) {
                    SpeechConversation conv = new SpeechConversation();
                    conv.setType(2);
                    conv.setValue("请问你是想学");
                    addNoneOption(knowledges);
                    conv.setLstKnowledge(knowledges);
                    addConversation(conv);
                } else {
                    addNoResultPrompt();
                }
            }
        } else {
            // With a parent code, the key serves only as the user bubble text already shown.
            List<KnowledgeInfo> knowledges = KnowledgeDBManager.getManager().getKnowledgeByParentCode(parentCode, 0);
            if (knowledges.size() > 0) {
                SpeechConversation conv = new SpeechConversation();
                conv.setType(2);
                conv.setValue("请问你是想学");
                addNoneOption(knowledges);
                conv.setLstKnowledge(knowledges);
                addConversation(conv);
            } else {
                addNoResultPrompt();
            }
        }

    }

    /**
     * Appends in place an entry with only the resource name and no code, so onKnowledgeClick's
     * code branch ignores it.
     */
    private void addNoneOption(List<KnowledgeInfo> list) {
        KnowledgeInfo knowledge = new KnowledgeInfo();
        knowledge.setName(getResources().getString(R.string.ai_none));
        list.add(knowledge);
    }

    /**
     * Collects the direct children of each top-level entry of the course, meaning entries with a
     * code and no parent code; top-level codes G1 and G2 give G1's children followed by G2's. A
     * course without a code yields an empty list.
     */
    private List<KnowledgeInfo> getCourseKnowledge(KnowledgeInfo courseInfo) {
        List<KnowledgeInfo> listKnowledge = new ArrayList<>();
        if (null != courseInfo && !TextUtils.isEmpty(courseInfo.getCourse())) {
            List<KnowledgeInfo> grades = KnowledgeDBManager.getManager().getKnowledgeByCourse(courseInfo.getCourse(), 0);
            for (KnowledgeInfo knowledge : grades) {
                if (knowledge == null || TextUtils.isEmpty(knowledge.getCode()) || !TextUtils.isEmpty(knowledge.getParent_code())) {
                    continue;
                }
                listKnowledge.addAll(KnowledgeDBManager.getManager().getKnowledgeByParentCode(knowledge.getCode(), 0));
            }
        }
        return listKnowledge;
    }

    private void addNoResultPrompt() {
        SpeechConversation conv = new SpeechConversation();
        conv.setType(-1);
        addConversation(conv);
    }

    private void readSearchContent() {
        Bundle bundle = getIntent().getExtras();
        searchContent = bundle.getString("search_content");
    }

    private void initViews() {
        setTitleText(R.string.ai_search_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_speech);
        speechLayout = (SpeechRecognizerLayout) findViewById(R.id.speech_layout);
        adapter = new SpeechConversationAdapter(this, conversations);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter.setOnConversationClickListener(this);
        recyclerView.setAdapter(adapter);
        // The initial search runs before the speech listener is attached, so the first query
        // always comes from the launching intent.
        submitQuery(searchContent, "");
        speechLayout.setListener(this);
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
        // Any exception during lookup is printed, and the query is dropped without adding a row.
        try {
            int count = KnowledgeDBManager.getManager().getCountName(key);
            // A name shared by several entries is ambiguous, so it takes the keyword path, which
            // offers a choice list; a unique entry is resolved to its code directly.
            if (count > 1) {//多个相同名字
                submitQuery(key, "");
            } else {
                KnowledgeInfo knowledgeInfo = KnowledgeDBManager.getManager().getCodeByName(key);
                if (knowledgeInfo == null) {
                    submitQuery(key, "");
                } else if (!TextUtils.isEmpty(knowledgeInfo.getCode())) {
                    List<KnowledgeInfo> listKnowledge = KnowledgeDBManager.getManager().getKnowledgeByParentCode(knowledgeInfo.getCode(), 0);
                    // An entry with children is expanded as a list; a leaf is reported and opens
                    // the micro-course screen immediately, without a user bubble.
                    if (listKnowledge.size() > 0) {
                        submitQuery(key, knowledgeInfo.getCode());
                    } else {
                        ResourceReporter.reportSearch(key, null);
                        AIRecommendMicroCourseActivity.startWithKeyword(this, knowledgeInfo.getCode(), searchContent);
                    }
                } else {
                    submitQuery(key, "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitQuery(String key, String parentCode) {
        if (TextUtils.isEmpty(key))
            return;
        // One literal course spelling is rewritten to another before reporting and display, so the
        // course lookup in queryKnowledge sees the rewritten form.
        if (key.equals("道德与法制")) {
            key = "道德与法治";
        }
        ResourceReporter.reportSearch(key, null);
        SpeechConversation userConv = new SpeechConversation();
        userConv.setType(1);
        userConv.setValue(key);
        addConversation(userConv);
        // The user bubble is added before the answer so the reply always follows it.
        queryKnowledge(key, parentCode);
    }

    @Override
    public void onKnowledgeClick(KnowledgeInfo knowledge) {
        try {
            // A null choice means giving up: to_coach is added to the launching intent's extras
            // and returned as the result.
            if (knowledge == null) {
                Intent intent = getIntent();
                Bundle resultBundle = intent.getExtras();
                resultBundle.putBoolean("to_coach", true);
                intent.putExtras(resultBundle);
                setResult(RESULT_OK, intent);
                finish();
            } else if (!TextUtils.isEmpty(knowledge.getCode())) {
                List<KnowledgeInfo> listKnowledge = KnowledgeDBManager.getManager().getKnowledgeByParentCode(knowledge.getCode(), 0);
                if (listKnowledge.size() > 0) {
                    // Drilling down repeats the entry's name as a user bubble, then lists that
                    // entry's children.
                    submitQuery(knowledge.getName(), knowledge.getCode());
                } else {
                    ResourceReporter.reportSearch(knowledge.getName(), null);
                    AIRecommendMicroCourseActivity.startWithKeyword(this, knowledge.getCode(), searchContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10112 is handled; this screen adopts the returned data
        // as its result and closes only when that data sets to_coach.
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

}
