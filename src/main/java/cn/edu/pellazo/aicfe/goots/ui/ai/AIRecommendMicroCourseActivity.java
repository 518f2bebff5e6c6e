/*
 * Shows search results for a knowledge code in two swipeable tabs, with micro courses on the first
 * page and courses on the second. The screen is opened through one of three static launchers, each
 * of which starts it for a result. initViews reads the launcher's extras and chooses how to build
 * the micro-course fragment: with drawing data when a drawing id is present, otherwise with
 * ability, ability level and keyword. The radio group and the view pager are kept in step by two
 * listeners. Results that come back to this screen are handed to the caller and to the
 * micro-course fragment.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchCourseFragment;
import cn.edu.pellazo.aicfe.goots.ui.search.SearchMicroCourseFragment;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AIRecommendMicroCourseActivity extends BaseSwipeBackActivity implements View.OnClickListener {

  private ImageView backButton;
  private RadioGroup tabGroup;
  private ViewPager viewPager;

  private SearchMicroCourseFragment microCourseFragment;
  private SearchCourseFragment courseFragment;
  /**
   * Pager pages follow this list's order, so index 0 must stay the micro-course fragment and index
   * 1 the course fragment, as both listeners assume.
   */
  private List<Fragment> fragments = new ArrayList<>();

  /**
   * These empty defaults are what the fragments get for fields the chosen path never reads, such
   * as ability and abilityLevel on the drawing path.
   */
  private String knowledgeCode = "";
  private String drawingId = "";
  private String questionPoint = "";
  private String keyword = "";
  private String ability = "";
  private String abilityLevel = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_airecommend_micro_course);

    ScreenUtils.setStatusBarPadding(this, R.id.toolbar);

    initViews();
  }

  private void initViews() {
    backButton = findViewById(R.id.iv_back);
    tabGroup = findViewById(R.id.rg_tab);
    viewPager = findViewById(R.id.view_pager);

    if (getIntent() != null) {
      knowledgeCode = getIntent().getExtras().getString("knowledge_code");
      keyword = getIntent().getStringExtra("keyword");
      // Only startWithDrawing puts drawing_id, so intents from startWithKeyword and
      // startWithAbility take the else branch.
      if (!TextUtils.isEmpty(getIntent().getStringExtra("drawing_id"))) {
        drawingId = getIntent().getStringExtra("drawing_id");
        questionPoint = getIntent().getStringExtra("question_point");
        microCourseFragment = SearchMicroCourseFragment
            .newInstanceWithDrawing(knowledgeCode, drawingId, questionPoint);

        //对话桥老师点评
        requestRecommendations();

      } else {
        // From startWithKeyword these extras are absent, so getStringExtra gives null for both.
        ability = getIntent().getStringExtra("ability");
        abilityLevel = getIntent().getStringExtra("ability_level");
        // A missing keyword is passed on as "" rather than null, for example from
        // startWithDrawing, which puts no keyword.
        microCourseFragment = SearchMicroCourseFragment.newInstanceWithAbility(knowledgeCode, ability, abilityLevel,
            TextUtils.isEmpty(keyword) ? "" : keyword);
      }
      courseFragment = SearchCourseFragment.newInstance(knowledgeCode, TextUtils.isEmpty(keyword) ? "" : keyword);
    } else {
      // With no intent, every field keeps its empty default, so both fragments are built from
      // empty strings.
      courseFragment = SearchCourseFragment.newInstance(knowledgeCode, TextUtils.isEmpty(keyword) ? "" : keyword);
      microCourseFragment = SearchMicroCourseFragment.newInstanceWithAbility(knowledgeCode, ability, abilityLevel,
          TextUtils.isEmpty(keyword) ? "" : keyword);
    }
    // The title is set after the branch, so it applies whichever factory created the fragment.
    microCourseFragment.setSearchTitle("语音识别");
    fragments.add(microCourseFragment);
    fragments.add(courseFragment);
    viewPager.setAdapter(
        new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));

    backButton.setOnClickListener(this);
    // The listeners are attached only after the adapter is set, so the pager already holds both
    // pages when they act.
    tabGroup.setOnCheckedChangeListener(tabCheckListener);
    viewPager.addOnPageChangeListener(pageChangeListener);
  }

  private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Maps each tab's radio id to its page index; any other id changes nothing.
      switch (checkedId) {
        case R.id.rb_micro_course:
          viewPager.setCurrentItem(0);
          break;
        case R.id.rb_course:
          viewPager.setCurrentItem(1);
          break;
        default:
          break;
      }
    }
  };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // Page 1 checks the course tab, and any other position checks the micro-course tab.
      tabGroup.check(position == 1 ? R.id.rb_course : R.id.rb_micro_course);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_to_coach:
        // Returns the launching intent's own extras plus to_coach set to true, so the caller gets
        // back its original data with the flag added.
        Intent intent = getIntent();
        Bundle intentData = intent.getExtras();
        intentData.putBoolean("to_coach", true);
        intent.putExtras(intentData);
        setResult(RESULT_OK, intent);
        finish();
        break;
      default:
        break;
    }
  }

  private void requestRecommendations() {
    // Sends the drawing id together with the stored login parameters through a Retrofit call
    // created by ServiceCreator.
    ServiceCreator.createBaseService(ClassroomApi.class)
        .readTeacherComment(drawingId, AppPreferences.getInstance().getLoginParams())
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
          }
        });
  }

  /**
   * 关键词搜索
   */
  public static void startWithKeyword(Context context, String knowledgeCode, String keyword) {
    // Every launcher uses request code 10112 and casts the context to Activity, so the context
    // passed in must be an Activity.
    Intent intent = new Intent(context, AIRecommendMicroCourseActivity.class);
    intent.putExtra("knowledge_code", knowledgeCode);
    intent.putExtra("keyword", keyword);
    ((Activity) context).startActivityForResult(intent, 10112);
  }

  /**
   * 手绘识别
   */
  public static void startWithDrawing(Context context, String knowledgeCode, String drawingId, String questionPoint) {
    // No keyword is put here, so initViews reads null for it and passes "" to the course fragment.
    Intent intent = new Intent(context, AIRecommendMicroCourseActivity.class);
    intent.putExtra("knowledge_code", knowledgeCode);
    intent.putExtra("drawing_id", drawingId);
    intent.putExtra("question_point", questionPoint);
    ((Activity) context).startActivityForResult(intent, 10112);
  }

  /**
   * 能力、能力水平、关键词搜索
   */
  public static void startWithAbility(Context context, String knowledgeCode, String ability, String abilityLevel,
      String keyword) {
    Intent intent = new Intent(context, AIRecommendMicroCourseActivity.class);
    intent.putExtra("knowledge_code", knowledgeCode);
    intent.putExtra("ability", ability);
    intent.putExtra("ability_level", abilityLevel);
    // Includes the keyword so both fragments can filter by it alongside ability and level.
    intent.putExtra("keyword", keyword);
    ((Activity) context).startActivityForResult(intent, 10112);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Acts only on request code 10001 with RESULT_OK and non-null data: it sets that data as this
    // screen's own result for whenever it finishes, then passes it to the micro-course fragment.
    if (resultCode == Activity.RESULT_OK && requestCode == 10001 && data != null) {
      setResult(RESULT_OK, data);
      microCourseFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
