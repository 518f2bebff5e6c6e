/*
 * Shows recommended questions and learning resources for the chapter passed in the intent, and
 * records whether they solved the user's problem. onCreate reads the intent extras, binds two
 * tabbed lists and fetches a first resource page, and refreshViews then picks the visible tab and
 * the tip text. The batch link pages through resources by offset and cycles an ability code. A
 * solved tap logs result 1 against the operation log, and a not-solved tap first creates the
 * drafted question and then logs result 0 with its id; once the log call responds, this screen and
 * the ask screen close. A one-second timer counts the time spent while the activity is stopped,
 * and that count is sent with the log.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ResourceAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionCreateResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceItemModel;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

import com.google.gson.Gson;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐问题和资源
 */
public class SlpFaqRecommendQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Initial resource list from the intent. Any later search that returns a non-empty page
     * replaces it.
     */
    private ResourceListBean resourceList;
    /**
     * Recommended questions from the intent. They are only turned into list rows in loadQuestions
     * and are not fetched again here.
     */
    private SlpFaqRecommendQuestionsBean recommendQuestions;
    /**
     * Operation log id from the intent. It is the path argument of the result log, and it is also
     * stamped on the posted question and on each question row.
     */
    private long logId;
    private TextView solveButton;
    private TextView noSolveButton;

    private String resourceId;

    private String watchResourceId;
    /**
     * Seconds counted by the timer while the activity is stopped, sent as "time" in submitResult.
     */
    private int elapsedSeconds;
    /**
     * Non-null only between onStop, which creates it, and the next onResume or onDestroy, which
     * cancel it and clear it.
     */
    private Timer timer;
    private RadioGroup radioGroup;
    private RadioButton resRadioButton;
    private RadioButton questionRadioButton;
    private RecyclerView questionRecyclerView;
    private RecyclerView resRecyclerView;
    private ResourceAdapter resourceAdapter;
    private QuestionListAdapter questionAdapter;

    /**
     * Backing list shared with resourceAdapter. refreshViews clears and refills it in place, so
     * the adapter keeps the same reference.
     */
    private final List<ResourceItemModel> resourceItems = new ArrayList<>();
    /**
     * Backing list shared with questionAdapter. loadQuestions appends rows to it.
     */
    private final List<QuestionItemModel> questionItems = new ArrayList<>();

    /**
     * Nine ability codes that loadResources requests in turn. abilityIndex points at the next one
     * to use.
     */
    private String[] abilities = new String[]{"A1", "A2", "A3",
            "B1", "B2", "B3",
            "C1", "C2", "C3"};
    /**
     * Stays within 0..8 because loadResources wraps it to 0 after 8. For example, the request for
     * "C3" at index 8 leaves it at 0.
     */
    private int abilityIndex = 0;

    /**
     * Resource page offset. Each loadResources call for a chapter with a textbook id adds 6,
     * matching the limit of 6, so the first batch click requests offset 6 after the initial page
     * at offset 0.
     */
    private int offset = 0;

    private TextView topTips;

    private RoleMaterialBean.ClassBookChapter chapter;
    private TextView recommendInDataView;
    private QuestionPostInfo postInfo;


    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves the counting to
     * the main-thread handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Built during field initialization on the main thread, so the no-argument constructor binds
     * it to the main looper and elapsedSeconds is only changed there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                elapsedSeconds++;
            }
        }
    };

    /**
     * True from a solved or not-solved tap until a submission fails. It keeps the buttons disabled
     * when resource loads re-enable them, and it decides whether back also closes the ask screen.
     */
    private boolean answered = false;

    /**
     * Creates the drafted question, setting the operation log id on the info object first; the
     * request body is a map with terminal fixed to "App". A failed call, a non-success response or
     * an empty body clears answered and re-enables the buttons so the user can retry. Success
     * chains to submitResult with the new question id and result 0.
     */
    private void postQuestion(QuestionPostInfo questionPostInfo) {
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(questionPostInfo.getAttachments()));
        questionPostInfo.setOperationLogId(logId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", questionPostInfo.getTitle());
        map.put("content", questionPostInfo.getContent());
        map.put("course", questionPostInfo.getCourse());
        map.put("target_range", questionPostInfo.getTarget_range());
        map.put("terminal", "App");
        map.put("attachments", questionPostInfo.getAttachments());
        ServiceCreator.createGroupService(FaqApi.class)
                .createQuestion(map)
                .enqueue(new Callback<QuestionCreateResult>() {
                    @Override
                    public void onFailure(Call<QuestionCreateResult> call, Throwable t) {
                        answered = false;
                        setButtonsEnabled(true);
                        Toast.makeText(SlpFaqRecommendQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<QuestionCreateResult> call, Response<QuestionCreateResult> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            answered = false;
                            setButtonsEnabled(true);
                            Toast.makeText(SlpFaqRecommendQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        QuestionCreateResult res = response.body();
                        Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_post_question_ok_new, Toast.LENGTH_SHORT).show();
                        submitResult(logId, res.getQuestionId(), 0);
                    }
                });
    }

    @SuppressLint("StringFormatMatches")
    private void refreshViews(SlpFaqRecommendQuestionsBean recommendQuestions, ResourceListBean resourceList) {
        // Resources are only replaced when the new list has items, so an empty or null list keeps
        // whatever the adapter already shows.
        if (resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0) {
            resourceItems.clear();
            for (ResourceListBean.ResourceItemBean itemBean : resourceList.getItems()) {
                ResourceItemModel model = new ResourceItemModel(getResources(), itemBean);
                resourceItems.add(model);
                ALog.i("TAGmDataRes", "setViewModel: " + model.getTitle() + model.getSummary());
            }
            resourceAdapter.notifyDataSetChanged();
        }
        // A tab is shown only if its list has at least one item. If both flags are false, both
        // lists are hidden.
        boolean shouldShowQuestionTab = recommendQuestions != null && recommendQuestions.getQuestions() != null && recommendQuestions.getQuestions().size() > 0;
        boolean shouldShowResourceTab = resourceList != null && resourceList.getItems() != null && resourceList.getItems().size() > 0;
        questionRecyclerView.setVisibility(shouldShowQuestionTab ? View.VISIBLE : View.GONE);
        // Both buttons sit in one RadioGroup, so when both tabs exist the resource button, checked
        // second, ends up selected. The group listener then switches the view to the resource
        // list.
        questionRadioButton.setChecked(shouldShowQuestionTab);
        questionRadioButton.setVisibility(shouldShowQuestionTab ? View.VISIBLE : View.GONE);
        resRecyclerView.setVisibility(shouldShowResourceTab ? View.VISIBLE : View.GONE);
        resRadioButton.setChecked(shouldShowResourceTab);
        resRadioButton.setVisibility(shouldShowResourceTab ? View.VISIBLE : View.GONE);
        recommendInDataView.setVisibility(shouldShowResourceTab ? View.VISIBLE : View.GONE);
        // Without a knowledge name the generic tip is kept. Otherwise the format is chosen by
        // which tabs exist, and the last branch also covers the case where neither exists.
        String string = getString(R.string.slp_faq_res_top_no_know_tips);
        if (!TextUtils.isEmpty(chapter.getKnowledgeName())) {
            if (shouldShowQuestionTab && shouldShowResourceTab) {
                string = String.format(getString(R.string.slp_faq_res_question_top_tips), chapter.getKnowledgeName());
            } else if (shouldShowQuestionTab) {
                string = String.format(getString(R.string.slp_faq_question_top_tips), chapter.getKnowledgeName());
            } else {
                string = String.format(getString(R.string.slp_faq_res_top_tips), chapter.getKnowledgeName());
            }
        }
        topTips.setText(string);
    }

    /**
     * Logs the outcome against operation log logid. result is 1 when the user says the problem is
     * solved (qid empty) and 0 after a question was created. ability is read at the current
     * abilityIndex, which loadResources advances after every request.
     */
    private void submitResult(long logid, String qid, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(result));
        map.put("question_id", String.valueOf(qid));
        map.put("chapter", chapter.getChapterId());
        map.put("chapter_knowledges", "");
        map.put("resource_match", String.valueOf(1));
        map.put("ability", abilities[abilityIndex]);
        map.put("resource_id", resourceId);
        map.put("watch_resource_id", watchResourceId);
        map.put("time", String.valueOf(elapsedSeconds));
        ServiceCreator.createGroupService(FaqApi.class).logSameQuestion(logid, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs on any response, successful or not. Both branches close the ask screen
                // through its static instance before finishing this one, and only the solved case
                // shows a confirmation.
                if (result == 1) {
                    Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_question_ok, Toast.LENGTH_SHORT).show();
                    FaqAskModifyQuestion2Activity.instance.finishAfterCancel();
                } else {
                    FaqAskModifyQuestion2Activity.instance.finishAfterCancel();
                }
                SlpFaqRecommendQuestionActivity.this.finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // For result 0 the question already exists, so answered stays true and the buttons
                // stay disabled. Only a failed solved log lets the user try again.
                if (result == 1) {
                    answered = false;
                    setButtonsEnabled(true);
                }
            }
        });
    }

    /**
     * 拉取资源
     */
    private void loadResources() {
        // The offset only advances for textbook-based searches. Without a textbook, the next batch
        // comes from the next ability code instead.
        if (TextUtils.isEmpty(chapter.getTextbook_id())) {
            String ability = abilities[abilityIndex];
        } else {
            offset = offset + 6;
        }

        HashMap<String, String> map = new HashMap<>();
        if (chapter.getCourse() != null) {
            map.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            map.put("edu_period", chapter.getEdu_period());
        }
        // The query is built from whichever chapter fields are non-null, plus a fixed exclude
        // flag, a page size of 6, the current offset and the current ability.
        map.put("exclude", String.valueOf(true));
        map.put("limit", String.valueOf(6));
        map.put("offset", String.valueOf(offset));
        map.put("ability", abilities[abilityIndex]);
        if (chapter.getTextbook_id() != null) {
            map.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            map.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            map.put("knowledge", chapter.getKnowledgeId());
        }
        ServiceCreator.createLaunchService(ResourceApi.class).searchResourceList(map)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable t) {
                        Toast.makeText(SlpFaqRecommendQuestionActivity.this, "资源加载失败", Toast.LENGTH_SHORT).show();
                        // Button state follows answered, so a submission in progress keeps the
                        // buttons disabled.
                        setButtonsEnabled(!answered);
                    }

                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            ResourceListBean resourceBean = response.body();
                            if (resourceBean == null || resourceBean.getItems() == null || resourceBean.getItems().size() <= 0) {
                                setButtonsEnabled(!answered);
                                // With no textbook, an empty page retries with the next ability.
                                // On a first click the chain requests A1, then A2 through C3 on
                                // each empty result. The C3 request wraps the index to 0, so if
                                // that page is also empty the chain stops with the empty toast.
                                if (TextUtils.isEmpty(chapter.getTextbook_id()) && abilityIndex != 0) {
                                    loadResources();
                                } else {
                                    Toast.makeText(SlpFaqRecommendQuestionActivity.this, R.string.slp_faq_recommend_empty_res, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                resourceList = resourceBean;
                                refreshViews(recommendQuestions, resourceList);
                            }
                        } else {
                            Toast.makeText(SlpFaqRecommendQuestionActivity.this, "资源加载失败", Toast.LENGTH_SHORT).show();
                            setButtonsEnabled(!answered);
                        }
                    }
                });
        // Runs right after the request is queued and before any callback, so callbacks already see
        // the index pointing at the next ability.
        if (abilityIndex >= 8) {
            abilityIndex = 0;
        } else {
            abilityIndex++;
        }
    }


    private void initViews() {
        setTitleText("问答中心");
        Intent intent = getIntent();
        logId = ((Long) intent.getSerializableExtra("logid"));
        postInfo = (QuestionPostInfo) intent.getSerializableExtra("post_question");
        // The chapter extra must be present, since loadQuestions, loadResources, refreshViews and
        // submitResult all dereference it.
        chapter = (RoleMaterialBean.ClassBookChapter)
                intent.getSerializableExtra("chapter");
        resourceList = (ResourceListBean) intent.getSerializableExtra("recommed_res_list");
        recommendQuestions = (SlpFaqRecommendQuestionsBean) intent.getSerializableExtra("recommed_question_list");
        ViewStub stub = findViewById(R.id.title_view_stub);
        topTips = findViewById(R.id.slp_faq_top_tips);
        LinearLayout buttonLayout = findViewById(R.id.slp_ll_btn_solve);
        solveButton = findViewById(R.id.slp_faq_tv_solve);
        noSolveButton = findViewById(R.id.slp_faq_tv_no_solve);
        solveButton.setOnClickListener(this);
        noSolveButton.setOnClickListener(this);
        recommendInDataView = findViewById(R.id.slp_faq_recommend_in_data);
        recommendInDataView.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.slp_faq_recommend_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the resource tab shows the resource list and the batch link. Any other
                // checked id shows the question list instead.
                questionRecyclerView.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.GONE : View.VISIBLE);
                resRecyclerView.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.VISIBLE : View.GONE);
                recommendInDataView.setVisibility(checkedId == R.id.slp_faq_recommend_res ? View.VISIBLE : View.GONE);
            }
        });
        resRadioButton = (RadioButton) findViewById(R.id.slp_faq_recommend_res);
        questionRadioButton = (RadioButton) findViewById(R.id.slp_faq_recommend_question);
        resRecyclerView = findViewById(R.id.myRecyclerViewRes);
        // Resources appear in a two-column grid, and questions in a vertical list.
        resRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        resourceAdapter = new ResourceAdapter(this, resourceItems);
        resRecyclerView.setAdapter(resourceAdapter);
        questionRecyclerView = findViewById(R.id.myRecyclerView);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        questionAdapter = new QuestionListAdapter(
                this,
                questionItems,
                "recommend",
                new QuestionListAdapter.OnQuestionActionListener() {
                    @Override
                    public void onQuestionAction(String s, int position) {
                    }
                });
        questionRecyclerView.setAdapter(questionAdapter);
    }

    /**
     * Requests the first resource page with the current offset and ability, which are 0 and "A1"
     * at creation. Once that request succeeds, it converts the intent's recommended questions into
     * rows. Each row gets type argument 2 when sameExist is set and 1 otherwise, and carries the
     * log id. On a failure or a non-success response, the views are refreshed from the intent data
     * alone and no question rows are added.
     */
    private void loadQuestions() {
        HashMap<String, String> map = new HashMap<>();
        if (chapter.getCourse() != null) {
            map.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            map.put("edu_period", chapter.getEdu_period());
        }
        map.put("exclude", String.valueOf(true));
        map.put("limit", String.valueOf(6));
        map.put("offset", String.valueOf(offset));
        map.put("ability", abilities[abilityIndex]);
        if (chapter.getTextbook_id() != null) {
            map.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            map.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            map.put("knowledge", chapter.getKnowledgeId());
        }
        ServiceCreator.createLaunchService(ResourceApi.class).searchResourceList(map)
                .enqueue(new Callback<ResourceListBean>() {
                    @Override
                    public void onFailure(Call<ResourceListBean> call, Throwable t) {
                        refreshViews(recommendQuestions, resourceList);
                    }

                    @Override
                    public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                        if (response.isSuccessful()) {
                            ResourceListBean resourceBean = response.body();
                            // An empty result keeps the intent's resource list rather than
                            // clearing it.
                            if (resourceBean != null && resourceBean.getItems() != null && resourceBean.getItems().size() > 0) {
                                resourceList = resourceBean;
                            }
                            if (recommendQuestions != null && recommendQuestions.questions != null && recommendQuestions.questions.size() > 0) {
                                for (QuestionItemBean question : recommendQuestions.questions) {
                                    QuestionItemModel model = new QuestionItemModel(
                                            getResources(),
                                            question,
                                            recommendQuestions.sameExist ? 2 : 1
                                    );
                                    model.setLogId(logId);
                                    questionItems.add(model);
                                }
                            }
                            questionAdapter.notifyDataSetChanged();
                            refreshViews(recommendQuestions, resourceList);
                        } else {
                            refreshViews(recommendQuestions, resourceList);
                        }
                    }
                });
    }

    /**
     * Enables or disables the solved and not-solved buttons together.
     */
    public void setButtonsEnabled(boolean enabled) {
        solveButton.setEnabled(enabled);
        noSolveButton.setEnabled(enabled);
    }

    /**
     * The superclass call already finishes this activity. If a submission is in progress, the ask
     * screen is also closed through its static instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (answered) {
            FaqAskModifyQuestion2Activity.instance.finish();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the solved button, the not-solved button and the change-batch
        // link.
        switch (v.getId()) {
            case R.id.slp_faq_tv_solve:
                onClickSolve(v);
                break;
            case R.id.slp_faq_tv_no_solve:
                onClickNoSolve(v);
                break;
            case R.id.slp_faq_recommend_in_data:
                onClickBatch(v);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the next batch of resources.
     */
    public void onClickBatch(View view) {
        loadResources();
    }

    /**
     * Returning to the foreground stops the timer, so only time spent stopped is counted.
     * elapsedSeconds keeps its value across stops.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each stop starts counting once a second after a one-second delay; for example, 30 seconds
     * away adds about 30. Any exception from scheduling is printed and swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            timer = new Timer(true);
            timer.schedule(timerTask, 1000, 1000);//延时1s，每隔1000ms执行一次
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a submission in progress and disables the buttons before posting the drafted question,
     * so further taps cannot send it again while the call is out.
     */
    public void onClickNoSolve(View v) {
        answered = true;
        setButtonsEnabled(false);
        postQuestion(postInfo);
    }

    /**
     * Records the solved outcome directly with an empty question id and result 1.
     */
    public void onClickSolve(View v) {
        answered = true;
        setButtonsEnabled(false);
        submitResult(logId, "", 1);
    }

    /**
     * Views must be bound in initViews before loadQuestions runs, because its callbacks touch the
     * adapters and tab views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slp_faq_recommend_question);
        initViews();
        loadQuestions();
    }
}
