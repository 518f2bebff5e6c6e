/*
 * Shows a paged, filterable list of Q&A questions under three tabs and lets the user ask a new
 * question. Subject, status, high-quality and search-text choices are kept in shared fields that
 * loadQuestions turns into one query map, sent to one of two FaqApi endpoints, and each reply
 * fills the single questionItems list that the current adapter draws. Offset 0 replaces the list;
 * load-more passes the current item count as the offset. Asking a question needs two network
 * checks in order: the open time period first, then the waiting-question quota. A delayed handler
 * message shows a first-use guide overlay.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.network2.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.tree.SearchHistoryAdapter;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;
import cn.edu.pellazo.aicfe.goots.view.LoadingView;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.yunxin.kit.alog.ALog;

import com.app.hubert.guide.NewbieGuide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqCenterFragment extends BaseFragment {
  /**
   * Static, so it is shared by every instance; it holds the id of the last question opened from
   * the list with a non-empty id.
   */
  public static String lastSelectedQuestion = null;
  /**
   * The one list every adapter is built on; tab changes swap adapters but keep this list, and its
   * size is the offset for the next load-more.
   */
  private final List<QuestionItemModel> questionItems = new ArrayList<>();
  /**
   * Flipped by the quality checkbox and sent as "1" or "0"; it is still sent on the my-answers
   * tab, where the checkbox is hidden.
   */
  private boolean highQualityOnly;
  /**
   * Empty string means all statuses; otherwise it holds one of the values set from the status
   * popup.
   */
  String statusFilter;
  ArrayList<String> searchHistory = new ArrayList<>();
  /**
   * Holds "newest", "task" or "my question"; loadQuestions uses it to pick both the question_type
   * value and the endpoint.
   */
  String questionType;
  /**
   * Empty string means all subjects; otherwise it holds the two-letter code set from the subject
   * popup.
   */
  String courseFilter;
  private LoadingView loadingView;
  private XRecyclerView questionList;
  private QuestionListAdapter newestAdapter;
  private QuestionListAdapter myAnswersAdapter;
  private RadioGroup taskRadioGroup;
  private ImageView quizIcon, collectIcon, closeTipView;
  private RelativeLayout noAdoptLayout;
  private TextView goAnswerView;
  private TextView clearHistoryView;
  private RecyclerView historyRecycler;
  private PromptDialog loadingDialog;
  private CheckBox highQualityCheckBox;
  private TextView searchButton;
  /**
   * Each popup is built once on first use by showFilterPopup and then reused, so its list is not
   * rebuilt.
   */
  private PopupWindow subjectPopup, statePopup;
  private EditText searchEdit;
  private RadioButton myAnswersRadio;
  private LinearLayout stateSelectLayout, subjectSelectLayout;
  private View popupView;
  private TextView subjectSelectText, stateSelectText;
  private Handler guideHandler =
    new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // message 34 shows the first-use guide overlay
        if (msg.what == 34) {
          // Builds one guide page with three highlights: the collect icon, the quiz icon and the
          // new-question tab. Each is a rounded rectangle with an 18dp corner, and its guide
          // layout sits below it 10dp away.
          Builder guideController = NewbieGuide.with(activity);
          guideController.setLabel("guide_faq");
          GuidePage guidePage = GuidePage.newInstance();
          guidePage.addHighLight(collectIcon, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dpToPx(18.0F),
            0,
            new AdaptiveRelativeGuide(R.layout.view_guide_faq_collect, Gravity.BOTTOM,
              DensityUtils.dpToPx(10.0F),
              AdaptiveRelativeGuide.Align.RIGHT, 150));
          guidePage.addHighLight(quizIcon, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dpToPx(18.0F),
            0,
            new AdaptiveRelativeGuide(R.layout.view_guide_faq_send_question, Gravity.BOTTOM,
              DensityUtils.dpToPx(10.0F),
              AdaptiveRelativeGuide.Align.RIGHT, 288));
          guidePage.addHighLight(
            rootView.findViewById(R.id.slp_faq_rb_question_new),
            HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dpToPx(18.0F), 0,
            new AdaptiveRelativeGuide(R.layout.view_guide_faq_new_question,
              Gravity.BOTTOM, DensityUtils.dpToPx(10.0F), AdaptiveRelativeGuide.Align.LEFT,
              0));
          guideController.addGuidePage(guidePage);
          guideController.show();
        }
      }
    };

  /**
   * Runs after every reply and every failure, so the loading view matches the list: it is hidden
   * when items exist, otherwise state 2 shows the no-data text.
   */
  private void updateEmptyState() {
    if (questionItems.size() > 0) {
      loadingView.hide();
    } else {
      loadingView.showState(2, R.string.no_data_tip);
    }
  }

  private void openMyQuestions()
  {
    FaqQuestionListMineActivity.launch(activity, "0");
  }

  /**
   * Second step of the ask flow, reached only after the open-time check passes. A network failure,
   * an unsuccessful reply or a null body all leave posting allowed. For example, a waiting count
   * of 4 allows posting, while 5 blocks it.
   */
  private void checkPostQuota() {
    ServiceCreator.createGroupService(FaqApi.class)
      .getQuestionSummary().enqueue(new Callback<QuestionsBean>() {
        @Override
        public void onFailure(Call<QuestionsBean> call, Throwable throwable) {
          handlePostPermission(true);
        }

        @Override
        public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
          boolean canPost = true;
          if (response.isSuccessful() && response.body() != null) {
            // 等待数小于 5 才允许提问
            canPost = response.body().getWaitingCount() < 5;
          }
          handlePostPermission(canPost);
        }
      });
  }

  /**
   * When posting is allowed this opens the ask screen. Otherwise it shows a two-button dialog
   * whose confirm button opens the user's own question list with argument "0"; any other button
   * only closes the dialog.
   */
  private void handlePostPermission(boolean allowed) {
    ALog.i("TAGboo", "gotoPostQuestionDialog: " + allowed);
    if (allowed) {
      cn.edu.pellazo.aicfe.goots.ui.fqa.navigation.FaqNavigator.openAskQuestion(getActivity());
      return;
    }

    DialogUtils.createTwoButtonDialog(context, activity.getResources().getString(R.string.slp_faq_student_question_dialog),
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (view.getId() == R.id.confirm) {
            openMyQuestions();
          }
        }
      });
  }

  /**
   * Builds the drop-down for a filter: flag 1 gives the subject list, any other flag gives the
   * status list. The popup is 220 px wide. Position in the list maps straight to a filter code;
   * for example, tapping position 2 "数学" sets courseFilter to "MA" and reloads from offset 0.
   */
  private PopupWindow createFilterPopup(final int flag) {
    popupView = View.inflate(getActivity(), R.layout.popup_item, null);
    final PopupWindow popupWindow = new PopupWindow(popupView, 220, RelativeLayout.LayoutParams.WRAP_CONTENT);
    popupWindow.setFocusable(true);

    popupWindow.setOutsideTouchable(false);

    popupWindow.setTouchable(true);
    //设置外部点击关闭ppw窗口
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    RecyclerView recyclerView = popupView.findViewById(R.id.recy_subject);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    final ArrayList<String> subjects = new ArrayList<>();
    if (flag == 1) {
      subjects.add("全部学科");
      subjects.add("语文");
      subjects.add("数学");
      subjects.add("英语");
      subjects.add("物理");
      subjects.add("化学");
      subjects.add("生物");
      subjects.add("思想品德");
      subjects.add("历史");
      subjects.add("地理");
    } else {
      subjects.add("全部问题");
      subjects.add("已解决");
      subjects.add("待解答");
      subjects.add("待采纳");
    }
    final SubjectDownAdapter subjectDownAdapter = new SubjectDownAdapter(getActivity(),
      subjects);
    recyclerView.setAdapter(subjectDownAdapter);
    subjectDownAdapter.setOnItemClickListener(new SubjectDownAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // Dismissing first means the popup closes even when the tap turns out to change nothing.
        popupWindow.dismiss();
        if (flag == 1) {
          // Choosing the label already shown returns early, so picking the same subject again
          // sends no request.
          if (TextUtils.equals(subjects.get(position), subjectSelectText.getText().toString())) {
            return;
          }
          subjectSelectText.setText(subjects.get(position));
          switch (position) {
            case 0:
              courseFilter = "";
              break;
            case 1:
              courseFilter = "CN";
              break;
            case 2:
              courseFilter = "MA";
              break;
            case 3:
              courseFilter = "EN";
              break;
            case 4:
              courseFilter = "PH";
              break;
            case 5:
              courseFilter = "CH";
              break;
            case 6:
              courseFilter = "BI";
              break;
            case 7:
              courseFilter = "PO";
              break;
            case 8:
              courseFilter = "HI";
              break;
            case 9:
              courseFilter = "GE";
              break;
            default:
              return;
          }
        } else {
          // Same early return for the status list: re-picking the shown status sends no request.
          if (TextUtils.equals(subjects.get(position), stateSelectText.getText().toString())) {
            return;
          }
          stateSelectText.setText(subjects.get(position));
          switch (position) {
            case 0:
              statusFilter = "";
              break;
            case 1:
              statusFilter = "resolved";
              break;
            case 2:
              statusFilter = "unresolved";
              break;
            case 3:
              statusFilter = "waiting";
              break;
            default:
              return;
          }
        }
        // A new filter always restarts from offset 0, so the old pages are replaced rather than
        // appended to.
        loadQuestions(0);
      }
    });
    return popupWindow;
  }

  public FaqCenterFragment() {
    new ArrayList<>();
    // Starts with no subject or status filter, on the newest tab.
    courseFilter = "";
    statusFilter = "";
    questionType = "newest";
  }

  /**
   * First step of the ask flow. Only a successful reply whose body is exactly TRUE moves on to the
   * quota check; false, a null body, an error reply or a failure all show the closed-hours toast.
   */
  private void checkOpenTimeThenPost() {
    ServiceCreator.createWebService(TeachingMaterialApi.class)
      .isTimePeriodAvailable().enqueue(new Callback<Boolean>() {
        @Override
        public void onFailure(Call<Boolean> call, Throwable throwable) {
          MessageUtils.showToast("当前不在开放时间，请在开放时间提问。");
        }

        @Override
        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
          if (response.isSuccessful() && Boolean.TRUE.equals(response.body())) {
            checkPostQuota();
          } else {
            MessageUtils.showToast("当前不在开放时间，请在开放时间提问。");
          }
        }
      });
  }

  /**
   * Target of the loading view's failure click; the view argument is ignored and the list reloads
   * from the start.
   */
  private void retryLoad(View v)
  {
    loadQuestions(0);
  }

  /**
   * Loads one page of 10 items starting at offset. Offset 0 resets the list view and replaces
   * questionItems on success; any other offset appends to it. For example, after two full pages
   * the list holds 20 items and load-more asks for offset 20.
   */
  private void loadQuestions(int offset) {
    if (offset == 0) {
      questionList.reset();
    }
    // The checkbox state is sent as a number: "1" when on, "0" when off.
    int highQuality = highQualityOnly ? 1 : 0;
    if (loadingDialog == null) {
      loadingDialog = new PromptDialog(getActivity());
    }
    loadingDialog.show();
    loadingDialog.setMessage("加载中。。。");
    Map<String, String> map = new HashMap<>();
    map.put("offset", String.valueOf(offset));
    map.put("limit", String.valueOf(10));
    map.put("highQuality", String.valueOf(highQuality));
    map.put("course", courseFilter);
    map.put("status", statusFilter);
    // Only the newest and task tabs send a question_type; the "my question" tab sends none and
    // uses a different endpoint below.
    if (questionType.equals("newest")) {
      map.put("question_type", "new_answer");
    } else if (questionType.equals("task")) {
      map.put("question_type", "wait_answer");
    }
    // The current search text is always sent as word, even when it is empty.
    if (searchEdit.getText() != null)
      map.put("word", searchEdit.getText() + "");
    Callback<QuestionsBean> getCallBack = new Callback<QuestionsBean>() {
      // Both the dialog and the list's pull or load-more spinner must be ended here; the offset
      // picks which spinner to complete.
      @Override
      public void onFailure(Call<QuestionsBean> call, Throwable throwable) {
        dismissLoading();
        loadingDialog.dismiss();
        if (offset == 0) {
          questionList.refreshComplete();
        } else {
          questionList.loadMoreComplete();
        }
        updateEmptyState();
      }

      @Override
      public void onResponse(Call<QuestionsBean> call, Response<QuestionsBean> response) {
        loadingDialog.dismiss();
        if (response.isSuccessful()) {
          QuestionsBean bean = response.body();
          // Only a non-empty page changes the list; on offset 0 the old items are cleared and the
          // adapter told before the new ones are appended.
          if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
            if (offset == 0) {
              questionList.refreshComplete();
              questionItems.clear();
              newestAdapter.notifyDataSetChanged();
            } else {
              questionList.loadMoreComplete();
            }
            for (QuestionItemBean item : bean.getItems()) {
              // Each bean is wrapped in a view model using the activity's resources, with a fixed
              // 0 as the third argument.
              questionItems.add(new QuestionItemModel(activity.getResources(), item, 0));
            }
            if (newestAdapter != null) {
              newestAdapter.notifyDataSetChanged();
            }
            // End detection compares the running count with the server total. For example, with a
            // total of 23, the third page brings the size to 23, so load-more is turned off and a
            // "no more" toast appears.
            if (questionItems.size() >= bean.getTotal()) {
              questionList.loadMoreComplete();
              if (questionList != null) {
                questionList.setNoMore(true);
                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
              }
            }
          } else {
            questionItems.clear();
            newestAdapter.notifyDataSetChanged();
          }
        }
        // Also runs for unsuccessful replies, which leave the list as it was.
        updateEmptyState();
      }
    };

    // The newest and task tabs share getQuestions; any other questionType reads from
    // getMyQuestions with the same map and callback.
    if (questionType.equals("newest") || questionType.equals("task"))
      ServiceCreator.createGroupService(FaqApi.class).getQuestions(map)
        .enqueue(getCallBack);
    else
      ServiceCreator.createGroupService(FaqApi.class).getMyQuestions(map)
        .enqueue(getCallBack);
  }

  /**
   * Shows the popup below the tapped view, creating the subject or status popup on its first use.
   */
  private void showFilterPopup(View v, int flag) {
    if (flag == 1) {
      if (subjectPopup == null) {
        subjectPopup = createFilterPopup(flag);
      }
      subjectPopup.showAsDropDown(v);
    } else {
      if (statePopup == null) {
        statePopup = createFilterPopup(flag);
      }
      statePopup.showAsDropDown(v);
    }

  }

  /**
   * Logs the "finish" extra, if any, and then checks the my-answers tab. When that changes the
   * checked tab, the group listener switches adapters and reloads.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    ALog.i("TAGfinish", "onActivityResult: " + (intent != null ? intent.getStringExtra("finish") : null));
    myAnswersRadio.setChecked(true);
  }

  /**
   * Reloads from offset 0 on every resume, so the list is fresh after returning from the detail or
   * ask screens.
   */
  @Override
  public void onResume() {
    super.onResume();
    loadQuestions(0);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_faq_center;
  }

  @Override
  public void initView() {
    ScreenUtils.setViewStatusBarPadding(this.getActivity(), this.rootView, R.id.toolbar);
    quizIcon = rootView.findViewById(R.id.iv_quiz);
    collectIcon = rootView.findViewById(R.id.iv_collect);
    noAdoptLayout = rootView.findViewById(R.id.include_noadopt_layout);
    goAnswerView = rootView.findViewById(R.id.slp_stu_go_answer);
    closeTipView = rootView.findViewById(R.id.slp_stu_close);
    taskRadioGroup = rootView.findViewById(R.id.slp_faq_top_question_task_rg);
    RadioButton newQuestionRadio = rootView.findViewById(R.id.slp_faq_rb_question_new);
    myAnswersRadio = rootView.findViewById(R.id.slp_faq_rb_my_answers);
    RadioButton taskRadio = rootView.findViewById(R.id.slp_faq_rb_task);
    questionList = rootView.findViewById(R.id.recycler_view);
    loadingView = rootView.findViewById(R.id.loading_view);
    loadingView.setFailureOnClickListener(this::retryLoad);
    questionList.setRefreshProgressStyle(22);
    questionList.setLaodingMoreProgressStyle(7);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    ConstraintLayout subjectChooseLayout = rootView.findViewById(R.id.con_Subject_to_choose);
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    FrameLayout questionLayout = rootView.findViewById(R.id.frag_list);
    LinearLayout historyLayout = rootView.findViewById(R.id.line_history);
    historyRecycler = rootView.findViewById(R.id.recycler_history);
    historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
      LinearLayoutManager.VERTICAL,
      false));
    SearchHistoryAdapter adapter = new SearchHistoryAdapter(getActivity(), searchHistory);
    historyRecycler.setAdapter(adapter);
    clearHistoryView = rootView.findViewById(R.id.clear_history);
    clearHistoryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    questionList.setLayoutManager(linearLayoutManager);
    questionList.setPullRefreshEnabled(true);
    questionList.setLoadingMoreEnabled(true);
    // Pull-to-refresh restarts at offset 0; load-more continues from the current item count.
    questionList.setLoadingListener(new XRecyclerView.LoadingListener() {

      @Override
      public void onRefresh() {
        loadQuestions(0);
      }

      @Override
      public void onLoadMore() {
        loadQuestions(questionItems.size());
      }

    });
    DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
      DividerItemDecoration.VERTICAL);
    questionList.addItemDecoration(itemDecoration);
    // The default adapter for the newest tab, built on the shared list with the question click
    // listener.
    newestAdapter = new QuestionListAdapter(context, questionItems, questionClickListener);
    questionList.setAdapter(newestAdapter);

    taskRadioGroup.setOnCheckedChangeListener(taskCheckedListener);
    quizIcon.setOnClickListener(clickListener);
    collectIcon.setOnClickListener(clickListener);
    closeTipView.setOnClickListener(clickListener);
    goAnswerView.setOnClickListener(clickListener);

    //筛选栏
    subjectSelectLayout = rootView.findViewById(R.id.line_subject_select);
    subjectSelectLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFilterPopup(subjectSelectLayout, 1);
      }
    });
    subjectSelectText = rootView.findViewById(R.id.tv_subject_select);
    stateSelectLayout = rootView.findViewById(R.id.line_state);
    stateSelectLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFilterPopup(stateSelectLayout, 2);
      }
    });
    stateSelectText = rootView.findViewById(R.id.tv_state);
    highQualityCheckBox = rootView.findViewById(R.id.question_quality);
    // Flips the field, then pushes it back into the checkbox so the view and the field agree, and
    // reloads from the start with the new quality flag.
    highQualityCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        highQualityOnly = !highQualityOnly;
        highQualityCheckBox.setChecked(highQualityOnly);
        loadQuestions(0);
      }
    });
    LinearLayout searchLayout = rootView.findViewById(R.id.line_search);
    searchEdit = rootView.findViewById(R.id.et_search);
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is the IME search action; returning true consumes it after reloading, while other
        // actions fall through to the default handling.
        if (actionId == 3) {
          loadQuestions(0);
          return true;
        }

        return false;
      }
    });

    searchButton = rootView.findViewById(R.id.tv_search);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadQuestions(0);
      }
    });

    // The guide handler draws the overlay 500 ms after the views are set up.
    guideHandler.sendEmptyMessageDelayed(34, 500);

  }

  @Override
  public void initData(Bundle savedInstanceState) {
  }

  @Override
  public void initListeners() {
  }

  /**
   * Each tab sets questionType and swaps in a fresh adapter over the same list before reloading
   * from 0. The my-answers tab uses the adapter constructor that takes questionType, hides the
   * quality checkbox, and resets the status filter and its label to all.
   */
  private final RadioGroup.OnCheckedChangeListener taskCheckedListener = (new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      switch (checkedId) {
        case R.id.slp_faq_rb_question_new:
          questionType = "newest";
          highQualityCheckBox.setVisibility(View.VISIBLE);
          newestAdapter = new QuestionListAdapter(context, questionItems, questionClickListener);
          questionList.setAdapter(newestAdapter);
          loadQuestions(0);
          break;
        case R.id.slp_faq_rb_my_answers:
          questionType = "my question";
          highQualityCheckBox.setVisibility(View.GONE);
          myAnswersAdapter = new QuestionListAdapter(context, questionItems, questionType, questionClickListener);
          questionList.setAdapter(myAnswersAdapter);
          statusFilter = "";
          stateSelectText.setText("全部问题");
          loadQuestions(0);
          break;
        case R.id.slp_faq_rb_task:
          questionType = "task";
          highQualityCheckBox.setVisibility(View.VISIBLE);
          newestAdapter = new QuestionListAdapter(context, questionItems, questionClickListener);
          questionList.setAdapter(newestAdapter);
          loadQuestions(0);
          break;
      }
    }
  });
  /**
   * One listener shared by four views. The quiz icon starts the two-step ask check, collect opens
   * the collected screen with 2, close hides the tip layout, and go-answer opens the own question
   * list with "0".
   */
  private final View.OnClickListener clickListener = (new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.iv_quiz:
          checkOpenTimeThenPost();
          break;
        case R.id.iv_collect:
          CollectedActivity.launchFrom(activity, 2);
          break;
        case R.id.slp_stu_close:
          noAdoptLayout.setVisibility(View.GONE);
          break;
        case R.id.slp_stu_go_answer:
          FaqQuestionListMineActivity.launch(activity, "0");
          break;
      }
    }
  });
  /**
   * Ignores null or empty ids. Otherwise it records the id in the static field and opens the
   * detail screen, passing on the action code from the adapter.
   */
  private final QuestionListAdapter.OnQuestionActionListener questionClickListener = (
    new QuestionListAdapter.OnQuestionActionListener() {
      @Override
      public void onQuestionAction(String questionId, int action) {
        ALog.i("TAG123", "----3");
        if (!TextUtils.isEmpty(questionId)) {
          ALog.i("TAG123", "----4");
          lastSelectedQuestion = questionId;
          FaqQuestionDetailActivity.launch(activity,
            questionId, action);
        }

      }
    }
  );
}
