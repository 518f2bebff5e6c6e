/*
 * Shows a short page of recommended micro courses for a search, chosen by knowledge code or,
 * failing that, by keyword, with optional ability, ability-level and question-point filters. The
 * factory methods pack the search into the fragment arguments; initView reads them back and calls
 * refresh, which resets the page offset and runs loadResources. Each successful response replaces
 * the shown list with one page and advances the offset, so the change button pages forward. A
 * result from the course detail screen can shift the ability letter and restart from the first
 * page.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.RecommendCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchMicroCourseFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_micro_course;
    }

    /**
     * Keys set here are read back in initView; keys this factory does not set, such as drawing_id,
     * come back as null there, which the TextUtils.isEmpty checks treat as empty.
     */
    public static SearchMicroCourseFragment newInstanceWithAbility(String knowledgeCode, String ability, String abilityLevel, String keyword) {
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("ability", ability);
        args.putString("ability_level", abilityLevel);
        args.putString("knowledge_Code", knowledgeCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves keyword unset, so if the knowledge-code search finds nothing the keyword fallback in
     * loadResources has nothing to search by and shows the empty state.
     */
    public static SearchMicroCourseFragment newInstanceWithDrawing(String knowledgeCode, String drawingId, String questionPoint) {
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        Bundle args = new Bundle();
        args.putString("knowledge_Code", knowledgeCode);
        args.putString("drawing_id", drawingId);
        args.putString("question_point", questionPoint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments, initView starts no request.
     */
    public static SearchMicroCourseFragment newInstance() {
        SearchMicroCourseFragment fragment = new SearchMicroCourseFragment();
        return fragment;
    }

    private RecyclerView recyclerView;
    private TextView tvChange;
    private TextView tvAll;

    private RecommendCourseAdapter adapter;
    /**
     * Handed to the adapter in initView and refilled in place on every successful page rather than
     * replaced, so the adapter keeps seeing the current items.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private String keyword = "";
    /**
     * Courses per request; after each page with a positive total, offset grows by this much, e.g.
     * 0, 3, 6.
     */
    private int pageSize = 3;
    private int offset = 0;
    private RelativeLayout nothingLayout;
    private Map<Integer, String> levelCodes = new HashMap<>();
    private String ability = "";
    private String abilityLevel = "";
    private String knowledgeCode = "";
    /**
     * Rebuilt on every load from the query map and searchTitle, and passed to the detail screen
     * when an item is clicked.
     */
    private String searchToken = "";
    private String searchTitle = "搜索知识点";
    private TextView tvToCoach;
    private String drawingId = "";

    private String questionPoint = "";

    /**
     * Opens the detail screen for the clicked course together with the current search token and
     * drawing id; any exception from the lookup or the navigation is only printed.
     */
    RecommendCourseAdapter.OnItemClickListener itemClickListener = new RecommendCourseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            try {
                MicroCourseNavigator.startMicroCourseDetailWithHistory(getActivity(), resources.get(position), true, searchToken, drawingId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A non-empty knowledge code takes precedence over the keyword; with neither, the empty state
     * is shown and no request is made.
     */
    private void loadResources() {
        Map<String, String> queryMap = new HashMap<>();
        if (!TextUtils.isEmpty(knowledgeCode)) {
            queryMap.put("knowledge", knowledgeCode);
        } else {
            if (TextUtils.isEmpty(keyword)) {
                showNothing(false);
                return;
            }
            queryMap.put("keyword", keyword);
        }

        if (!TextUtils.isEmpty(ability)) {
            queryMap.put("ability", ability);
        }

        if (!TextUtils.isEmpty(abilityLevel)) {
            queryMap.put("ability_level", abilityLevel);
        }

        // Paging parameters are sent as strings; offset is the value before this request, since it
        // only advances in the response handler.
        queryMap.put("limit", pageSize + "");
        queryMap.put("offset", offset + "");
        queryMap.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        queryMap.put("no_course_type", "NONE");
        if (!TextUtils.isEmpty(questionPoint)) {
            queryMap.put("question_point", questionPoint);

        }
        // Computed before the request is sent, so the token reflects this query even when the
        // request later fails.
        searchToken = ResourceReporter.buildUrl(
                ResourceReporter.baseResourcesUrl,
                queryMap,
                searchTitle
        );
        ServiceCreator.createTokenService(GootsApi.class).getBnuResources(queryMap).enqueue(new Callback<GootsResourcesResult>() {
            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
                showNothing(false);
            }

            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                if (response.body() != null && response.isSuccessful()) {
                    GootsResourcesResult gootsResourcesResult = response.body();
                    // Offset advances before the items are checked, so a page that comes back
                    // empty still moves the offset on.
                    if (gootsResourcesResult.getTotal() > 0) {
                        offset = offset + pageSize;
                        // The list is cleared and the adapter notified before the new items are
                        // added.
                        resources.clear();
                        adapter.notifyDataSetChanged();
                        resources.addAll(gootsResourcesResult.getItems());
                        // A positive total with no items means the offset has passed the end, e.g.
                        // total 5 at offset 6; this shows the all-shown message instead of the
                        // no-results one.
                        if (resources.size() <= 0) {
                            showNothing(true);
                        } else {
                            nothingLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Clearing knowledgeCode makes the recursive call take the keyword branch;
                        // it also stays cleared, so later refreshes and page changes search by
                        // keyword only.
                        if (!TextUtils.isEmpty(knowledgeCode)) {
                            // Nothing found for the knowledge code on the first page: retry by keyword
                            if (offset == 0) {
                                if (!TextUtils.isEmpty(knowledgeCode)) {
                                    knowledgeCode = null;
                                }
                                loadResources();
                            } else {
                                showNothing(false);
                            }
                        } else {
                            showNothing(false);
                        }
                    }
                } else {
                    showNothing(false);
                }
            }
        });
    }


    /**
     * True selects the message for having shown every result, false the one for finding none;
     * before initView nothingLayout is null and the call does nothing.
     */
    private void showNothing(boolean ability) {
        if (nothingLayout != null) {
            nothingLayout.setVisibility(View.VISIBLE);
            if (ability) {
                tvAll.setText(R.string.micro_course_recommend_all);
            } else {
                tvAll.setText(R.string.micro_course_recommend_no);
            }
        }
    }

    /**
     * Only handles request code 10001 with RESULT_OK and data; any change of ability resets the
     * offset so the first page for the new ability is loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean needRequest = false;
        if (resultCode == Activity.RESULT_OK && requestCode == 10001 && data != null) {
            String change_level = data.getStringExtra("ability_change");

            // A non-empty ability_change different from the current ability replaces it directly;
            // the step logic below runs only otherwise.
            if (!TextUtils.isEmpty(change_level) && !TextUtils.isEmpty(ability) && !TextUtils.equals(change_level, ability)) {
                ability = change_level;
                needRequest = true;
            } else {
                if (!TextUtils.isEmpty(ability)) {
                    // 1 steps the ability up (A -> B -> C), -1 steps it down
                    int level = data.getIntExtra("micro_course_level", 0);
                    // Level 0, the default when the extra is absent, and any value other than 1 or
                    // -1 change nothing. Stepping sets a bare letter, e.g. "A2" with level 1
                    // becomes "B". C cannot step up and A cannot step down, so no request follows.
                    if (level != -1) {
                        if (level == 1) {
                            if (ability.startsWith("A")) {
                                needRequest = true;
                                ability = "B";
                            } else if (ability.startsWith("B")) {
                                needRequest = true;
                                ability = "C";
                            }
                        }
                    } else {
                        if (ability.startsWith("B")) {
                            needRequest = true;
                            ability = "A";
                        } else if (ability.startsWith("C")) {
                            ability = "B";
                            needRequest = true;
                        }
                    }
                }
            }
            if (needRequest) {
                offset = 0;
                loadResources();
            }
        }
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    /**
     * Restarts paging from the first page, unlike the change button, which continues from the
     * current offset.
     */
    public void refresh() {
        offset = 0;
        loadResources();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        levelCodes.put(1, "a1");
        levelCodes.put(2, "a2");
        levelCodes.put(3, "a3");
        levelCodes.put(4, "b1");
        levelCodes.put(5, "b2");
        levelCodes.put(6, "b3");
        levelCodes.put(7, "c1");
        levelCodes.put(8, "c2");
        levelCodes.put(9, "c3");

    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.rv_course);
        tvChange = rootView.findViewById(R.id.tv_change);
        tvAll = rootView.findViewById(R.id.tv_all);
        nothingLayout = rootView.findViewById(R.id.rl_nothing);
        tvToCoach = rootView.findViewById(R.id.tv_to_coach);
        tvChange.setOnClickListener(this);
        tvToCoach.setOnClickListener(this);

        // The coach link and the call view are shown only while the preferences report the service
        // as running.
        if (AppPreferences.getInstance().isServiceRunning()) {
            tvToCoach.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_call).setVisibility(View.VISIBLE);
        } else {
            tvToCoach.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_call).setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecommendCourseAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItems(resources);
        recyclerView.setAdapter(adapter);

        // Fields are read before refresh so the first request uses the passed search; any
        // exception here is printed and leaves the list unloaded.
        if (getArguments() != null) {
            try {
                keyword = getArguments().getString("keyword");
                knowledgeCode = getArguments().getString("knowledge_Code");
                ability = getArguments().getString("ability");
                abilityLevel = getArguments().getString("ability_level");
                drawingId = getArguments().getString("drawing_id");
                questionPoint = getArguments().getString("question_point");
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Each tap on tv_change loads the next page at the current offset.
        switch (v.getId()) {
            case R.id.tv_change:
                loadResources();
                break;
            case R.id.tv_to_coach:
                // Adds a to_coach flag to the extras of the intent that started the host activity,
                // returns that intent as the OK result, and closes the activity.
                Intent intent = getActivity().getIntent();
                Bundle bundle = intent.getExtras();
                bundle.putBoolean("to_coach", true);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
    }
}
