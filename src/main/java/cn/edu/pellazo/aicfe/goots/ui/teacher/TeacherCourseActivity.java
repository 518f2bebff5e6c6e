/*
 * Lists a teacher's closed lessons with pull-to-refresh and load-more, and opens a replay when one
 * is tapped. onCreate reads teacher_id, wires the XRecyclerView and adapter around the shared
 * lessons list, and loads the first page. Refresh and retry reload from the start, while scrolling
 * to the end appends more lessons. Paging uses the start_time of the last lesson held rather than
 * an offset. Each callback first ends the matching spinner, then updates the list and the
 * LoadingView state.
 */
package cn.edu.pellazo.aicfe.goots.ui.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.CourseListAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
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
 * 老师的上课记录（已结束的互动课），点击进入回放
 */
public class TeacherCourseActivity extends BaseActivity implements ItemClickListener, XRecyclerView.LoadingListener {

    private String teacherId;
    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private CourseListAdapter lessonAdapter;
    /**
     * Given to the adapter at creation and changed only in place.
     */
    private List<LessonInfo> lessons = new ArrayList<>();

    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, TeacherCourseActivity.class);
        intent.putExtra("teacher_id", teacherId);
        activity.startActivity(intent);
    }

    /**
     * For a load-more with lessons present, the last lesson's start_time is sent as the cursor. A
     * first-page load, or a load-more with an empty list, omits it.
     */
    private void loadLessons(final boolean loadMore) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("teacher_id", teacherId);
        if (loadMore && !lessons.isEmpty()) {
            params.put("start_time", lessons.get(lessons.size() - 1).getStart_time());
        }
        // suitable_area depends on the stored mode flag. In that mode it is a fixed value,
        // otherwise it is the user's school id.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            params.put("suitable_area", "bjdts");
        } else {
            params.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        ServiceCreator.createBaseService(ClassroomApi.class).getClosedLessonList(params).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                finishLoading(loadMore);
                MessageUtils.showToast("获取课程失败");
                loadingView.showState(1);
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                finishLoading(loadMore);
                LessonListBean bean = response.body();
                if (!response.isSuccessful() || bean == null) {
                    loadingView.showState(1);
                    return;
                }
                // On an error code only the message is shown. Control still reaches the
                // LoadingView update below, so an empty list shows the empty state.
                if (bean.getCode() != 0) {
                    MessageUtils.showToast(bean.getError_msg());
                } else {
                    // The list is cleared only on a successful response, so a failed refresh keeps
                    // the old rows.
                    if (!loadMore) {
                        lessons.clear();
                    }
                    // Only an empty or missing page ends loading, since page size is not checked.
                    // The end is therefore found by one extra request that returns nothing.
                    if (bean.getLesson_list() == null || bean.getLesson_list().isEmpty()) {
                        recyclerView.setNoMore(true);
                    } else {
                        lessons.addAll(bean.getLesson_list());
                    }
                    lessonAdapter.notifyDataSetChanged();
                }
                // Runs for both successful and error-code responses.
                if (lessons.isEmpty()) {
                    loadingView.showState(2);
                } else {
                    loadingView.hide();
                }
            }
        });
    }

    /**
     * Completes the refresh or load-more spinner, whichever one started this request.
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
        setContentView(R.layout.activity_teacher_course);
        setTitleText("上课记录");
        // Stays null when the screen was started without the extra, and is sent as is.
        teacherId = getIntent().getStringExtra("teacher_id");

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLessons(false);
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        lessonAdapter = new CourseListAdapter(this, this, lessons);
        lessonAdapter.setListType(208);
        recyclerView.setAdapter(lessonAdapter);

        loadLessons(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        ReplayActivity.start(this, lessons.get(position), false);
    }

    @Override
    public void onRefresh() {
        // Re-enables load-more after an earlier empty page reached the end.
        recyclerView.setNoMore(false);
        loadLessons(false);
    }

    @Override
    public void onLoadMore() {
        loadLessons(true);
    }
}
