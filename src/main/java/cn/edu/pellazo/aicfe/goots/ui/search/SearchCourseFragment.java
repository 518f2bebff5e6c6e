/*
 * Fetches up to ten recommended courses that match a knowledge code, a keyword or both, lists
 * them, and opens a replay when one is tapped. newInstance stores both filters as arguments and
 * initData reads them back. initView then builds the list around the shared courses list and sends
 * the single request. The callback refills courses, and showCourses refreshes the adapter and the
 * empty-state text. There is no paging or refresh, because offset is fixed at 0.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.CourseRecommendAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsCourseRecommendResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 按知识点或关键词推荐的课程
 */
public class SearchCourseFragment extends BaseFragment {
    private RecyclerView courseList;
    private TextView nothingText;
    private CourseRecommendAdapter adapter;
    /**
     * Final and handed to the adapter through setItems, so it is only cleared and refilled, never
     * reassigned.
     */
    private final List<GootsCourseRecommendResult.ItemsBean> courses = new ArrayList<>();
    /**
     * The arguments may hold null values. loadCourses treats null like an empty string through
     * TextUtils.isEmpty.
     */
    private String knowledgeCode = "";
    private String keyword = "";

    public static SearchCourseFragment newInstance(String knowledgeCode, String keyword) {
        SearchCourseFragment fragment = new SearchCourseFragment();
        Bundle args = new Bundle();
        // The key spelling "knowledge_Code" must match the read in initData.
        args.putString("knowledge_Code", knowledgeCode);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_course;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments, both filters stay empty and the request carries only limit and
        // offset.
        if (getArguments() != null) {
            knowledgeCode = getArguments().getString("knowledge_Code");
            keyword = getArguments().getString("keyword");
        }
    }

    @Override
    public void initView() {
        courseList = rootView.findViewById(R.id.rv_course);
        nothingText = rootView.findViewById(R.id.tv_nothing);
        courseList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseRecommendAdapter(getContext());
        adapter.setItems(courses);
        // Clicks arrive as a position into courses.
        adapter.setOnItemClickListener(this::openCourse);
        courseList.setAdapter(adapter);
        loadCourses();
    }

    /**
     * Builds a minimal LessonInfo from the recommendation item for ReplayActivity. A non-numeric
     * lesson_id such as "abc" skips setId, but the string lesson_id, name and cover are still set.
     */
    private void openCourse(int position) {
        GootsCourseRecommendResult.ItemsBean item = courses.get(position);
        LessonInfo lesson = new LessonInfo();
        try {
            lesson.setId(Integer.parseInt(item.getLesson_id()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        lesson.setLesson_id(item.getLesson_id());
        lesson.setName(item.getName());
        lesson.setCover_img(item.getCover_img());
        ReplayActivity.start(getActivity(), lesson, true);
    }

    private void loadCourses() {
        Map<String, String> map = new HashMap<>();
        // Each filter is sent only when it is non-empty, and both can be sent together.
        if (!TextUtils.isEmpty(knowledgeCode)) {
            map.put("knowledge", knowledgeCode);
        }
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        // Only the first ten results are requested.
        map.put("limit", "10");
        map.put("offset", "0");
        ServiceCreator.createBearerService(LessonApi.class).getRecommendConferenceHistory(map)
                .enqueue(new Callback<GootsCourseRecommendResult>() {
                    @Override
                    public void onResponse(Call<GootsCourseRecommendResult> call, Response<GootsCourseRecommendResult> response) {
                        // Cleared before the response is checked, so any unsuccessful or empty
                        // reply leaves the list empty and shows the empty-state text.
                        courses.clear();
                        if (response.isSuccessful() && response.body() != null && response.body().getItems() != null) {
                            courses.addAll(response.body().getItems());
                        }
                        showCourses();
                    }

                    @Override
                    public void onFailure(Call<GootsCourseRecommendResult> call, Throwable t) {
                        // On a network failure the current list is kept and only the display is
                        // refreshed.
                        showCourses();
                    }
                });
    }

    private void showCourses() {
        // Skips the update while the views are still unassigned.
        if (nothingText == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty-state text is visible only when courses holds no items.
        nothingText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
