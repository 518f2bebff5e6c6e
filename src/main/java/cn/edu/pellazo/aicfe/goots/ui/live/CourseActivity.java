/*
 * Shows a paged, pull-to-refresh list of lessons filtered either by one teacher (course type 1,
 * teacher id from the launching intent) or by subject and typed keyword (course type 2). onCreate
 * reads the intent extras before initViews, because initViews branches on courseType to wire
 * either a tap-only search field that opens SearchActivity with request code 4, or an editable
 * field plus a subject filter popup. Every load goes through loadLessons, which builds request
 * args from the login params, the search text and, when paging, the last loaded lesson, then
 * enqueues a Retrofit call. Results land in handleLessonList, which clears or appends to the
 * lessons list backing the adapter, and updateEmptyView then switches between the no-data state
 * and the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.CourseListAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.SearchPopGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.callback.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.AppointmentApi;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayActivity;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityStack;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.PopupUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ResourceUtils;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, list-item, refresh/load-more and subject-selection listener, so each of
 * those callbacks below ends up calling loadLessons.
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener, ItemClickListener, XRecyclerView.LoadingListener, SearchPopGridAdapter.OnItemSelectedListener {
    private RelativeLayout searchLayout; //课程回放 search layout
    private EditText searchEdit;  //课程回放 search edit
    private ImageView searchDelImg; //search delete

    private LoadingView loadingView;
    private XRecyclerView recyclerView;
    private CourseListAdapter lessonAdapter;
    /**
     * Handed to CourseListAdapter at construction and never reassigned, only cleared and appended
     * to; its last element supplies the paging cursor for load-more requests.
     */
    private List<LessonInfo> lessons = new ArrayList<>();

    private PopupWindow screenPopup;

    /**
     * Selected subject key; the "全部" default (or an empty value) means no subject filter, so
     * loadLessonsBySubject leaves the subject arg out.
     */
    private String subject = "全部";
    private String teacherId;

    /**
     * Set from the intent in readIntentExtras; a value other than 1 or 2 makes loadLessons send no
     * request and initViews skip both setup branches.
     */
    private int courseType = 1; //1.teacher 2.subject
    /**
     * Shows state 2 with the no-data text when there are no lessons, otherwise hides the overlay
     * so the list is visible; it returns early if loadingView is not yet bound.
     */
    private void updateEmptyView() {
        if (loadingView == null) {
            return;
        }
        if (lessons == null || lessons.isEmpty()) {
            loadingView.showState(2, R.string.no_data_tip);
        } else {
            loadingView.hide();
        }
    }

    /**
     * Single entry point for every load; loadMore=false fetches a first page that replaces the
     * list, true fetches the next page and appends.
     */
    private void loadLessons(final boolean loadMore) {
        switch (courseType){
            case 1:
                loadLessonsByTeacher(loadMore);
                break;
            case 2:
                loadLessonsBySubject(loadMore);
                break;
        }

    }

    private void loadLessonsBySubject(final boolean loadMore) {
        Map<String, String> args = AppPreferences.getInstance().getLoginParams();
        // The "全部" default sends no subject, so the server returns all subjects.
        if (!TextUtils.isEmpty(subject) && !"全部".equals(subject)) {
            args.put("subject", subject);
        }
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            args.put("keyword", searchEdit.getText().toString().trim());
        }
        // Paging uses the last loaded lesson as a cursor: its start time goes in sort and its id
        // in lesson_id, e.g. a list ending with lesson id 57 sends lesson_id=57. With an empty
        // list no cursor is sent, and the returned page is still appended rather than replacing
        // the list.
        if (loadMore) {
            if (lessons != null && !lessons.isEmpty()) {
                args.put("sort", lessons.get(lessons.size() - 1).getStart_time());
                args.put("lesson_id", String.valueOf(lessons.get(lessons.size() - 1).getId()));
            }
        }
        // The area value depends on the stored mode flag: a fixed area code in double mode,
        // otherwise the user's school id.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            args.put("suitable_area", "bjdts");
        } else {
            args.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        ServiceCreator.createBaseService(AppointmentApi.ClassroomApi.class).getUserLessonList(args).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                // The refresh or load-more indicator is stopped on failure as well, so it does not
                // keep spinning; the list itself is left as it was.
                if (loadMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.refreshComplete();
                }
                updateEmptyView();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                if (loadMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.refreshComplete();
                }
                // A non-2xx response or an empty body only stops the indicator; the list stays as
                // it was and the empty view reflects what is already loaded.
                if (response.isSuccessful() && response.body() != null) {
                    handleLessonList(response.body(), loadMore);
                }
                updateEmptyView();
            }
        });
    }

    /**
     * Builds the same request as loadLessonsBySubject, but with teacher_id instead of a subject;
     * the keyword here is the text placed in the field after SearchActivity returns.
     */
    private void loadLessonsByTeacher(final boolean loadMore) {
        Map<String, String> args = AppPreferences.getInstance().getLoginParams();
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            args.put("keyword", searchEdit.getText().toString().trim());
        }
        if (loadMore) {
            if (lessons != null && !lessons.isEmpty()) {
                args.put("sort", lessons.get(lessons.size() - 1).getStart_time());
                args.put("lesson_id", String.valueOf(lessons.get(lessons.size() - 1).getId()));
            }
        }
        // teacherId is null when the launching intent carried no user_id extra.
        args.put("teacher_id", teacherId);
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            args.put("suitable_area", "bjdts");
        } else {
            args.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        }
        ServiceCreator.createBaseService(AppointmentApi.ClassroomApi.class).getUserLessonList(args).enqueue(new Callback<LessonListBean>() {
            @Override
            public void onFailure(Call<LessonListBean> call, Throwable t) {
                if (loadMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.refreshComplete();
                }
                updateEmptyView();
            }

            @Override
            public void onResponse(Call<LessonListBean> call, Response<LessonListBean> response) {
                if (loadMore) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.refreshComplete();
                }
                if (response.isSuccessful() && response.body() != null) {
                    handleLessonList(response.body(), loadMore);
                }
                updateEmptyView();
            }
        });
    }

    /**
     * Must run before initViews, which branches on courseType; a missing course_type extra falls
     * back to teacher mode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        courseType = intent.getIntExtra("course_type", 1);
        teacherId = getIntent().getStringExtra("user_id");
    }

    /**
     * Builds the popup only once; later calls return at the guard. The grid shows the subject
     * array with position 0 preselected and reports picks to onItemSelected, while clicks on the
     * title and the content view go to onClick, where the pop_root id dismisses the popup.
     */
    private void initScreenPopup() {
        if (screenPopup != null) {
            return;
        }

        screenPopup = new PopupWindow(this);
        View view = View.inflate(this, R.layout.pop_layout_screen_live, null);
        screenPopup.setContentView(view);
        view.findViewById(R.id.tv_title).setOnClickListener(this);
        view.setOnClickListener(this);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);

        String[] screenTexts = ResourceUtils.getStringArray(this,ResourceUtils.ARRAY_TYPE,R.array.screen_subject);

        final SearchPopGridAdapter adapter = new SearchPopGridAdapter(this, screenTexts);
        adapter.setListener(this);
        adapter.setSelectedPosition(0);
        gridView.setAdapter(adapter);

        screenPopup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        screenPopup.setOutsideTouchable(true);
        screenPopup.setFocusable(true);
        screenPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        screenPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Needs courseType from readIntentExtras. In teacher mode the search field cannot take focus
     * and only reacts to clicks, so tapping it opens SearchActivity instead of letting the user
     * type. In subject mode the field is editable, and the filter entry and popup are set up.
     */
    private void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchDelImg = (ImageView) findViewById(R.id.search_del_img);
        searchLayout.setOnClickListener(this);
        searchDelImg.setOnClickListener(this);
        searchEdit.setHint(R.string.search_hint_course);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Retrying from the failure state reloads the first page with the current filters.
        loadingView.setFailureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLessons(false);
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        lessonAdapter = new CourseListAdapter(this, this, lessons);
        recyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setListType(208);
        switch (courseType){
            case 1:
                setTitleText(R.string.main_interactive_teacher);
                searchEdit.setHint(R.string.search_hint_course_teacher);
                searchEdit.setFocusable(false);
                searchEdit.setFocusableInTouchMode(false);
                searchEdit.setOnClickListener(this);
                break;
            case 2:
                setTitleText(R.string.main_interactive_student);
                searchEdit.setHint(R.string.search_hint_course);
                searchEdit.setEnabled(true);
                showFilterText();
                initScreenPopup();
                setFilterClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showScreenPopup();
                    }
                });
                searchEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter starts a first-page search only when the text is not blank, and
                        // the keyboard is hidden either way; returning false leaves the key event
                        // to the EditText's normal handling.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                                loadLessons(false);
                            }
                            KeyboardUtils.hideSoftInput(searchEdit, getApplicationContext());
                        }
                        return false;
                    }
                });
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Non-blank text only shows the delete icon, and the search itself waits
                        // for Enter. Text that becomes blank after trimming reloads the unfiltered
                        // first page at once and hides the icon.
                        if (s.toString().trim().length() > 0) {
                            searchDelImg.setVisibility(View.VISIBLE);
                        } else {
                            loadLessons(false);
                            searchDelImg.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }

    }


    /**
     * 显示弹框
     */
    private void showScreenPopup() {
        // Ignores repeated taps while the popup is open; otherwise it shows the popup anchored to
        // the title bar with zero offsets.
        if (screenPopup.isShowing()) {
            return;
        }
        PopupUtils.showPopup(this, screenPopup, titleBar, 0, 0);
    }

    /**
     * The context must be an Activity, because the cast is needed for startActivityForResult; the
     * course type is also used as the request code.
     */
    public static void start(Context context, int courseType, String teacherId) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra("course_type", courseType);
        intent.putExtra("user_id", teacherId);
        ((Activity) context).startActivityForResult(intent, courseType);
    }

    /**
     * A code of 0 means success: a refresh clears the list first and a load-more appends, while a
     * null lesson_list adds nothing but still notifies the adapter. Any other code shows the
     * server's error message and leaves the list unchanged.
     */
    private void handleLessonList(LessonListBean bean, boolean loadMore) {
        if (bean == null) {
            return;
        }
        if (bean.getCode() == 0) {
            if (!loadMore) {
                lessons.clear();
            }
            if (bean.getLesson_list() != null) {
                lessons.addAll(bean.getLesson_list());
            }
            lessonAdapter.notifyDataSetChanged();
        } else {
            MessageUtils.showToast(bean.getError_msg());
        }
        updateEmptyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is used directly as an index into lessons, so it has to match the adapter's
        // order of that list.
        ReplayActivity.start(this, lessons.get(position), false);
    }

    @Override
    public void onRefresh() {
        loadLessons(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the SearchActivity launch in onClick for teacher mode. The
        // returned keyword is written into the field, where loadLessonsByTeacher reads it, and an
        // empty keyword hides the delete icon and removes the keyword filter. A null data intent
        // would throw here and is caught.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            try {
                String keyWord = data.getStringExtra("search_key_word");
                if (!TextUtils.isEmpty(keyWord)) {
                    searchDelImg.setVisibility(View.VISIBLE);
                } else {
                    searchDelImg.setVisibility(View.GONE);
                }
                searchEdit.setText(keyWord);
                loadLessons(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
            case R.id.search_edit:
                // Only teacher mode opens the search screen; in subject mode the same click does
                // nothing and the user types into the field.
                if (courseType == 1){
                    SearchActivity.startForResult(this, 4);
                }
                break;
            // Clears the keyword and reloads the first page without it.
            case R.id.search_del_img:
                searchEdit.setText("");
                searchDelImg.setVisibility(View.GONE);
                loadLessons(false);
                break;
            case R.id.pop_root:
                screenPopup.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the stack holds this activity only while it
        // exists.
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_course);
        readIntentExtras();
        initViews();
        // lessons starts empty on create, so the list's refresh and load-more state is reset
        // before the first load.
        if (lessons.size() <= 0) {
            recyclerView.reset();
        }
        loadLessons(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * Dismisses the popup first, so picking the current subject again still closes it, but then
     * returns without a reload. Index 0 shows the generic filter label instead of its own text;
     * any other pick shows its key. The key becomes subject and the first page reloads.
     */
    @Override
    public void onItemSelected(int index, String selectedKey) {
        screenPopup.dismiss();
        if (TextUtils.equals(subject, selectedKey)) {
            return;
        }
        String value = index == 0 ? getResources().getString(R.string.screen) : selectedKey;
        setFilterText(value);
        subject = selectedKey;
        loadLessons(false);
    }

    /**
     * Fetches the page after the last loaded lesson and appends it to the list.
     */
    @Override
    public void onLoadMore() {
        loadLessons(true);
    }
}
