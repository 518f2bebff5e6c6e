/*
 * Pages through the current user's questions, filtered by status, with pull-to-refresh and
 * load-more. The "type" extra is an index into STATUS. onResume and onRefresh fetch from offset 0
 * and replace the list, while onLoadMore fetches from the current size and appends. Each response
 * closes the spinner that matches its offset and sets the no-more state once the list reaches the
 * reported total.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的提问列表，type为状态下标：0全部 1已解决 2待解答 3待采纳
 */
public class FaqQuestionListMineActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Index 0 sends an empty status, meaning no filter, and indexes 1 to 3 send the named filter.
     */
    private static final String[] STATUS = {"", "resolved", "unresolved", "waiting"};
    private XRecyclerView questionList;
    private QuestionListAdapter adapter;
    private final List<QuestionItemModel> questions = new ArrayList<>();
    private String status = "";

    public static void launch(Activity activity, String type) {
        Intent intent = new Intent(activity, FaqQuestionListMineActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_question_list_mine);
        setTitleText("我的提问");
        // A missing, non-numeric or out-of-range type such as "7" throws here, and the catch falls
        // back to the empty status.
        try {
            status = STATUS[Integer.parseInt(getIntent().getStringExtra("type"))];
        } catch (Exception e) {
            status = "";
        }
        questionList = findViewById(R.id.recycler_view);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.setPullRefreshEnabled(true);
        questionList.setLoadingMoreEnabled(true);
        questionList.setLoadingListener(this);
        adapter = new QuestionListAdapter(this, questions, "my question", (questionId, isFromRecommend) -> {
        });
        questionList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadQuestions(0);
    }

    /**
     * Pages hold 10 items. With 25 questions the offsets are 0, 10 and 20, and after the third
     * page questions.size() is 25, which is at least the total of 25, so setNoMore(true).
     */
    private void loadQuestions(final int offset) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(10));
        map.put("status", status);
        ServiceCreator.createGroupService(FaqApi.class).getMyQuestions(map).enqueue(new Callback<QuestionsBean>() {
            @Override
            public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
                // Offset 0 means a refresh, so the list is cleared before adding to avoid
                // duplicates. The clearing happens before the body is checked, so an unsuccessful
                // refresh leaves the list empty and shows the no-data toast.
                if (offset == 0) {
                    questionList.refreshComplete();
                    questions.clear();
                } else {
                    questionList.loadMoreComplete();
                }
                QuestionsBean bean = response.body();
                if (response.isSuccessful() && bean != null && bean.getItems() != null) {
                    for (QuestionItemBean item : bean.getItems()) {
                        questions.add(new QuestionItemModel(getResources(), item, 0));
                    }
                    // Compares the items held so far, not the size of this page, against the
                    // server total.
                    questionList.setNoMore(questions.size() >= bean.getTotal());
                }
                adapter.notifyDataSetChanged();
                if (questions.isEmpty()) {
                    MessageUtils.showToast(R.string.no_data_tip);
                }
            }

            @Override
            public void onFailure(Call<QuestionsBean> call, Throwable t) {
                if (offset == 0) {
                    questionList.refreshComplete();
                } else {
                    questionList.loadMoreComplete();
                }
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadQuestions(0);
    }

    @Override
    public void onLoadMore() {
        // The current list size serves as the next offset.
        loadQuestions(questions.size());
    }
}
