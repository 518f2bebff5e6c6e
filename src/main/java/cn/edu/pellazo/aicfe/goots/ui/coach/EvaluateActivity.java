/*
 * Shows an evaluation screen after a tutoring session and sends the user's rating to the server
 * through Retrofit calls. onCreate reads a course_type extra and one of three intent payloads,
 * then fills the detail views through the matching show method. Along the way it stores the
 * session length, ids and type in fields that the submit methods read later. When a type 0 or 1
 * session lasted under 60 seconds, the show methods switch to a feedback form, set courseType to
 * -1 and report an exception score at once. The submit button routes by courseType to
 * submitEvaluation, submitCoachScore or submitFeedback, and an accepted user submission closes the
 * screen through onBackPressed. A global layout listener hides the submit button while the visible
 * window is much shorter than the root view.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.adapter.KnowledgeAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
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
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;
import cn.edu.pellazo.aicfe.goots.view.MyRadioGroup;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click, radio-group and global-layout listeners itself, so initViews registers
 * this one instance on the close and submit buttons, on both radio groups and on the root layout's
 * view tree.
 */
public class EvaluateActivity extends BaseSwipeBackActivity
        implements View.OnClickListener, MyRadioGroup.OnCheckedChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Selects the submit path: 0 and 1 go to submitEvaluation, 2 and 3 to submitCoachScore, and -1
     * to submitFeedback. It starts at 0, is overwritten from the intent in onCreate, and is set to
     * -1 by the show methods when a session is under 60 seconds.
     */
    private int courseType = 0;
    /**
     * Numeric lesson id from LessonInfo.getId, sent as lesson_id by submitCoachScore.
     */
    private int lessonIdNum;
    /**
     * String lesson id from LessonInfo. It keys the stored duration and is sent by
     * submitStudentScore, where a null value is concatenated as the text "null".
     */
    private String liveLessonId;
    private PromptDialog waitingDialog;
    /**
     * Session length in seconds for types 0 and 1. Values below 60 switch the screen to feedback
     * mode, and the value is sent as length with the evaluation and inside the feedback
     * description.
     */
    private int lessonLength = 0;
    /**
     * Duration read from preferences for types 2 and 3 and sent only by submitStudentScore.
     */
    private long lessonDuration;
    /**
     * Grid with 18 spans; showHistoryInfo gives it a span size lookup once knowledge points exist.
     */
    private GridLayoutManager layoutManager;

    private ImageView closeButton, headImageView;
    private TextView titleView, exceptionTitleView, teacherNameView, subjectView, schoolClassView, startTimeView, lengthView;
    private EditText detailEditText;
    private RecyclerView knowledgeRecyclerView;
    private LinearLayout knowledgeLayout, evaluateLayout, feedbackLayout;
    private RelativeLayout courseDetailLayout, rootLayout;
    private TextView evaluateTextView;
    private MyRadioGroup evaluateRadioGroup, feedbackRadioGroup;
    private Button submitButton;
    /**
     * Sent as drawing_id by submitEvaluation and submitFeedback; assigned only for types 0 and 1.
     */
    private String drawingId;
    /**
     * Time of the last accepted submit click in milliseconds; starting at 0 lets the first click
     * through.
     */
    private long lastSubmitTime = 0;
    /**
     * Called from the network callbacks so the progress dialog closes on success, on a server
     * error and on failure alike.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Maps the checked evaluation button to the score sent to the server. With nothing checked it
     * returns -1, which submitEvaluation and submitCoachScore reject with a toast because they
     * refuse any score of 0 or less. The buttons map to 9, 8, 6, 7, 10, 11 and 12, so
     * rb_discontent1 scores lower than rb_discontent2.
     */
    private int getEvaluateScore() {
        int score;
        switch (evaluateRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_satisfy:
                score = 9;
                break;
            case R.id.rb_ok:
                score = 8;
                break;
            case R.id.rb_discontent1:
                score = 6;
                break;
            case R.id.rb_discontent2:
                score = 7;
                break;
            case R.id.rb_exception1:
                score = 10;
                break;
            case R.id.rb_exception2:
                score = 11;
                break;
            case R.id.rb_exception3:
                score = 12;
                break;
            default:
                score = -1;
                break;
        }

        return score;
    }

    /**
     * Builds the feedback message. The three preset options send their own button label. The other
     * option sends the typed text only when it has non-blank content. The no-feedback option, or
     * no choice at all, yields an empty string.
     */
    private String getFeedbackText() {
        String text = "";
        switch (feedbackRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_feedback_net:
            case R.id.rb_feedback_device:
            case R.id.rb_feedback_voice:
                text = ((RadioButton) findViewById(feedbackRadioGroup.getCheckedRadioButtonId())).getText().toString();
                break;
            case R.id.rb_feedback_other:
                // Trimming is used only for the check: text made only of spaces sends an empty
                // message, while real text is sent with its surrounding spaces kept.
                if (detailEditText.getText().toString().trim().length() > 0) {
                    text = detailEditText.getText().toString();
                }
                break;
            case R.id.rb_feedback_no:
            default:
                break;
        }

        return text;
    }

    /**
     * Fills the detail views for a type 1 record. It switches to feedback mode instead when
     * lessonLength, set by onCreate before this call, is below 60 seconds.
     */
    private void showHistoryInfo(CoachHistoryInfo info) {
        if (lessonLength < 60) {
            courseDetailLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);

            // Set before submitEvaluation so that call skips the waiting dialog, which shows only
            // for types 0 and 1, and so a later submit click routes to submitFeedback.
            courseType = -1;
            titleView.setVisibility(View.GONE);
            exceptionTitleView.setVisibility(View.VISIBLE);
            // Reports score 12 with isLessonException true. No exception parameter is sent, and a
            // successful response neither shows a toast nor closes the screen, so the user stays
            // on the feedback form.
            submitEvaluation(12, true);
        } else {
            headImageView.setVisibility(View.VISIBLE);
            loadTeacherAvatar(info.getTeacher_sex());
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setText(info.getSubject());
            teacherNameView.setText(info.getTeacher_name());
            schoolClassView.setVisibility(View.VISIBLE);
            schoolClassView.setText(info.getSchool_name());
            startTimeView.setVisibility(View.VISIBLE);
            setTimeText(startTimeView, info.getAnswer_time(), "辅导开始时间：" + DateTimeUtils.formatDateTime(info.getAnswer_time()));
            lengthView.setVisibility(View.VISIBLE);
            // formatHms receives milliseconds, so a 125-second session is passed as 125000.
            lengthView.setText("本次辅导时长：" + DateTimeUtils.formatHms(lessonLength * 1000));
            // The knowledge_point value must be non-null because parseKnowledgePoints splits it
            // before checking its length.
            final List<String> knowledgePoints = parseKnowledgePoints(info.getKnowledge_point());
            if (knowledgePoints.size() > 0) {
                knowledgeLayout.setVisibility(View.VISIBLE);
                KnowledgeAdapter adapter = new KnowledgeAdapter(this, knowledgePoints);
                knowledgeRecyclerView.setAdapter(adapter);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int length = knowledgePoints.get(position).length();
                        // Each chip takes one span per character plus one, capped at 9 of the 18
                        // spans. A 4-character point takes 5 spans, while any point of 8 or more
                        // characters takes 9, so two of those fill a row.
                        return length < 9 ? length + 1 : 9;
                    }
                });
            }
        }
    }

    /**
     * Applies the same short-session rule as showHistoryInfo for type 0; on the normal path it
     * shows only the avatar, name and length.
     */
    private void showGuideTeacherInfo(GuideTeacherInfo info, String startTime) {
        if (lessonLength < 60) {
            courseDetailLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);

            courseType = -1;
            titleView.setVisibility(View.GONE);
            exceptionTitleView.setVisibility(View.VISIBLE);
            submitEvaluation(12, true);
        } else {
            headImageView.setVisibility(View.VISIBLE);
            loadTeacherAvatar(info.getSex());
            teacherNameView.setText(info.getReal_name());
            lengthView.setVisibility(View.VISIBLE);
            lengthView.setText("本次辅导时长：" + DateTimeUtils.formatHms(lessonLength * 1000));
        }
    }

    /**
     * For types 2 and 3 there is no short-session check, so this path never switches to feedback
     * mode. The length row appears only when the lesson's own length is positive.
     */
    private void showLessonInfo(LessonInfo info) {
        teacherNameView.setText(info.getName());
        if (info.getTeacherbrief() != null) {
            schoolClassView.setVisibility(View.VISIBLE);
            // The brief line is set only when teacher details are present; otherwise
            // schoolClassView keeps the visibility it has from the layout.
            schoolClassView.setText(info.getTeacherbrief().getReal_name() + " " + info.getTeacherbrief().getSchool_name());
        }
        startTimeView.setVisibility(View.VISIBLE);
        setTimeText(startTimeView, info.getStart_time(), "辅导开始时间：" + DateTimeUtils.formatDateTime(info.getStart_time()));
        if (info.getLength() > 0) {
            lengthView.setVisibility(View.VISIBLE);
            lengthView.setText("本次辅导时长：" + DateTimeUtils.formatHms(info.getLength() * 1000));
        }
    }

    /**
     * Must run before any show or submit method, since they all use the views and the waiting
     * dialog assigned here; onCreate calls it before reading the intent.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl_global);
        // Registers onGlobalLayout, which toggles the submit button as the window's visible area
        // changes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        exceptionTitleView = findViewById(R.id.tv_title_exception);
        courseDetailLayout = findViewById(R.id.rl_course_detail);
        headImageView = findViewById(R.id.iv_head_image);
        teacherNameView = findViewById(R.id.tv_teacher_name);
        subjectView = findViewById(R.id.tv_subject);
        schoolClassView = findViewById(R.id.tv_school_class);
        startTimeView = findViewById(R.id.tv_start_time);
        lengthView = findViewById(R.id.tv_length);
        knowledgeLayout = findViewById(R.id.ll_knowledge);
        knowledgeRecyclerView = findViewById(R.id.rv_knowledge);
        layoutManager = new GridLayoutManager(this, 18);
        knowledgeRecyclerView.setLayoutManager(layoutManager);
        knowledgeRecyclerView.setNestedScrollingEnabled(false);
        evaluateLayout = findViewById(R.id.ll_evaluate);
        evaluateTextView = findViewById(R.id.tv_evaluate);
        evaluateRadioGroup = findViewById(R.id.rg_evaluate);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        SpannableString spannableString = new SpannableString(evaluateTextView.getText().toString());
        // Colors only the first character of the label red. The label text must be non-empty,
        // because setSpan with an end of 1 throws on an empty string.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F24747")), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        evaluateTextView.setText(spannableString);
        evaluateRadioGroup.setOnCheckedChangeListener(this);

        feedbackLayout = findViewById(R.id.ll_feedback);
        feedbackRadioGroup = findViewById(R.id.rg_feedback);
        detailEditText = findViewById(R.id.edt_detail);
        feedbackRadioGroup.setOnCheckedChangeListener(this);

        waitingDialog = new PromptDialog(this);
        // Touches outside the dialog do not close it, so it stays up until a callback dismisses
        // it.
        waitingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The sex value only selects which bundled head drawable id is passed to ImageLoader; the URL
     * handed over is built by UrlUtils.toFullUrl from null.
     */
    private void loadTeacherAvatar(String sex) {
        int defaultHeadId;
        if ("女".equals(sex)) {
            defaultHeadId = R.mipmap.icon_head_portrait_woman;
        } else {
            defaultHeadId = R.mipmap.icon_head_portrait_man;
        }

        ImageLoader.getInstance().display(this, UrlUtils.toFullUrl(null), defaultHeadId, headImageView);
    }

    /**
     * Hides the row when startTime is null or empty, so a missing time never shows a label built
     * around an empty date.
     */
    private void setTimeText(TextView textView, String startTime, String text) {
        if (TextUtils.isEmpty(startTime)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Sends the student-side end-of-lesson record for types 2 and 3 with a fixed score_by_student
     * of 5. Its callbacks are empty, so the result never affects the screen. It runs alongside
     * scoreLesson with no order between the two requests.
     */
    private void submitStudentScore(int score) {
        Map<String, String> studentParams = new HashMap<>();
        studentParams.put("live_lesson_id", liveLessonId + "");
        studentParams.put("student_id", AppPreferences.getInstance().getUserId() + "");
        studentParams.put("score_by_student", "5");
        studentParams.put("score", score + "");
        studentParams.put("duration", lessonDuration + "");
        ServiceCreator.createBearerService(LessonApi.class)
                .endLessonByStudent(studentParams)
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
     * Accepts at most one submit per second: a click at 0 ms is handled, one at 600 ms is dropped,
     * and one at 1000 ms passes. The timestamp is updated even when the chosen submit then rejects
     * a missing score.
     */
    private void onSubmitClicked() {
        long now = System.currentTimeMillis();
        if ((now - lastSubmitTime) >= 1000) {
            lastSubmitTime = now;
            // courseType -1 comes only from the short-session branches of the show methods.
            switch (courseType) {
                case 0:
                case 1:
                    submitEvaluation(getEvaluateScore(), false);
                    break;
                case 2:
                case 3:
                    submitCoachScore(getEvaluateScore());
                    break;
                case -1:
                    submitFeedback();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishes the conference through finishConference for types 0, 1 and -1. A score of 0 or less
     * means no option was picked, so it stops with a toast before any request is made.
     */
    private void submitEvaluation(int score, boolean isLessonException) {
        if (score <= 0) {
            MessageUtils.showToast(R.string.please_evaluate_coach);
            return;
        }
        // The dialog is skipped in feedback mode, where submitFeedback shows and dismisses its
        // own.
        if (courseType == 0 || courseType == 1) {
            waitingDialog.show();
            waitingDialog.setMessage("正在提交...");
        }

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("teacher_score", score + "");
        params.put("length", lessonLength + "");
        params.put("star", "5");
        // The exception parameter is omitted for the automatic short-session report. In feedback
        // mode with a real problem chosen it is 3; that is the path submitFeedback takes after a
        // successful upload, with score 10. In every other case it is 0, including the no-feedback
        // choice sent with score 12.
        if (!isLessonException) {
            if (courseType == -1 && feedbackRadioGroup.getCheckedRadioButtonId() != R.id.rb_feedback_no) {
                params.put("exception", "3");
            } else {
                params.put("exception", "0");
            }
        }
        ServiceCreator.createBaseService(ClassroomApi.class)
                .finishConference(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        // Only types 0 and 1 showed the dialog, so only they dismiss it here.
                        if (courseType == 0 || courseType == 1) {
                            dismissWaitingDialog();
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResult result = response.body();
                            if (result.getCode() == 0) {
                                // The automatic exception report ends silently; user-triggered
                                // submissions confirm with a toast and close the screen.
                                if (!isLessonException) {
                                    MessageUtils.showToast("提交成功");
                                    EvaluateActivity.this.onBackPressed();
                                }
                            } else {
                                MessageUtils.showToast(result.getError_msg());
                            }
                        } else {
                            MessageUtils.showToast(R.string.connect_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (courseType == 0 || courseType == 1) {
                            dismissWaitingDialog();
                        }
                        MessageUtils.showToast(R.string.connect_error);
                    }
                });
    }

    /**
     * Handles submit in feedback mode. Choosing no feedback skips the upload and finishes with
     * score 12 and exception 0. Otherwise it uploads the feedback and, only when the server
     * returns code 0, finishes with score 10 and exception 3.
     */
    private void submitFeedback() {
        if (feedbackRadioGroup.getCheckedRadioButtonId() == R.id.rb_feedback_no) {
            submitEvaluation(12, false);
            return;
        }

        waitingDialog.show();
        waitingDialog.setMessage("正在提交...");

        // These fields are sent as one JSON string in the description parameter, not as separate
        // form fields.
        Map<String, String> innerParams = new HashMap<>();
        innerParams.put("drawing_id", drawingId);
        innerParams.put("type", "OneToOne");
        innerParams.put("message", getFeedbackText());
        innerParams.put("length", lessonLength + "");

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("module", 44 + "");
        params.put("creator_id", AppPreferences.getInstance().getUserId());
        // Platform is a semicolon-joined string of the OS name, device model, OS version and app
        // version name.
        params.put("platform", "Android;" + DeviceUtils.getDeviceModel() + ";"
                + DeviceUtils.getOsVersion() + ";" + AppInfoUtils.getVersionName(MyApplication.appContext));
        params.put("description", GsonUtils.toJson(innerParams));
        // Logs the full request map at error level before sending it.
        LogUtils.error("uploadFeedbacks", "uploadFeedbacks: " + GsonUtils.toJson(params));
        ServiceCreator.createBaseService(ClassroomApi.class)
                .sendFeedback(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        dismissWaitingDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResult result = response.body();
                            if (result.getCode() == 0) {
                                // The conference finish is chained only after the feedback is
                                // accepted. A rejected or failed upload leaves the session
                                // unfinished and the user on the form.
                                submitEvaluation(10, false);
                            } else {
                                MessageUtils.showToast(result.getError_msg());
                            }
                        } else {
                            MessageUtils.showToast(R.string.connect_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        // A failure closes the dialog without a toast, unlike the other submit
                        // paths.
                        dismissWaitingDialog();
                    }
                });
    }

    /**
     * Any choice in either group enables submit. In the feedback group only the other option
     * reveals the text box, which is hidden again when a different option is chosen.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_evaluate:
                submitButton.setEnabled(true);
                break;
            case R.id.rg_feedback:
                if (checkedId == R.id.rb_feedback_other) {
                    detailEditText.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(true);
                    detailEditText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a comma-separated string of codes into display names through KnowledgeDBManager. An
     * empty string yields an empty list, even though split returns one empty element. A code whose
     * lookup throws is skipped, so the list can be shorter than the number of codes. A null
     * argument throws at split.
     */
    public List<String> parseKnowledgePoints(String texts) {
        // 解析ID字串
        String[] knowledgePointsId = texts.split(",");
        // 知识点列表初始化
        List<String> knowledgePoints = new ArrayList<>();

        if (texts.length() > 0) {
            for (String name : knowledgePointsId) {
                try {
                    // 找到对应的文本
                    String text = KnowledgeDBManager.getManager().getNameByCode(name);
                    knowledgePoints.add(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return knowledgePoints;
    }
    /**
     * Scores a type 2 or 3 lesson. It rejects a missing choice, starts submitStudentScore, then
     * sends scoreLesson, whose response alone decides whether the screen closes.
     */
    public void submitCoachScore(int score) {
        if (score <= 0) {
            MessageUtils.showToast(R.string.please_evaluate_coach);
            return;
        }
        if (courseType == 2 || courseType == 3) {
            waitingDialog.show();
            waitingDialog.setMessage("正在提交...");
        }

        submitStudentScore(score);

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonIdNum + "");
        params.put("score", score + "");
        params.put("star", "5");
        ServiceCreator.createBaseService(ClassroomApi.class)
                .scoreLesson(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        if (courseType == 2 || courseType == 3) {
                            dismissWaitingDialog();
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResult result = response.body();
                            if (result.getCode() == 0) {
                                EvaluateActivity.this.onBackPressed();
                            } else {
                                MessageUtils.showToast(result.getError_msg());
                                // Code 53 shows the server message and still closes the screen, as
                                // code 0 does; other error codes keep it open for another try.
                                if(result.getCode() == 53){
                                    EvaluateActivity.this.onBackPressed();
                                }
                            }
                        } else {
                            MessageUtils.showToast(R.string.connect_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        if (courseType == 2 || courseType == 3) {
                            dismissWaitingDialog();
                        }
                        MessageUtils.showToast(R.string.connect_error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.btn_submit:
                onSubmitClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        StatusBarUtils.setTransparentStatusBar(this);
        // initViews runs before the extras check so that onBackPressed and every later call find
        // the views already bound.
        initViews();
        // Without extras there is nothing to show, so the screen closes at once and courseType
        // stays 0.
        if (getIntent().getExtras() == null) {
            onBackPressed();
            return;
        }

        // Any exception while reading the payload, such as a method call on a missing serializable
        // extra, is printed and leaves the screen partly filled.
        try {
            courseType = getIntent().getExtras().getInt("course_type");
            switch (courseType) {
                case 0:
                    drawingId = getIntent().getExtras().getString("drawing_id");
                    GuideTeacherInfo teacherInfo = (GuideTeacherInfo) getIntent().getExtras()
                            .getSerializable("teacher_info");
                    String startTime = getIntent().getExtras().getString("start_time");
                    // The value stored under the drawing id is the only source of the length for
                    // type 0.
                    lessonLength = AppPreferences.getInstance().getInt(drawingId);
                    showGuideTeacherInfo(teacherInfo, startTime);
                    break;
                case 1:
                    // 显示课程历史纪录
                    CoachHistoryInfo historyInfo = (CoachHistoryInfo) getIntent().getExtras()
                            .getSerializable("course_not_score");
                    drawingId = historyInfo.getDrawing_id();
                    // The length is the difference of the parsed end and answer times divided by
                    // 1000: values 45000 apart give 45. A larger value stored for the drawing id,
                    // say 70, replaces it and lifts the session past the 60-second threshold.
                    lessonLength = (int) ((DateTimeUtils.parseTime(historyInfo.getEnd_time())
                            - DateTimeUtils.parseTime(historyInfo.getAnswer_time())) / 1000);
                    if (lessonLength < AppPreferences.getInstance().getInt(drawingId)) {
                        lessonLength = AppPreferences.getInstance().getInt(drawingId);
                    }
                    showHistoryInfo(historyInfo);
                    break;
                case 2:
                case 3:
                    LessonInfo lessonInfo = (LessonInfo) getIntent().getExtras().getSerializable("lesson_info");
                    liveLessonId = lessonInfo.getLesson_id();
                    lessonIdNum= lessonInfo.getId();
                    // Reads the duration stored under the live lesson id through getIntDefault10;
                    // only submitStudentScore sends it later.
                    lessonDuration = AppPreferences.getInstance().getIntDefault10(liveLessonId);
                    showLessonInfo(lessonInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the root view height with the bottom of the visible window frame. For example, a
     * 2000 px root with the frame ending at 1200 px gives 800 px. At a density where 200 dp is 400
     * px, that exceeds the threshold and hides submit.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View rootView = getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
        Log.d("Keyboard Size", "Size: " + heightDiff);
        if (heightDiff > DensityUtils.dp2px(200)) { // more than 200dp hidden: the soft keyboard is probably shown
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }
}
