/*
 * Shows the post-lesson evaluation screen and submits the student's ratings and feedback for
 * guidance sessions (course_type 0), question-answer sessions (1) and live lessons (2 or 3). It
 * also has a feedback-only mode (-1), which guide and Q&A sessions fall into when they lasted
 * under 60 seconds. onCreate reads the intent extras and picks a setup method, which fills the
 * header views, rebuilds the evaluates list of Evaluate items and attaches an EvaluateAdapter
 * whose change listener enables the submit button. On submit, getCoachScore, getFeedbackText and
 * collectEvaluateValues read the checked options back from that same list, and submitEvaluation,
 * submitFeedback or submitCoachScore post them with Retrofit. The courseType field is shared state
 * read by every submit path and rewritten to -1 by showFeedbackOnly. The static start methods open
 * this screen only for guide and Q&A sessions under 60 seconds and send every other case to
 * EvaluateWebActivity.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.EvaluateAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.KnowledgeAdapter;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.Evaluate;
import cn.edu.pellazo.aicfe.goots.bean.EvaluateContent;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 评价页面
 */
public class Evaluate2Activity extends AppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Scrolling container whose offset is saved into scrollX and scrollY by the listener set in
     * bindViews and restored after each layout pass in onGlobalLayout.
     */
    private NestedScrollView scrollContent;
    private LinearLayout evaluateBackground;
    private RelativeLayout globalLayout;
    private ImageView closeButton;
    private TextView titleView;

    private RelativeLayout courseDetailLayout;
    private ImageView headImage;
    private TextView teacherNameView;
    private TextView subjectView;
    private TextView schoolView;
    private TextView startTimeView;
    private TextView lengthView;
    private LinearLayout knowledgeLayout;
    private RecyclerView knowledgeList;
    /**
     * Grid with 18 spans per row; setupCoachHistoryView sizes each knowledge name by its length so
     * that short names share a row.
     */
    private GridLayoutManager knowledgeLayoutManager;
    private RecyclerView evaluateList;
    private Button submitButton;
    private PromptDialog loadingDialog;
    /**
     * Numeric live lesson id sent as lesson_id to scoreLesson; it is set only in the course type 2
     * and 3 branch.
     */
    private int lessonId;
    /**
     * Live lesson id used both as the preference key for the stored live duration and as
     * live_lesson_id in submitLiveScore.
     */
    private String liveLessonId;

    /**
     * Session id for guide and Q&A pages; it is also the preference key under which the session
     * length in seconds is stored.
     */
    private String drawingId;
    private int courseType = 0;//0-指导，1-答疑，2、3-直播，-1-只反馈
    /**
     * Sent as length by submitEvaluation and inside the feedback description; for Q&A it is the
     * larger of the timestamp difference and the stored value.
     */
    private int durationSeconds;//课程耗时（秒）
    /**
     * Read from preferences under liveLessonId in onCreate and passed unchanged as duration in
     * submitLiveScore.
     */
    private long duration = 0;// 直播课程时长

    /**
     * Time in milliseconds of the last accepted submit tap, used by onSubmitClick to drop taps
     * less than 1000 ms apart.
     */
    private long lastSubmitTime = 0;

    /**
     * Evaluation items shown by the adapter; every setup method clears and rebuilds this list, and
     * the submit methods read each option's checked state from the items in it.
     */
    private List<Evaluate> evaluates = new ArrayList<>();

    /**
     * Binds the views before reading extras so every setup method can write into them. course_type
     * selects the branch, and any other value leaves the layout defaults and an empty list. An
     * exception in a branch, such as a missing Q&A or lesson extra, is caught and printed, which
     * leaves the page partly filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate2);
        StatusBarUtils.setStatusBar(this);

        bindViews();

        // Without extras there is nothing to evaluate, so the page closes before any setup runs.
        if (getIntent().getExtras() == null) {
            this.finish();
            return;
        }
        try {
            courseType = getIntent().getExtras().getInt("course_type");
            if (courseType == 0) {// 课程指导
                drawingId = getIntent().getExtras().getString("drawing_id");
                // teacher_info may be null; setupGuideTeacherView checks for that only after its
                // length test.
                GuideTeacherInfo guideTeacherInfo = (GuideTeacherInfo) getIntent().getExtras().getSerializable("teacher_info");
                String startTime = getIntent().getExtras().getString("start_time");

                // The guide length comes only from the seconds stored under the drawing id.
                // start() tests the same value before opening this screen, so a launch through
                // start() normally ends in showFeedbackOnly.
                durationSeconds = AppPreferences.getInstance().getInt(drawingId);
                setupGuideTeacherView(guideTeacherInfo, startTime);
            } else if (courseType == 1) {// 答疑
                CoachHistoryInfo coachHistoryInfo = (CoachHistoryInfo) getIntent().getExtras().getSerializable("course_not_score");
                drawingId = coachHistoryInfo.getDrawing_id();
                // Length in seconds is end time minus answer time, and the stored value replaces
                // it when larger. Example: timestamps 45 s apart with 70 stored gives 70.
                durationSeconds = (int) ((DateTimeUtils.parseTime(coachHistoryInfo.getEnd_time()) - DateTimeUtils.parseTime(coachHistoryInfo.getAnswer_time())) / 1000);
                if (durationSeconds < AppPreferences.getInstance().getInt(drawingId)) {
                    durationSeconds = AppPreferences.getInstance().getInt(drawingId);
                }
                setupCoachHistoryView(coachHistoryInfo);
            } else if (courseType == 2 || courseType == 3) {//直播
                LessonInfo lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson_info");
                liveLessonId = lessonInfo.getLesson_id();
                lessonId = lessonInfo.getId();
                this.duration = AppPreferences.getInstance().getLong(liveLessonId);

                setupLessonView(lessonInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a dialog that is still showing so it does not outlive the window, and clears the
     * field so dismissLoadingDialog in late network callbacks does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Registers this activity as the global layout listener on the root layout, which drives
     * keyboard detection in onGlobalLayout, and as the click listener for the close and submit
     * buttons.
     */
    private void bindViews() {
        scrollContent = findViewById(R.id.scroll_content);
        evaluateBackground = findViewById(R.id.ll_evaluate_bg);
        globalLayout = findViewById(R.id.rl_global);
        globalLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);

        courseDetailLayout = findViewById(R.id.rl_course_detail);
        headImage = findViewById(R.id.iv_head_image);
        teacherNameView = findViewById(R.id.tv_teacher_name);
        subjectView = findViewById(R.id.tv_subject);
        schoolView = findViewById(R.id.tv_school_class);
        startTimeView = findViewById(R.id.tv_start_time);
        lengthView = findViewById(R.id.tv_length);
        knowledgeLayout = findViewById(R.id.ll_knowledge);
        knowledgeList = findViewById(R.id.rv_knowledge);
        knowledgeLayoutManager = new GridLayoutManager(this, 18);
        knowledgeList.setLayoutManager(knowledgeLayoutManager);
        // Nested scrolling is turned off for both lists so the outer NestedScrollView handles all
        // scrolling.
        knowledgeList.setNestedScrollingEnabled(false);
        evaluateList = findViewById(R.id.rv_evaluate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        evaluateList.setLayoutManager(linearLayoutManager);
        evaluateList.setNestedScrollingEnabled(false);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // One dialog is created here and reused by every submit method; touching outside it does
        // not cancel it.
        loadingDialog = new PromptDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Records the latest scroll offset so onGlobalLayout can scroll back to it after a layout
        // change, such as the keyboard opening or closing.
        scrollContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                scrollX = x;
                scrollY = y;
            }
        });

    }

    /**
     * Last scroll offsets, written by the scroll listener and read in onGlobalLayout.
     */
    private int scrollX, scrollY;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.btn_submit:
                onSubmitClick();
                break;

            default:
                break;
        }
    }

    /**
     * Nothing happens until at least one evaluation item exists.
     */
    private void onSubmitClick() {
        if (evaluates == null || evaluates.size() <= 0) {
            return;
        }
        // Taps within 1000 ms of the last accepted tap are ignored, and the timestamp updates only
        // for accepted taps. Example: taps at 0, 600 and 1100 ms submit at 0 and 1100.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSubmitTime < 1000) {
            // 连续单击
            return;
        }
        lastSubmitTime = currentTime;
        // Feedback-only mode enqueues the session close call and then the feedback ticket;
        // submitFeedback finishes the page directly when no real feedback was chosen.
        if (courseType == -1) {// 只反馈，不评分
            submitEvaluation();
            submitFeedback();
        } else if (courseType == 0 || courseType == 1) {// 0-指导，1-答疑
            // Guide and Q&A pages submit only once a score option is checked; getCoachScore
            // returns -1 otherwise, so the tap does nothing.
            if (getCoachScore() > 0) {
                submitEvaluation();
            }
        } else if (courseType == 2 || courseType == 3) {
            // Live pages post the score through submitCoachScore; getCoachScore is evaluated again
            // to get the argument.
            if (getCoachScore() > 0) {
                submitCoachScore(getCoachScore());
            }
        }
    }

    /**
     * 提交课程评价
     */
    private void submitEvaluation() {
        // The dialog is shown only for guide and Q&A pages; in feedback-only mode submitFeedback
        // shows its own when it has a message to send.
        if (courseType == 0 || courseType == 1) {
            loadingDialog.show();
            loadingDialog.setMessage("正在提交...");
        }
        // Starts from the login parameters in preferences and adds the session id and the length
        // in seconds.
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("length", "" + durationSeconds);

        // star is always 5. In feedback-only mode teacher_score is a fixed 10 and no evaluation
        // answers are sent; otherwise the checked score and the collected answers are added.
        params.put("star", "" + 5);
        if (courseType == -1) {
            params.put("teacher_score", "" + 10);
        } else {
            params.put("teacher_score", "" + getCoachScore());
            Map<String, String> evaluateValues = collectEvaluateValues();
            params.put("student_question", evaluateValues.get("student_question"));
            params.put("student_harvest", evaluateValues.get("student_harvest"));
            params.put("teacher_style", evaluateValues.get("teacher_style"));
            params.put("teacher_efficiency", evaluateValues.get("teacher_efficiency"));
            params.put("will_recommend", evaluateValues.get("will_recommend"));
        }
        // exception is 3 when the feedback item holds a real message, meaning non-empty and not
        // "无异常" (no abnormality), and 0 otherwise. When showFeedbackOnly calls this before
        // building its list, no feedback item exists yet, so 0 is sent.
        if (!TextUtils.isEmpty(getFeedbackText()) && !getFeedbackText().equals("无异常")) {
            params.put("exception", "" + 3);
        } else {
            params.put("exception", "" + 0);
        }

        ServiceCreator.createBaseService(ClassroomApi.class).finishConference(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // Only guide and Q&A pages act on a success; in feedback-only mode a success does
                // nothing here, and an error only shows a toast.
                if (courseType == 0 || courseType == 1) {
                    dismissLoadingDialog();
                }
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    MessageUtils.showToast(R.string.connect_error);
                    return;
                }
                // On success, a real feedback message is sent next through submitFeedback, which
                // finishes the page; without one the page finishes here.
                if (courseType == 0 || courseType == 1) {
                    MessageUtils.showToast("提交成功");
                    if (!TextUtils.isEmpty(getFeedbackText()) && !getFeedbackText().equals("无异常")) {
                        submitFeedback();
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (courseType == 0 || courseType == 1) {
                    dismissLoadingDialog();
                }
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    /**
     * The null check covers callbacks that arrive after onDestroy has cleared the field.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // Without a real message there is nothing to send, so the page just closes; this also
        // makes submitFeedback the exit path in feedback-only mode.
        if (TextUtils.isEmpty(getFeedbackText()) || getFeedbackText().equals("无异常")) {
            finish();
            return;
        }

        loadingDialog.show();
        loadingDialog.setMessage("正在提交...");
        // Session details go into a nested map, which GsonUtils serializes into the description
        // field of the ticket request.
        Map<String, Object> ticketAcceptMap = new HashMap<>();
        ticketAcceptMap.put("drawing_id", drawingId);
        ticketAcceptMap.put("type", "OneToOne");
        ticketAcceptMap.put("message", getFeedbackText());
        ticketAcceptMap.put("length", "" + durationSeconds);

        Map<String, String> tickerAddMap = AppPreferences.getInstance().getLoginParams();
        // The ticket carries the user id as creator_id and a platform string of the form
        // Android;system version;brand:model;app version name.
        tickerAddMap.put("module", "44");
        tickerAddMap.put("creator_id", AppPreferences.getInstance().getUserId());
        tickerAddMap.put("platform", "Android;" + DeviceUtils.getSystemVersion() + ";" + DeviceUtils.getBrand() + ":" + DeviceUtils.getModel()
                + ";" + AppInfoUtils.getVersionName(MyApplication.appContext));

        tickerAddMap.put("description", GsonUtils.toJson(ticketAcceptMap));

        ServiceCreator.createBaseService(ClassroomApi.class).sendFeedback(tickerAddMap).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // The dialog closes on every outcome, but the page finishes only when the server
                // returns code 0, so the student can retry after an error.
                dismissLoadingDialog();
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    MessageUtils.showToast(R.string.connect_error);
                    return;
                }

                MessageUtils.showToast("提交成功");

                finish();
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                dismissLoadingDialog();
                MessageUtils.showToast(R.string.connect_error);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard height is estimated as the root view height minus the bottom of the visible
        // window frame. Example: a 2000 px root with the visible frame ending at 1200 px gives 800
        // px. If that is above 200 dp converted to pixels, the keyboard counts as open and the
        // submit button is hidden; otherwise the button is shown.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int keyboardHeight = screenHeight - r.bottom;

        if (keyboardHeight > DensityUtils.dp2px(200.0F)) {
            // 显示键盘
            submitButton.setVisibility(View.GONE);
        } else {
            // 隐藏键盘
            submitButton.setVisibility(View.VISIBLE);
        }
        // Restores the offset saved by the scroll listener, because the button visibility change
        // and the keyboard resize can shift the content.
        try {
            scrollContent.smoothScrollTo(scrollX, scrollY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理答疑课程评价
     */
    private void setupCoachHistoryView(CoachHistoryInfo coachHistoryInfo) {
        // showFeedbackOnly rebuilds the page as a feedback form, so none of the header views below
        // are filled in that case.
        if (durationSeconds < 60) {// 不足60秒的课程，只显示反馈
            showFeedbackOnly();
            return;
        }
        titleView.setText(R.string.evaluate_title_unscore);

        headImage.setVisibility(View.VISIBLE);
        loadTeacherAvatar(coachHistoryInfo.getTeacher_sex());
        subjectView.setVisibility(View.VISIBLE);
        subjectView.setText(coachHistoryInfo.getSubject());
        teacherNameView.setText(coachHistoryInfo.getTeacher_name());

        schoolView.setVisibility(View.VISIBLE);
        schoolView.setText(coachHistoryInfo.getSchool_name());
        startTimeView.setVisibility(View.VISIBLE);
        // setTimeText hides the start time row when answer_time is empty.
        setTimeText(startTimeView, coachHistoryInfo.getAnswer_time(), "辅导开始时间：" + DateTimeUtils.formatTime(coachHistoryInfo.getAnswer_time()));

        lengthView.setVisibility(View.VISIBLE);
        // formatDuration is given milliseconds here, as it is in setupLessonView.
        lengthView.setText("本次辅导时长：" + DateTimeUtils.formatDuration(durationSeconds * 1000));

        // 知识点
        final List<String> names = getKnowledgeNames(coachHistoryInfo.getKnowledge_point());
        // The knowledge section stays hidden when no names resolve.
        if (names.size() > 0) {
            knowledgeLayout.setVisibility(View.VISIBLE);
            KnowledgeAdapter knowledgeAdapter = new KnowledgeAdapter(this, names);
            knowledgeList.setAdapter(knowledgeAdapter);
            // Each name takes its length plus one spans, capped at 9, out of 18 per row. Example:
            // a 3-character name takes 4 spans, and names of 8 or 12 characters both take 9, so at
            // most two long names share a row.
            knowledgeLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = names.get(position).length();
                    if (spanSize >= 9) {
                        return 9;
                    }
                    return spanSize + 1;
                }
            });
        }

        // Builds the guide/Q&A evaluation items and attaches the adapter.
        initEvaluateItems();
    }

    /**
     * 处理课程指导课程评价（无评星）
     */
    private void setupGuideTeacherView(GuideTeacherInfo teacherInfo, String startTime) {
        if (durationSeconds < 60) {// 不足60秒的课程，只显示反馈
            showFeedbackOnly();
            return;
        }
        // The teacher is checked only after the length test, so a short session still reaches the
        // feedback-only page without teacher data.
        if (teacherInfo == null) {
            MessageUtils.showToast("无法获取教师信息，请再次评价");
            finish();
            return;
        }
        // For a guide session only the avatar, the teacher name and the length are filled in.
        titleView.setText(R.string.evaluate_title);

        headImage.setVisibility(View.VISIBLE);
        loadTeacherAvatar(teacherInfo.getSex());
        teacherNameView.setText(teacherInfo.getReal_name());

        lengthView.setVisibility(View.VISIBLE);
        lengthView.setText("本次辅导时长：" + DateTimeUtils.formatDuration(durationSeconds * 1000));

        initEvaluateItems();
    }

    /**
     * 显示只有反馈
     */
    private void showFeedbackOnly() {
        // Switches the page into feedback-only mode. courseType becomes -1, which changes how
        // onSubmitClick, submitEvaluation and their callbacks behave from now on.
        courseDetailLayout.setVisibility(View.GONE);
        courseType = -1;
        titleView.setText(R.string.evaluate_feedback_title);
        evaluateBackground.setBackgroundColor(Color.WHITE);

        // The session close call goes out immediately, before the student makes any choice, with
        // teacher_score 10; getFeedbackText finds no feedback item yet, so exception is sent as 0.
        submitEvaluation();

        if (evaluates == null) {
            evaluates = new ArrayList<>();
        }
        evaluates.clear();

        // The only item on this page: a mandatory single-choice feedback item of type 5, with
        // options from the evaluate_feedback array.
        addEvaluateItem(5,
                1,
                true,
                R.string.evaluate_feedback_other_hint,
                new SpannableString(getResources().getString(R.string.evaluate_feedback)),
                R.array.evaluate_feedback);
        EvaluateAdapter evaluateAdapter = new EvaluateAdapter(this);
        evaluateAdapter.setEvaluates(evaluates);
        evaluateList.setAdapter(evaluateAdapter);
        // The submit button follows the checked state of the changed item, which is the only item
        // on this page.
        evaluateAdapter.setListener(new EvaluateAdapter.OnEvaluateChangeListener() {
            @Override
            public void onEvaluateChanged(Evaluate evaluate) {
                int position = evaluates.indexOf(evaluate);
                evaluate = evaluates.get(position);

                submitButton.setEnabled(evaluate.isChecked());
            }
        });
    }

    /**
     * 直播评价
     */
    private void setupLessonView(LessonInfo lessonInfo) {
        // Fills the live lesson header; the teacher line is shown only when the lesson carries a
        // teacher brief.
        titleView.setText(R.string.evaluate_title);
        teacherNameView.setText(lessonInfo.getName());
        if (lessonInfo.getTeacherbrief() != null) {
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(lessonInfo.getTeacherbrief().getReal_name() + " " + lessonInfo.getTeacherbrief().getSchool_name());
        }
        startTimeView.setVisibility(View.VISIBLE);
        setTimeText(startTimeView, lessonInfo.getStart_time(), "课程开始时间：" + DateTimeUtils.formatTime(lessonInfo.getStart_time()));

        // Length in milliseconds is end minus start when both times exist; otherwise getLength()
        // is treated as seconds. Example: a 45-minute gap gives 2,700,000 ms, and with no times
        // and a length of 1800 it is 1,800,000 ms. Zero or less keeps the row hidden.
        long length = 0;
        if (!TextUtils.isEmpty(lessonInfo.getEnd_time()) && !TextUtils.isEmpty(lessonInfo.getStart_time())) {
            length = DateTimeUtils.parseTime(lessonInfo.getEnd_time()) - DateTimeUtils.parseTime(lessonInfo.getStart_time());
        } else if (lessonInfo.getLength() > 0) {
            length = lessonInfo.getLength() * 1000;
        }
        if (length > 0) {
            lengthView.setVisibility(View.VISIBLE);
            lengthView.setText("本次课程时长：" + DateTimeUtils.formatDuration(length));
        }

        if (evaluates == null) {
            evaluates = new ArrayList<>();
        }
        evaluates.clear();

        // The current_mode_is_double preference chooses between a single score item and the
        // six-item live form.
        if (!AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            // 老师评分
            String coachScore1 = getResources().getString(R.string.evaluate_coach_current);
            String coachScore2 = getResources().getString(R.string.evaluate_coach_current_tips);
            SpannableString coachScoreEvaluate = new SpannableString(coachScore1 + "\n" + coachScore2);
            // Highlights the first character and the tips line. Example: a 5-character title and
            // 4-character tips make a 10-character text, and the second span runs from 10-1-4 = 5,
            // the newline, to the end.
            coachScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            coachScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), coachScoreEvaluate.length() - 1 - coachScore2.length(), coachScoreEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            addEvaluateItem(4, 1, true, R.string.evaluate, coachScoreEvaluate, R.array.evaluate_score);

            EvaluateAdapter evaluateAdapter = new EvaluateAdapter(this);
            evaluateAdapter.setEvaluates(evaluates);
            evaluateList.setAdapter(evaluateAdapter);
            // Submit depends only on the single score item being checked.
            evaluateAdapter.setListener(new EvaluateAdapter.OnEvaluateChangeListener() {
                @Override
                public void onEvaluateChanged(Evaluate evaluate) {
                    int position = evaluates.indexOf(evaluate);
                    evaluate = evaluates.get(position);

                    submitButton.setEnabled(evaluate.isChecked());
                }
            });
            // Returning here keeps the six-item form below from being appended.
            return;
        }
        SpannableString liveLevelEvaluate = new SpannableString(getResources().getString(R.string.evaluate_live_level));
        // Each title's last character gets the #F24747 colour, as in the guide form.
        liveLevelEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), liveLevelEvaluate.length() - 1, liveLevelEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(6, 1, true, R.string.evaluate_live_level, liveLevelEvaluate, R.array.evaluate_live_level);

        SpannableString solveEvaluate = new SpannableString(getResources().getString(R.string.evaluate_live_solve));
        solveEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), solveEvaluate.length() - 1, solveEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(7, 1, true, R.string.evaluate_live_solve, solveEvaluate, R.array.evaluate_solve);

        SpannableString styleEvaluate = new SpannableString(getResources().getString(R.string.evaluate_teacher_style));
        styleEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), styleEvaluate.length() - 1, styleEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Style and exit reason are multi-choice items (button type 2) whose free text is limited
        // to 200 characters instead of the default 500.
        addEvaluateItemWithLimit(8, 2, true, R.string.evaluate_live_style_other_hint, styleEvaluate, R.array.evaluate_style, 200);

        SpannableString situationEvaluate = new SpannableString(getResources().getString(R.string.evaluate_live_situation));
        situationEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), situationEvaluate.length() - 1, situationEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(13, 1, true, R.string.evaluate_live_situation, situationEvaluate, R.array.evaluate_live_situation);

        SpannableString exitEvaluate = new SpannableString(getResources().getString(R.string.evaluate_live_exit));
        exitEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), exitEvaluate.length() - 1, exitEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItemWithLimit(9, 2, true, R.string.evaluate_live_exit_other_hint, exitEvaluate, R.array.evaluate_live_exit, 200);

        String liveScore1 = getResources().getString(R.string.evaluate_live);
        String liveScore2 = getResources().getString(R.string.evaluate_coach_current_tips);
        SpannableString liveScoreEvaluate = new SpannableString(liveScore1 + "\n" + liveScore2);
        // This score title highlights its last character rather than its first, together with the
        // newline and tips line.
        liveScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), liveScore1.length() - 1, liveScore1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        liveScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), liveScoreEvaluate.length() - 1 - liveScore2.length(), liveScoreEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        addEvaluateItem(10, 1, true, R.string.evaluate_live, liveScoreEvaluate, R.array.evaluate_score);

        EvaluateAdapter evaluateAdapter = new EvaluateAdapter(this);
        evaluateAdapter.setSelectionAndSpan(0, 3);
        evaluateAdapter.setEvaluates(evaluates);
        evaluateList.setAdapter(evaluateAdapter);
        evaluateAdapter.setListener(new EvaluateAdapter.OnEvaluateChangeListener() {
            @Override
            public void onEvaluateChanged(Evaluate evaluate) {
                // Counts the mandatory items that have at least one checked option and enables
                // submit only when that count reaches the number of mandatory items. Example: with
                // all six items mandatory and five answered, the button stays disabled.
                int checkedCount = 0;
                int mustFillCount = 0;
                for (Evaluate evaluate1 : evaluates) {
                    if (evaluate1.isMustFill()) {
                        mustFillCount++;
                        for (EvaluateContent evaluateContent : evaluate1.getLstEvaluateContent()) {
                            if (evaluateContent.isChecked()) {
                                checkedCount++;
                                break;
                            }
                        }
                    }
                }
                submitButton.setEnabled(checkedCount >= mustFillCount);
            }
        });
    }

    /**
     * Adds an item with the default 500-character limit on free text.
     */
    private void addEvaluateItem(int type, int buttonType, boolean mustFill, int hintRes, SpannableString titleEvaluate, int contentRes) {
        addEvaluateItemWithLimit(type, buttonType, mustFill, hintRes, titleEvaluate, contentRes, 500);
    }

    /**
     * Builds one Evaluate item. type decides how its answer is read back in collectEvaluateValues,
     * getCoachScore and getFeedbackText. buildEvaluateValue reads buttonType 1 as a single choice
     * and any other value as multi-choice. Each entry of the contentRes string array becomes one
     * option.
     */
    private void addEvaluateItemWithLimit(int type, int buttonType, boolean mustFill, int hintRes, SpannableString titleEvaluate, int contentRes, int maxLength) {
        Evaluate evaluate = new Evaluate(type, buttonType, mustFill);
        evaluate.setHintRes(hintRes);
        evaluate.setTitleEvaluate(titleEvaluate);
        List<EvaluateContent> evaluateContents = new ArrayList<>();
        for (String string : getResources().getStringArray(contentRes)) {
            EvaluateContent evaluateContent = new EvaluateContent();
            evaluateContent.setContent(string);
            evaluateContents.add(evaluateContent);
        }
        evaluate.setLstEvaluateContent(evaluateContents);
        evaluate.setMaxLength(maxLength);
        // Appends to the shared list, so callers clear the list first when rebuilding a form.
        evaluates.add(evaluate);
    }

    /**
     * 初始化评价项
     */

    private void initEvaluateItems() {
        // Rebuilds the guide/Q&A form with five mandatory items (solve, harvest, style, efficiency
        // and the type 4 score), followed by the optional recommendation and feedback items.
        if (evaluates == null) {
            evaluates = new ArrayList<>();
        }
        evaluates.clear();

        SpannableString solveEvaluate = new SpannableString(getResources().getString(R.string.evaluate_solve));
        solveEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), solveEvaluate.length() - 1, solveEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(1,
                1,
                true,
                R.string.evaluate_solve,
                solveEvaluate,
                R.array.evaluate_solve);

        SpannableString harvestEvaluate = new SpannableString(getResources().getString(R.string.evaluate_harvest));
        harvestEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), harvestEvaluate.length() - 1, harvestEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Harvest and style use button type 2, so several options can be combined into one answer
        // separated by ';'.
        addEvaluateItem(2,
                2,
                true,
                R.string.evaluate_harvest_other_hint,
                harvestEvaluate,
                R.array.evaluate_harvest);

        SpannableString styleEvaluate = new SpannableString(getResources().getString(R.string.evaluate_teacher_style));
        styleEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), styleEvaluate.length() - 1, styleEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(3,
                2,
                true,
                R.string.evaluate_teacher_style_other_hint,
                styleEvaluate,
                R.array.evaluate_style);

        SpannableString efficiencyEvaluate = new SpannableString(getResources().getString(R.string.evaluate_teacher_efficiency));
        efficiencyEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), efficiencyEvaluate.length() - 1, efficiencyEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(11,
                1,
                true,
                R.string.evaluate_teacher_efficiency,
                efficiencyEvaluate,
                R.array.evaluate_teacher_efficiency);

        String coachScore1 = getResources().getString(R.string.evaluate_coach_current2);
        String coachScore2 = getResources().getString(R.string.evaluate_coach_current_tips);
        SpannableString coachScoreEvaluate = new SpannableString(coachScore1 + "\n" + coachScore2);
        // Highlights the last character of the title line together with the newline and tips line.
        coachScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), coachScore1.length() - 1, coachScore1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        coachScoreEvaluate.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), coachScoreEvaluate.length() - 1 - coachScore2.length(), coachScoreEvaluate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        addEvaluateItem(4,
                1,
                true,
                R.string.evaluate_coach_current2,
                coachScoreEvaluate,
                R.array.evaluate_score);

        // Recommendation and feedback are optional, so they do not count toward enabling submit.
        addEvaluateItem(12,
                1,
                false,
                R.string.evaluate_teacher_recommend,
                new SpannableString(getResources().getString(R.string.evaluate_teacher_recommend)),
                R.array.evaluate_teacher_recommend);

        addEvaluateItem(5,
                1,
                false,
                R.string.evaluate_feedback_other_hint,
                new SpannableString(getResources().getString(R.string.evaluate_feedback2)),
                R.array.evaluate_feedback);

        EvaluateAdapter evaluateAdapter = new EvaluateAdapter(this);
        evaluateAdapter.setEvaluates(evaluates);
        evaluateList.setAdapter(evaluateAdapter);
        evaluateAdapter.setListener(new EvaluateAdapter.OnEvaluateChangeListener() {
            @Override
            public void onEvaluateChanged(Evaluate evaluate) {
                // Same rule as the live form. Example: with five mandatory items, answering four
                // leaves the button disabled, and the optional items never affect it.
                int checkedCount = 0;
                int mustFillCount = 0;
                for (Evaluate evaluate1 : evaluates) {
                    if (evaluate1.isMustFill()) {
                        mustFillCount++;
                        for (EvaluateContent evaluateContent : evaluate1.getLstEvaluateContent()) {
                            if (evaluateContent.isChecked()) {
                                checkedCount++;
                                break;
                            }
                        }
                    }
                }
                submitButton.setEnabled(checkedCount >= mustFillCount);
            }
        });
    }

    /**
     * 获取知识点名称字符串集
     *
     * @param jsonString 以逗号分隔的知识点代码
     * @return 知识点名称字符串集
     */
    public List<String> getKnowledgeNames(String jsonString) {
        // A null input gives an empty list.
        List<String> names = new ArrayList<>();
        if (jsonString == null) {
            return names;
        }
        // An empty string is skipped by the length check, because splitting it yields one empty
        // code. A code whose lookup throws is skipped, so the result can be shorter than the code
        // list; order follows the input.
        String[] codes = jsonString.split(",");
        if (jsonString.length() > 0) {
            for (String code : codes) {
                try {
                    names.add(KnowledgeDBManager.getManager().getNameByCode(code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return names;
    }

    /**
     * 取得页面选择的评价
     */
    private Map<String, String> collectEvaluateValues() {
        // Maps item types to request keys. Types 1 and 7 both fill student_question and types 3
        // and 8 both fill teacher_style, but each form contains only one type of each pair. Types
        // 4, 5 and 10 are not collected here, since getCoachScore and getFeedbackText read the
        // score and the feedback.
        Map<String, String> maps = new HashMap<>();

        for (Evaluate evaluate : evaluates) {
            switch (evaluate.getType()) {
                case 1:
                    maps.put("student_question", buildEvaluateValue(evaluate));
                    break;
                case 2:
                    maps.put("student_harvest", buildEvaluateValue(evaluate));
                    break;
                case 3:
                    maps.put("teacher_style", buildEvaluateValue(evaluate));
                    break;
                case 6:
                    maps.put("diffculty", buildEvaluateValue(evaluate));
                    break;
                case 7:
                    maps.put("student_question", buildEvaluateValue(evaluate));
                    break;
                case 8:
                    maps.put("teacher_style", buildEvaluateValue(evaluate));
                    break;
                case 9:
                    maps.put("exit_reason", buildEvaluateValue(evaluate));
                    break;
                case 11:
                    maps.put("teacher_efficiency", buildEvaluateValue(evaluate));
                    break;
                case 12:
                    maps.put("will_recommend", buildEvaluateValue(evaluate));
                    break;
                case 13:
                    maps.put("teacher_conference_situation", buildEvaluateValue(evaluate));
                    break;
            }
        }

        return maps;
    }

    private String buildEvaluateValue(Evaluate evaluate) {
        // A single choice returns the text of the first checked option, or an empty string when
        // none is checked.
        if (evaluate.getButtonType() == 1) {
            for (EvaluateContent evaluateContent : evaluate.getLstEvaluateContent()) {
                if (evaluateContent.isChecked()) {
                    return evaluateContent.getContent();
                }
            }
            return "";
        } else {
            // Multi-choice joins the checked options, each followed by ';'. The option "其他"
            // (other) is replaced by 其他:free text and dropped when that text is empty or the
            // literal "null". Example: A and 其他 checked with the text xyz gives A;其他:xyz;.
            StringBuilder content = new StringBuilder();
            for (EvaluateContent evaluateContent : evaluate.getLstEvaluateContent()) {
                if (evaluateContent.isChecked()) {
                    if (evaluateContent.getContent().equals("其他")) {
                        if (!TextUtils.isEmpty(evaluate.getOther()) && !evaluate.getOther().equals("null")) {
                            content.append("其他" + ":" + evaluate.getOther() + ";");
                        }
                    } else {
                        if (!TextUtils.isEmpty(evaluateContent.getContent()) && !evaluateContent.getContent().equals("null")) {
                            content.append(evaluateContent.getContent() + ";");
                        }
                    }
                }
            }
            return content.toString();
        }
    }

    /**
     * 获取答疑的分数
     */
    private int getCoachScore() {
        // Takes the first checked option of a score item (type 4 or 10) and parses the integer
        // between the first '(' and the next apostrophe. Example: the text Good(8') gives 8')
        // after the first split and 8 after the second. With no checked option it returns -1; text
        // without that shape throws, and the catch also returns -1.
        try {
            for (Evaluate evaluate : evaluates) {
                if (evaluate.getType() == 4 || evaluate.getType() == 10) {
                    for (EvaluateContent evaluateContent : evaluate.getLstEvaluateContent()) {
                        if (evaluateContent.isChecked()) {
                            return Integer.parseInt(evaluateContent.getContent().split("\\(")[1].split("\\'")[0]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * 获取反馈内容
     */
    private String getFeedbackText() {
        // Returns the text of the first checked option of the feedback item (type 5), or the typed
        // text when that option is "其他", which can be null or empty. Callers test
        // TextUtils.isEmpty before comparing with "无异常", so null counts as no feedback.
        try {
            for (Evaluate evaluate : evaluates) {
                if (evaluate.getType() == 5) {
                    for (EvaluateContent evaluateContent : evaluate.getLstEvaluateContent()) {
                        if (evaluateContent.isChecked()) {
                            if (evaluateContent.getContent().equals("其他")) {
                                return evaluate.getOther();
                            } else {
                                return evaluateContent.getContent();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * 启动答疑老师评价
     *
     * @param coachHistoryInfo
     */
    public static void startCoachHistory(Context context, CoachHistoryInfo coachHistoryInfo) {
        // Returns without launching anything when the record or its drawing id is missing.
        if (coachHistoryInfo == null || TextUtils.isEmpty(coachHistoryInfo.getDrawing_id())) {
            return;
        }
        // Same length rule as the Q&A branch of onCreate, so the screen opened here takes the
        // feedback-only path; 60 seconds or more opens EvaluateWebActivity instead.
        int durationSeconds = (int) ((DateTimeUtils.parseTime(coachHistoryInfo.getEnd_time()) - DateTimeUtils.parseTime(coachHistoryInfo.getAnswer_time())) / 1000);
        if (durationSeconds < AppPreferences.getInstance().getInt(coachHistoryInfo.getDrawing_id())) {
            durationSeconds = AppPreferences.getInstance().getInt(coachHistoryInfo.getDrawing_id());
        }
        if (durationSeconds < 60) {
            Intent detailIntent = new Intent(context, Evaluate2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course_not_score", coachHistoryInfo);
            bundle.putInt("course_type", 1);
            detailIntent.putExtras(bundle);
            context.startActivity(detailIntent);
        } else {
            EvaluateWebActivity.startCoachHistory(context, coachHistoryInfo);
        }
    }

    /**
     * 启动直播课程评价
     *
     * @param lessonInfo
     */
    public static void startLessonEvaluate(Context context, LessonInfo lessonInfo) {
        // Live lessons are evaluated through EvaluateWebActivity; this method does not open this
        // screen.
        EvaluateWebActivity.startLessonEvaluate(context, lessonInfo);
    }

    /**
     * 启动单次课程评价
     *
     * @param drawingId        课程id
     * @param guideTeacherInfo 老师信息
     */
    public static void start(Context context, String drawingId, GuideTeacherInfo guideTeacherInfo, String courseTime) {
        // Uses only the stored seconds for the drawing id. Under 60 opens this screen as a guide
        // session, which then shows the feedback-only page; otherwise the web evaluation opens.
        if (AppPreferences.getInstance().getInt(drawingId) < 60) {
            Intent intent = new Intent(context, Evaluate2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("drawing_id", drawingId);
            bundle.putSerializable("teacher_info", guideTeacherInfo);
            bundle.putString("start_time", courseTime);
            bundle.putInt("course_type", 0);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            EvaluateWebActivity.startGuideEvaluate(context, drawingId, guideTeacherInfo);
        }
    }

    /**
     * 加载老师头像
     *
     * @param sex 老师性别
     */
    private void loadTeacherAvatar(String sex) {
        String avatar = null;
        // The woman placeholder is used only for "女" (female); any other value, null included,
        // gives the man placeholder.
        int place = "女".equals(sex) ? R.mipmap.icon_head_portrait_woman : R.mipmap.icon_head_portrait_man;
        avatar = UrlUtils.getImageUrl(avatar);

        // ImageLoader loads into headImage, showing the chosen placeholder.
        ImageLoader.getInstance().loadImage(this, avatar, place, headImage);
    }

    /**
     * 设置开始时间
     */
    private void setTimeText(TextView textView, String time, String text) {
        // An empty or null time hides the row, so no bare label is left behind.
        if (TextUtils.isEmpty(time)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /////////////////////////////////////////打分业务/////////////////////////////////////////////////
    /**
     * 提交直播课程评分
     *
     * @param score 分数
     */
    public void submitCoachScore(int score) {
        // A score of zero or less shows a prompt and sends nothing.
        if (score <= 0) {
            MessageUtils.showToast(R.string.please_evaluate_coach);
            return;
        }

        if (courseType == 2 || courseType == 3) {
            loadingDialog.show();
            loadingDialog.setMessage("正在提交...");
        }
        // The live end call from submitLiveScore goes out first and its result is not used;
        // whether the page closes depends only on scoreLesson below.
        submitLiveScore(score);

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", "" + lessonId);
        params.put("score", "" + score);
        params.put("star", "" + 5);
        // In double mode the five answers from the live form are added; otherwise only the score
        // and star are sent.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double")) {
            Map<String, String> evaluateValues = collectEvaluateValues();
            params.put("diffculty", evaluateValues.get("diffculty"));
            params.put("student_question", evaluateValues.get("student_question"));
            params.put("teacher_style", evaluateValues.get("teacher_style"));
            params.put("exit_reason", evaluateValues.get("exit_reason"));
            params.put("teacher_conference_situation", evaluateValues.get("teacher_conference_situation"));
        }
        ServiceCreator.createBaseService(ClassroomApi.class).scoreLesson(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // Any server response closes the page whatever its code; only a transport failure
                // keeps the page open, with an error toast.
                if (courseType == 2 || courseType == 3) {
                    dismissLoadingDialog();
                }
                finish();
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                if (courseType == 2 || courseType == 3) {
                    dismissLoadingDialog();
                }
                MessageUtils.showToast(R.string.connect_error);
            }
        });

    }

    /**
     * 提交直播评价
     *
     * @param score 评分
     */
    private void submitLiveScore(int score) {
        // A plain map without the login parameters, sent through the bearer service.
        // score_by_student is always "5", and duration is the value read from preferences in
        // onCreate.
        Map<String, String> params = new HashMap<>();
        params.put("live_lesson_id", "" + liveLessonId);
        params.put("student_id", "" + AppPreferences.getInstance().getUserId());
        params.put("score_by_student", "5");

        params.put("score", "" + score);
        params.put("duration", duration + "");
        if (AppPreferences.getInstance().useNewScoreApi()) {
            // The response callbacks are empty, so neither success nor failure of this call
            // changes the page.
            ServiceCreator.createBearerService(LessonApi.class).endLessonByStudent(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else {
            ServiceCreator.createBearerService(LessonApi.class).endLessonByStudent(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }
}
