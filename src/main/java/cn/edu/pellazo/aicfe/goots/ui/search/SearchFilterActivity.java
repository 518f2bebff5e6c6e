/*
 * Edits a ScreenInfo of teacher search filters and posts it on the default EventBus when the user
 * confirms. onCreate starts from the ScreenInfo passed in, or a new one, and binds the same-school
 * checkbox and the FilterAdapter to it. Group selections from the adapter are written into it by
 * onFilterSelected, each with a code looked up by name. Reset swaps in a fresh ScreenInfo and
 * hands it to the adapter as well, because every lambda reads the screenInfo field at call time.
 * Confirm posts the current object and finishes the screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.FilterAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.ScreenInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索老师的筛选条件：确定后通过EventBus把ScreenInfo交给搜索结果页
 */
public class SearchFilterActivity extends BaseActivity {
    /**
     * Changed in place by the checkbox and by the adapter callback, and replaced only by reset.
     */
    private ScreenInfo screenInfo;
    private FilterAdapter filterAdapter;
    private CheckBox sameSchoolBox;

    /**
     * ScreenInfo is read back with getSerializableExtra, so it travels in the Intent as a
     * Serializable.
     */
    public static void launch(Context context, ScreenInfo screenInfo) {
        Intent intent = new Intent(context, SearchFilterActivity.class);
        intent.putExtra("screen_info", screenInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        setTitleText(R.string.screen);
        screenInfo = (ScreenInfo) getIntent().getSerializableExtra("screen_info");
        if (screenInfo == null) {
            screenInfo = new ScreenInfo();
        }
        sameSchoolBox = findViewById(R.id.cb_same_school);
        sameSchoolBox.setChecked(screenInfo.getSameSchool());
        sameSchoolBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            screenInfo.setSameSchool(isChecked);
            // Checking the box stores the user's school name. Unchecking clears the school to null
            // along with the flag.
            screenInfo.setSchool(isChecked ? AppPreferences.getInstance().getSchoolName() : null);
        });
        RecyclerView filterList = findViewById(R.id.rv_filter);
        filterList.setLayoutManager(new LinearLayoutManager(this));
        filterAdapter = new FilterAdapter(this, screenInfo);
        filterAdapter.setListener(this::onFilterSelected);
        filterList.setAdapter(filterAdapter);
        findViewById(R.id.tv_reset).setOnClickListener(v -> {
            screenInfo = new ScreenInfo();
            // If the box was checked, setChecked(false) fires the listener, which writes false and
            // a null school into the newly created object.
            sameSchoolBox.setChecked(false);
            filterAdapter.setScreenInfo(screenInfo);
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Posts this very instance, so subscribers receive the object this screen edited.
            EventBus.getDefault().post(screenInfo);
            finish();
        });
    }

    /**
     * Translates a display name to its code using CodeDBManager. When no code is found, the name
     * itself is returned, so an unknown "X" yields "X".
     */
    private String codeOf(String name) {
        String code = CodeDBManager.getManager().getCodeByName(name);
        return TextUtils.isEmpty(code) ? name : code;
    }

    // 分组：0年级 1学科 2性别 3区域 4职称(多选) 5荣誉；"全部"或取消选择即不限
    private void onFilterSelected(int groupIndex, int itemIndex, String value, List<String> selected) {
        // An empty value and 全部 both become a null name and a null code, which clears that group's
        // filter.
        String name = TextUtils.isEmpty(value) || "全部".equals(value) ? null : value;
        String code = name == null ? null : codeOf(name);
        // Group indexes outside 0 to 5 are ignored.
        switch (groupIndex) {
            case 0:
                screenInfo.setGrade(name);
                screenInfo.setGradeCode(code);
                break;
            case 1:
                screenInfo.setSubject(name);
                screenInfo.setCourseCode(code);
                break;
            case 2:
                screenInfo.setGender(name);
                screenInfo.setGenderCode(code);
                break;
            case 3:
                screenInfo.setArea(name);
                screenInfo.setAreaCode(code);
                break;
            case 4:
                // This group ignores value and rebuilds the filter from the full selected list.
                // For example, ["全部","A","B"] gives titles [A,B] and titleCode "codeA,codeB". A
                // null or empty list sets both to null.
                List<String> titles = new ArrayList<>();
                List<String> codes = new ArrayList<>();
                if (selected != null) {
                    for (String title : selected) {
                        if (!"全部".equals(title)) {
                            titles.add(title);
                            codes.add(codeOf(title));
                        }
                    }
                }
                screenInfo.setTitle(titles.isEmpty() ? null : titles);
                screenInfo.setTitleCode(codes.isEmpty() ? null : TextUtils.join(",", codes));
                break;
            case 5:
                screenInfo.setHonor(name);
                screenInfo.setHonorCode(code);
                break;
        }
    }
}
