/*
 * Shows the user's coaching history as a paged pull-to-refresh list and sends each row's actions
 * to the replay, message and recommendation screens. onCreate wires the XRecyclerView and adapter
 * around the shared coaches list and starts the first load. Pull-to-refresh, the LoadingView retry
 * button and any return from a started screen reload from offset zero, while scrolling to the end
 * appends the next page. loadCoaches sends the request asynchronously. Its callback first ends the
 * matching spinner through finishLoading, then updates the list and switches the LoadingView
 * between the failure, empty and content states.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.CoachHistoryAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIRecommendMicroCourseActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.LeaveMessageActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.CoachReplayActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的辅导：辅导记录列表，进入辅导回放、老师留言、推荐资源
 */
public class MyCoachActivity extends BaseActivity implements CoachHistoryAdapter.OnCoachItemClickListener, XRecyclerView.LoadingListener {

    /**
     * Sent as the limit parameter. A response shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;

    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private CoachHistoryAdapter adapter;
    /**
     * Given to the adapter at creation and changed only in place (clear and addAll), followed by
     * notifyDataSetChanged.
     */
    private List<CoachHistoryInfo> coaches = new ArrayList<>();

    /**
     * The selectable flag is read back in onCreate and handed to the adapter's setSelectable.
     */
    public static void start(Context context, boolean selectable) {
        Intent intent = new Intent(context, MyCoachActivity.class);
        intent.putExtra("selectable", selectable);
        context.startActivity(intent);
    }

    /**
     * With loadMore true, the request uses the number of rows already held as the offset and the
     * response is appended. With false, it asks for offset 0 and the response replaces the list.
     * For example, with 40 rows shown, a load-more sends offset=40 and limit=20.
     */
    private void loadCoaches(final boolean loadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("offset", String.valueOf(loadMore ? coaches.size() : 0));
        params.put("limit", String.valueOf(PAGE_SIZE));
        ServiceCreator.createBaseService(ClassroomApi.class).getConferenceHistory(params).enqueue(new Callback<CoachHistoryBean>() {
            @Override
            public void onFailure(Call<CoachHistoryBean> call, Throwable t) {
                // Ends the spinner before anything else, so a failed request does not leave it
                // spinning.
                finishLoading(loadMore);
                MessageUtils.showToast(R.string.connect_error);
                // The same state 1 is used when the response is unsuccessful or has no body.
                loadingView.showState(1);
            }

            @Override
            public void onResponse(Call<CoachHistoryBean> call, Response<CoachHistoryBean> response) {
                finishLoading(loadMore);
                CoachHistoryBean bean = response.body();
                if (!response.isSuccessful() || bean == null) {
                    MessageUtils.showToast(R.string.load_data_error);
                    loadingView.showState(1);
                    return;
                }
                // On a server-level error code, only the message is shown. The list and the
                // LoadingView state are left as they were.
                if (bean.getCode() != 0) {
                    MessageUtils.showToast(bean.getError_msg());
                    return;
                }
                // The list is cleared only here, after a successful response, so a failed refresh
                // keeps the old rows on screen.
                if (!loadMore) {
                    coaches.clear();
                }
                List<CoachHistoryInfo> list = bean.getConference();
                if (list != null) {
                    coaches.addAll(list);
                }
                // A missing or short page ends load-more until onRefresh clears the flag. For
                // example, 13 items against PAGE_SIZE 20 sets no-more.
                if (list == null || list.size() < PAGE_SIZE) {
                    recyclerView.setNoMore(true);
                }
                adapter.notifyDataSetChanged();
                // State 2 is shown when there are no rows at all after this response has been
                // merged.
                if (coaches.isEmpty()) {
                    loadingView.showState(2);
                } else {
                    loadingView.hide();
                }
            }
        });
    }

    /**
     * XRecyclerView tracks refresh and load-more separately, so the spinner completed must be the
     * one that started this request.
     */
    private void finishLoading(boolean loadMore) {
        if (loadMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.refreshComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coach);
        setTitleText("我的辅导");

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Retry always reloads from the first page.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCoaches(false);
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        adapter = new CoachHistoryAdapter(this, coaches);
        // Defaults to false when the screen was started without the extra.
        adapter.setSelectable(getIntent().getBooleanExtra("selectable", false));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The list stays empty until the callback of this first request fills it.
        loadCoaches(false);
    }

    /**
     * Runs for every request and result code, and replaces the whole list with a fresh first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //查看推荐资源或留言后刷新已读状态
        loadCoaches(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes coaches directly, because the adapter was built on the same list.
        CoachReplayActivity.start(this, coaches.get(position));
    }

    @Override
    public void onRecommendClick(int position) {
        CoachHistoryInfo info = coaches.get(position);
        // Passes this row's knowledge point, drawing id and question point to the recommendation
        // screen.
        AIRecommendMicroCourseActivity.startWithDrawing(this, info.getKnowledge_point(), info.getDrawing_id(), info.getQuestion_point());
    }

    @Override
    public void onFeedbackClick(View v, int position) {
        LeaveMessageActivity.start(this, coaches.get(position));
    }

    @Override
    public void onRefresh() {
        // Clears no-more first. Without this, a list that once reached its end could never load
        // further pages after a refresh.
        recyclerView.setNoMore(false);
        loadCoaches(false);
    }

    @Override
    public void onLoadMore() {
        // Appends the page that starts at offset coaches.size().
        loadCoaches(true);
    }
}
