/*
 * Search screen whose behaviour depends on an integer search type read from the launching intent,
 * with 1 as the default. Each submitted keyword is trimmed and moved to the front of a history
 * list kept per user and per type and capped at ten entries. That list is saved through
 * HistoryDBManager and redrawn as tappable tags. For types 1 and 10 the keyword goes to an
 * embedded SearchResultFragment and the screen stays open. For every other type the keyword is
 * returned as "search_key_word" with RESULT_OK and the screen finishes. The history list is loaded
 * in onCreate and then shared by the tag clicks, the clear button and search().
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.edu.pellazo.aicfe.goots.adapter.SearchTagAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.db.HistoryDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;

/**
 * 搜索页：搜索老师(1、10)时在本页显示结果；其余类型把关键词"search_key_word"返回给来源页面（requestCode为搜索类型）
 */
public class SearchActivity extends BaseSwipeBackActivity {
    /**
     * Also serves as the history key together with the user id, and as the request code in
     * startForResult.
     */
    public int searchType;
    private EditText searchEdit;
    private View historyLayout;
    private FlowLayout historyFlow;
    /**
     * Most recent first; search() and the clear button change it in place and save the whole list
     * after every change.
     */
    private ArrayList<String> history;
    /**
     * Created only for types 1 and 10 and null otherwise; search() calls it only in those two
     * cases.
     */
    private SearchResultFragment resultFragment;

    public static void start(Context context, int searchType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        context.startActivity(intent);
    }

    /**
     * The search type doubles as the request code, so the caller's onActivityResult can tell which
     * search answered. context must be an Activity, or the cast throws ClassCastException.
     */
    public static void startForResult(Context context, int searchType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        ((Activity) context).startActivityForResult(intent, searchType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra falls back to 1, which is a teacher search with the teacher-name hint.
        searchType = getIntent().getIntExtra("search_type", 1);
        searchEdit = findViewById(R.id.search_edit);
        historyLayout = findViewById(R.id.ll_history);
        historyFlow = findViewById(R.id.flow_history);
        searchEdit.setHint(getHint());
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The emptied list is saved before redrawing, so the stored history is cleared as well as
        // the screen.
        findViewById(R.id.tv_clear_history).setOnClickListener(v -> {
            history.clear();
            HistoryDBManager.getManager().saveSearchHistory(history, AppPreferences.getInstance().getUserId(), searchType);
            showHistory();
        });
        history = HistoryDBManager.getManager().getSearchHistory(AppPreferences.getInstance().getUserId(), searchType);
        showHistory();
        if (isTeacherSearch()) {
            resultFragment = SearchResultFragment.newInstance();
            // replace rather than add, so fl_result holds only this one fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_result, resultFragment).commit();
        }
    }

    private boolean isTeacherSearch() {
        return searchType == 1 || searchType == 10;
    }

    /**
     * Types without a case (1, 3, 6, 10 and any other value) get the teacher-name hint.
     */
    private String getHint() {
        switch (searchType) {
            case 2:
                return getString(R.string.search_hint_course);
            case 4:
                return getString(R.string.search_hint_course_teacher);
            case 5:
                return getString(R.string.search_hint_course_2);
            case 7:
                return getString(R.string.micro_course_search_hint);
            case 8:
                return getString(R.string.search_hint_collect_course);
            case 9:
                return getString(R.string.search_hint_collect_micro_course);
            default:
                return "搜索老师姓名";
        }
    }

    /**
     * Rebuilds every tag from scratch on each call. Tapping a tag puts its word in the box and
     * searches at once. The whole history section is hidden while the list is empty.
     */
    private void showHistory() {
        historyFlow.removeAllViews();
        SearchTagAdapter adapter = new SearchTagAdapter(history, this);
        for (int i = 0; i < adapter.getCount(); i++) {
            final String word = adapter.getItem(i);
            View tag = adapter.getView(historyFlow, i, word);
            tag.setOnClickListener(v -> {
                searchEdit.setText(word);
                search();
            });
            historyFlow.addView(tag);
        }
        historyLayout.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        // An empty keyword is not recorded but the search below still runs, so a teacher search
        // gets an empty string and other types return an empty keyword.
        if (!TextUtils.isEmpty(keyword)) {
            // Removing first keeps entries unique, so searching an existing word moves it to the
            // front: history [a, b, c] with keyword b becomes [b, a, c].
            history.remove(keyword);
            history.add(0, keyword);
            // Trims from the end so that only the ten newest words are kept; an eleventh distinct
            // search drops the oldest one.
            while (history.size() > 10) {
                history.remove(history.size() - 1);
            }
            HistoryDBManager.getManager().saveSearchHistory(history, AppPreferences.getInstance().getUserId(), searchType);
            showHistory();
        }
        // The keyboard is hidden on both paths, before the results show or the screen closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        if (isTeacherSearch()) {
            resultFragment.search(keyword);
        } else {
            Intent data = new Intent();
            data.putExtra("search_key_word", keyword);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
