/*
 * Screen for a user to post a new question or edit an existing one. A "question_operate_type"
 * intent extra equal to "post" selects posting; any other value selects editing of the
 * AnswerItemModel passed as "question_detail_info". The form state lives in fields that the many
 * Retrofit callbacks read and write: title and description, course code, visibility range, up to
 * five image paths, and a ClassBookChapter filled by the textbook lookup or the chapter fragment.
 * Submitting runs a fixed chain: submitQuestion resolves a knowledge id, validateAndSubmit checks
 * lengths, showSubmitConfirm asks for confirmation, and uploadIfNeeded branches by mode. Posting
 * first looks up recommended questions and related resources and creates the question when they
 * don't lead to the recommendation screen; editing sends an update that lists the removed
 * attachments.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network.api.GroupApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean.ClassBookChapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ImageAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AbilityKnowBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ActionKnowBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.CodeTitleInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionCreateResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionModifyInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionTypeParam;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqCenterBookChapterFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqClassSettingBookChapterFilterFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.navigation.FaqNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.google.gson.Gson;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for both the chapter fragment and the filter fragment, so every pane's
 * confirm or cancel comes back here and pops that pane's back-stack entry.
 */
public class FaqAskModifyQuestionActivity extends BaseSwipeBackActivity implements FaqCenterBookChapterFragment.OnChapterFragmentListener,
        FaqClassSettingBookChapterFilterFragment.OnFilterFragmentListener {
    /**
     * Compared only against "post"; null or any other value puts the screen in edit mode.
     */
    private String operateType;
    /**
     * Set to null in initViews and only read by clickQuestionType.
     */
    private QuestionItemBean questionItem;
    /**
     * The question being edited; it supplies the question id for the update call and the original
     * attachments whose URLs are compared with imagePaths to find deletions.
     */
    private AnswerItemModel answerItem;
    /**
     * Created lazily when the confirm button is pressed and reused afterwards; callbacks dismiss
     * it on failure, and onDestroy dismisses it after a successful finish.
     */
    private PromptDialog loadingDialog;
    private RecyclerView pictureList;

    /**
     * The same list instance is handed to ImageAdapter, so every change here must be followed by
     * notifyDataSetChanged. In edit mode it starts with the remote URLs of the existing
     * attachments; local paths from the picker or camera are added after them.
     */
    private List<String> imagePaths;
    private ImageAdapter pictureAdapter;
    /**
     * Shared by the textbook lookup, the chapter fragment callbacks and the knowledge lookups, and
     * filled field by field as their responses arrive; submitQuestion and chooseTextbook create it
     * when it is still null.
     */
    private ClassBookChapter chapter;

    private LinearLayout subjectLayout;
    private View popupView;
    private PopupWindow popupWindow;
    private TextView subjectText;
    private ImageView backImage;
    private TextView tipText;
    private TextView nextText;
    private TextView rightTitle;
    private TextView titleText;
    private EditText titleEdit;//问题标题
    private EditText describeEdit;//问题描述
    private LinearLayout chapterContainer; //章节

    /**
     * Its window token is used by several click handlers to hide the soft keyboard.
     */
    private LinearLayout tiwemLayout;
    private RadioGroup stateRadioGroup;

    private LinearLayout addTextbookLayout;

    private RelativeLayout contentLayout;
    private FragmentManager fragmentManager;
    private FaqCenterBookChapterFragment chapterFragment;
    /**
     * Replaced by the list returned from the image picker in onActivityResult, then copied into
     * imagePaths.
     */
    private ArrayList<String> selectItems = new ArrayList<>();

    /**
     * Any message shows the photo options popup; callers post BEAUTY_IMAGE_ADD with a delay so
     * that repeated taps collapse into one popup. The no-argument Handler binds to the looper of
     * the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs on the handler's thread, so the popup is created from the UI thread even though
            // the tap that queued it came through the adapter.
            showPhotoOptions();
        }
    };

    /**
     * Course code sent with every request; it starts as "CN" and changes only when a subject is
     * picked from the popup.
     */
    private String course = "CN";
    /**
     * Starts as "all" to match the default radio choice; the radio listener switches it to
     * "teacher_visible" or "student_visible".
     */
    private String targetRange = "all";
    /**
     * Assigned only in submitQuestion's no-chapter branch and then read by loadKnowledgeName as
     * the "edu_period" parameter.
     */
    private String eduPeriod;
    /**
     * Put into the resource search as "ability" and forwarded unchanged to the recommendation
     * screen.
     */
    private String ability;

    /**
     * Maps a two-letter course code to its Chinese subject label for display, e.g. "EN" gives
     * "英语"; an unknown code gives "". The argument must be non-null, because a switch on a null
     * String throws NullPointerException.
     */
    private String getSubjectName(String course) {
        String subjectName = "";
        switch (course) {
            case "MA":
                subjectName = "数学";
                break;
            case "EN":
                subjectName = "英语";
                break;
            case "CN":
                subjectName = "语文";
                break;
            case "PH":
                subjectName = "物理";
                break;
            case "CH":
                subjectName = "化学";
                break;
            case "BI":
                subjectName = "生物";
                break;
            case "HI":
                subjectName = "历史";
                break;
            case "GE":
                subjectName = "地理";
                break;
            case "PO":
                subjectName = "思想品德";
                break;
            case "DF":
                subjectName = "道德与法治";
                break;
            default:
        }
        return subjectName;
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * It reads the intent extras, wires the widgets and, in edit mode, pre-fills the form from
     * answerItem.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        // Read before the mode branch at the end of this method, which decides titles, visibility
        // and pre-filled content.
        operateType = getIntent().getStringExtra("question_operate_type");

        pictureList = (RecyclerView) findViewById(R.id.rv_picture);

        answerItem = (AnswerItemModel) getIntent().getSerializableExtra("question_detail_info");
        questionItem = null;
        chapterContainer = findViewById(R.id.slp_faq_add_chapter_ll);

        // Five columns, so the five images allowed by MAX_IMAGE_SIZE fit on one grid row.
        pictureList.setLayoutManager(new GridLayoutManager(this, 5));
        imagePaths = new ArrayList<>();
        titleEdit = (EditText) findViewById(R.id.et_questionTitle);
        describeEdit = (EditText) findViewById(R.id.et_questionDescribe);
        // The adapter keeps a reference to imagePaths rather than its own copy of the data, which
        // is why later code edits the list and only calls notifyDataSetChanged.
        pictureAdapter = new ImageAdapter(imagePaths, this);
        pictureAdapter.setOnImageActionListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onDelete(int position) {
                // Calling notifyDataSetChanged while RecyclerView is computing layout throws
                // IllegalStateException, so a delete that arrives during layout is ignored instead
                // of being applied.
                if (!pictureList.isComputingLayout()) {
                    try {
                        // Removes by position in imagePaths; the adapter positions must line up
                        // with list indexes for the right image to go.
                        imagePaths.remove(position);
                        pictureAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onItemClick(int position) {
                // Only a tap on the last visible grid child, while fewer than five images are
                // held, opens the photo options; e.g. with four children only position 3
                // qualifies, and with five images held nothing opens.
                if (position == pictureList.getChildCount() - 1 && imagePaths.size() < MAX_IMAGE_SIZE) {
                    // Dropping any pending message before posting a new one means several taps
                    // within 100 ms open the popup once.
                    if (handler.hasMessages(BEAUTY_IMAGE_ADD)) {
                        handler.removeMessages(BEAUTY_IMAGE_ADD);
                    }
                    handler.sendEmptyMessageDelayed(BEAUTY_IMAGE_ADD, 100);

                }

            }
        });
        pictureList.setAdapter(pictureAdapter);
        // 科目切换
        subjectLayout = (LinearLayout) findViewById(R.id.line_subject);
        // The subject can only be changed in post mode, because edit mode disables this layout
        // further down.
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the subject dropdown is not covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(tiwemLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The dropdown is built from the server's course list, so nothing appears until
                // that request succeeds.
                loadAvailableCourses();
            }
        });
        subjectText = (TextView) findViewById(R.id.tv_subject);

        backImage = findViewById(R.id.left_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipText = (TextView) findViewById(R.id.tv_tishi);
        nextText = (TextView) findViewById(R.id.tv_next);
        rightTitle = (TextView) findViewById(R.id.title_right);
        titleText = (TextView) findViewById(R.id.title);

        addTextbookLayout = (LinearLayout) findViewById(R.id.line_add_textbook);
        // The textbook row and the "next" label both start the same lookup, which ends by opening
        // the chapter fragment.
        addTextbookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTextbook();

            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTextbook();

            }
        });


        RadioButton radioall = findViewById(R.id.slp_faq_student_question_all);
        RadioButton radioteacher = findViewById(R.id.slp_faq_student_question_teacher);
        RadioButton radiostudent = findViewById(R.id.slp_faq_student_question_student);

        stateRadioGroup = (RadioGroup) findViewById(R.id.Radio_state);
        //添加事件监听器用于监听改变的选中的设置项
        stateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.slp_faq_student_question_all:
                        targetRange = "all";
                        break;

                    case R.id.slp_faq_student_question_teacher:
                        targetRange = "teacher_visible";
                        break;
                    case R.id.slp_faq_student_question_student:
                        targetRange = "student_visible";
                        break;
                    default:
                        break;
                }
            }
        });




        // Post mode leaves the form empty and the subject selectable; edit mode fills the fields
        // and hides the textbook row and tip.
        if ("post".equals(operateType)) {
            titleText.setText("发布问题");
            subjectLayout.setEnabled(true);
            addTextbookLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("编辑问题");

            // With no "question_detail_info" extra, edit mode shows an empty form with the subject
            // still enabled.
            if (null != answerItem) {
                titleEdit.setText(answerItem.getTitle());
                describeEdit.setText(answerItem.getContent());
                subjectText.setText(getSubjectName(answerItem.getCourse()));
                // The course of an edited question is fixed; the course field keeps its default
                // "CN" for the update request because nothing here copies answerItem's course into
                // it.
                subjectLayout.setEnabled(false);
                addTextbookLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);

                // Copying each attachment URL into imagePaths lets getDeletedAttachmentIds later
                // treat any URL missing from the list as a removed attachment.
                if (null != answerItem.getAttachments() && 0 != answerItem.getAttachments().size()) {
                    for (int j = 0; j <= answerItem.getAttachments().size() - 1; j++) {
                        imagePaths.add(((AttachmentModel) answerItem.getAttachments().get(j)).getUrl());
                    }
                    pictureAdapter.notifyDataSetChanged();
                }

            }
        }

        rightTitle.setText("提交");
        //提交问题
        rightTitle.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                submitQuestion();

            }
        });

    }


    /**
     * Fetches the user's profile with the token service and opens the subject dropdown from its
     * available course codes. An unsuccessful response, a missing nested field or a network
     * failure shows nothing.
     */
    private void loadAvailableCourses() {

        GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
        gootsApi.getUserInfo().enqueue(new Callback<PersonInfo>() {
            @Override
            public void onResponse(Call<PersonInfo> call, Response<PersonInfo> response) {
                if (response.isSuccessful()) {
                    PersonInfo info = response.body();
                    if (info != null && info.getStudent_info() != null && info.getStudent_info().getAvailable_courses() != null) {
                        List<String> courses = info.getStudent_info().getAvailable_courses();
                        showSubjectPopup(courses);
                    }
                }
            }

            @Override
            public void onFailure(Call<PersonInfo> call, Throwable t) {

            }
        });

    }


    /**
     * Sends the edit as an update for answerItem's question id, so it requires edit mode with a
     * non-null answerItem. The body carries the current title, content, course, range and
     * terminal, plus new and deleted attachments when there are any.
     */
    private void submitModifiedQuestion(final List<AttachUploadInfo> lstCSUrl) {

        QuestionModifyInfo modifyInfo = new QuestionModifyInfo();
        if (null != lstCSUrl) {
            modifyInfo.setNew_attachments(lstCSUrl);
        }
        modifyInfo.setTitle(getTitleText());
        modifyInfo.setContent(getDescribeText());

        if (null != codeTitles && codeTitles.size() > 0) {

            List<QuestionTypeParam> lstQuestionType = new ArrayList<QuestionTypeParam>();
            for (int i = 0; i < codeTitles.size(); i++) {
                CodeTitleInfo titleInfo = codeTitles.get(i);
                if (titleInfo.isHidden()) {

                    QuestionTypeParam typeParam = new QuestionTypeParam();
                    typeParam.setCode(titleInfo.getCode());
                    typeParam.setName(titleInfo.getName().equals(getString(R.string.slp_faq_other_type)) ? titleInfo.getOtherType() : titleInfo.getName());
                    lstQuestionType.add(typeParam);
                }
            }
            modifyInfo.setQuestionType(new Gson().toJson(lstQuestionType));
        }

        // Attachments whose URLs the user removed from the grid, identified by comparing the
        // originals with imagePaths.
        List<String> lstDAUrl = getDeletedAttachmentIds();

        Map<String, Object> params = new HashMap<>();
        params.put("title", titleEdit.getText() + "");
        params.put("content", describeEdit.getText() + "");
        params.put("course", course);
        params.put("target_range", targetRange);
        params.put("terminal", "App");
        // With a null list the "new_attachments" key is left out entirely rather than sent empty.
        if (null != lstCSUrl) {
            params.put("new_attachments", modifyInfo.getNew_attachments());
        }
        // A null result, returned when an original attachment entry is null, or an empty result
        // leaves "delete_attachments" out of the request.
        if (null != lstDAUrl && lstDAUrl.size() > 0) {
            params.put("delete_attachments", lstDAUrl);
        }


        GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
        groupApi.updateQuestion(answerItem.getQuestion_id(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On success the loading dialog is not dismissed here; finish leads to onDestroy,
                // which dismisses it. The extras question_operate=1 and tag "refresh" tell the
                // caller an edit happened.
                if (response.isSuccessful()) {
                    MessageUtils.showToast("修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("question_operate", 1);
                    intent.putExtra("tag", "refresh");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    loadingDialog.dismiss();
                    MessageUtils.showToast("问题提交失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                MessageUtils.showToast("问题提交失败");
            }
        });


    }

    /**
     * Shows a bottom sheet offering camera, gallery and cancel. The window is dimmed to half alpha
     * while it is open, and the dismiss listener restores full alpha whichever button closed it.
     */
    private void showPhotoOptions() {
        View contentView = LayoutInflater.from(FaqAskModifyQuestionActivity.this).
                inflate(R.layout.alert_dialog, null, false);

        // The last constructor argument makes the popup focusable, so it takes key events and
        // closes on back.
        final PopupWindow pop = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(android.R.style.Animation_InputMethod);

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        setWindowAlpha(0.5f);

        // A non-null background lets outside touches close the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);

        TextView Camera = (TextView) contentView.findViewById(R.id.answer_camera);
        TextView Map = (TextView) contentView.findViewById(R.id.answer_map);
        TextView Cancel = (TextView) contentView.findViewById(R.id.answer_cancle);

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        // Opens the gallery picker with the current imagePaths preselected and at most five picks,
        // matching MAX_IMAGE_SIZE; the result comes back under REQUEST_CODE_SELECTED and replaces
        // imagePaths entirely.
        Map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // intent跳转带返回数据
                com.lcw.library.imagepicker.ImagePicker.getInstance()
                        .setTitle("标题")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(false)
                        .setMaxCount(5)
                        .setSingleType(true)
                        .setImagePaths((ArrayList<String>) imagePaths)
                        .setImageLoader(new GlideLoader())
                        .start(FaqAskModifyQuestionActivity.this, REQUEST_CODE_SELECTED);
                pop.dismiss();
            }
        });

        // The camera screen is started with an empty string argument; onActivityResult appends any
        // non-empty "path" extra it finds in a returned result.
        Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                pop.dismiss();
            }
        });//拍照
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Creates the question from the current form, with attachments possibly null. On success it
     * reports the creation under operationLogId and returns to the caller with question_operate=0;
     * on failure it shows a toast and keeps the form.
     */
    private void postQuestion(final List<AttachUploadInfo> lstCSUrl, final long operationLogId) {

        QuestionPostInfo questionPostInfo = new QuestionPostInfo();
        if (null != lstCSUrl) {
            questionPostInfo.setAttachments(lstCSUrl);
        }
        questionPostInfo.setCourse(course);
        questionPostInfo.setContent(describeEdit.getText() + "");
        questionPostInfo.setTitle(titleEdit.getText() + "");
        questionPostInfo.setTarget_range(targetRange);
        questionPostInfo.setTerminal("App");
        // Logs the attachment list as JSON; a null list prints as "null".
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(lstCSUrl));
        Map<String, Object> params = new HashMap<>();
        params.put("title", titleEdit.getText() + "");
        params.put("content", describeEdit.getText() + "");
        params.put("course", course);
        params.put("target_range", targetRange);
        params.put("terminal", "App");
        // Unlike the update call, "attachments" is always put in the map, even when the list is
        // null.
        params.put("attachments", lstCSUrl);
        GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
        groupApi.createQuestion(params).enqueue(new Callback<QuestionCreateResult>() {
            @Override
            public void onResponse(Call<QuestionCreateResult> call, Response<QuestionCreateResult> response) {

                // Dismissed before either branch, so success and failure both clear the loading
                // dialog.
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    QuestionCreateResult createQuestionResult = response.body();
                    // The report is only sent when the body carries a non-empty question id; the
                    // -1 result marks a question posted directly.
                    if (createQuestionResult != null && !TextUtils.isEmpty(createQuestionResult.getQuestionId())) {
                        reportQuestionResult(operationLogId, createQuestionResult.getQuestionId(), -1);
                    }
                    // Any successful HTTP response counts as posted and closes the screen, even
                    // when the body or its id is missing.
                    Toast.makeText(FaqAskModifyQuestionActivity.this, "问题已发布，请等待教师为你解答", Toast.LENGTH_SHORT).show();
                    finishWithResult();
                } else {
                    Toast.makeText(FaqAskModifyQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<QuestionCreateResult> call, Throwable t) {

                loadingDialog.dismiss();
                Toast.makeText(FaqAskModifyQuestionActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 推荐问题
     *
     */
    private void queryRecommendQuestions(final List<AttachUploadInfo> lstCSUrl) {
        // This object travels on to the recommendation screen through queryResources, so it needs
        // the same title, content, course and range as the request.
        final QuestionPostInfo questionPostInfo = new QuestionPostInfo();
        if (null != lstCSUrl) {
            questionPostInfo.setAttachments(lstCSUrl);
        }
        questionPostInfo.setCourse(course);
        questionPostInfo.setContent(describeEdit.getText() + "");
        questionPostInfo.setTitle(titleEdit.getText() + "");
        questionPostInfo.setTarget_range(targetRange);

        Map<String, Object> params = new HashMap<>();
        params.put("title", titleEdit.getText() + "");
        params.put("content", describeEdit.getText() + "");
        params.put("course", course);
        params.put("target_range", targetRange);
        GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
        // Recommendations only redirect the flow when the server returns at least one question;
        // every other outcome, including errors, posts the question straight away.
        groupApi.getRecommendQuestions(params).enqueue(new Callback<SlpFaqRecommendQuestionsBean>() {
            @Override
            public void onResponse(Call<SlpFaqRecommendQuestionsBean> call, Response<SlpFaqRecommendQuestionsBean> response) {
                if (response.isSuccessful()) {
                    SlpFaqRecommendQuestionsBean recommendQuestions = response.body();
                    if (null != recommendQuestions) {
                        if (null != recommendQuestions.questions
                                && recommendQuestions.questions.size() > 0) {
                            // A match moves on to the resource search, which decides between the
                            // recommendation screen and posting.
                            queryResources(questionPostInfo, recommendQuestions, lstCSUrl);
                        } else {
                            // No recommended questions: posting goes ahead, and the server's
                            // operation log id is passed along so the later report refers to this
                            // lookup.
                            postQuestion(lstCSUrl, recommendQuestions != null ? recommendQuestions.getOperationLogId() : 0);
                        }
                    } else {
                        postQuestion(lstCSUrl, recommendQuestions != null ? recommendQuestions.getOperationLogId() : 0);
                    }
                } else {
                    // For an error response or network failure there is no log id, so 0 is passed.
                    postQuestion(lstCSUrl, 0);
                }
            }

            @Override
            public void onFailure(Call<SlpFaqRecommendQuestionsBean> call, Throwable t) {
                postQuestion(lstCSUrl, 0);
            }
        });

    }

    /**
     * Asks the user to confirm before anything is sent. The fixed 700×400 pixel popup cannot be
     * closed by outside touches, only by its two buttons, and it dims the window until dismissed.
     */
    private void showSubmitConfirm() {

        // The keyboard is hidden so it does not cover the centred popup.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tiwemLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        popupView = View.inflate(this, R.layout.popup_item_submit, null);
        popupWindow = new PopupWindow(popupView, 700, 400);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);

        TextView content = (TextView) popupView.findViewById(R.id.content);
        content.setText("是否确认提交问题?");
        TextView btnOk = (TextView) popupView.findViewById(R.id.btn_ok);
        TextView btnCancle = (TextView) popupView.findViewById(R.id.btn_cancle);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is created once and reused across retries.
                if (null == loadingDialog) {
                    loadingDialog = loadingDialog;
                    loadingDialog = new PromptDialog(FaqAskModifyQuestionActivity.this);
                }
                loadingDialog.show();

                loadingDialog.setMessage("正在上传问题,请稍等。。。");
                // Starts the mode-specific send before dismissing the popup; the dismiss listener
                // then restores the window alpha.
                uploadIfNeeded(FaqAskModifyQuestionActivity.this);
                popupWindow.dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    private void openCamera() {
        TakePhotoActivity.start(this, "");
    }

    /**
     * Resolves a knowledge id before validation, so validateAndSubmit runs only after a network
     * round trip. Every path, including failures, ends in validateAndSubmit, so a lookup error
     * never blocks submission. Chapter ids are joined with commas, e.g. ["12","34"] becomes
     * "12,34"; a null list gives "".
     */
    private void submitQuestion() {
        if (null == chapter) {
            chapter = new ClassBookChapter();
        }
        String strChapterId = "";
        if (chapter.getChapterIds() != null) {
            strChapterId = TextUtils.join(",", chapter.getChapterIds());
        }
        chapter.setChapterId(strChapterId);
        // Without a chapter, the knowledge point is predicted from the question text; with one, it
        // is read from the chapter.
        if (TextUtils.isEmpty(chapter.getChapterId())) {
            // The period is derived from the stored grade and must be non-null for the switch
            // below; a code other than P1, P2 or P3 sends an empty section name.
            final String grade = AppPreferences.getInstance().getGrade();
            StudentInfo studentInfo = new StudentInfo();
            eduPeriod = studentInfo.getEduPeriod(grade);
            String eduPeroidName = "";
            switch (eduPeriod) {
                case "P1":
                    eduPeroidName = getString(R.string.slp_res_center_filter_period_p1);
                    break;
                case "P2":
                    eduPeroidName = getString(R.string.slp_res_center_filter_period_p2);
                    break;
                case "P3":
                    eduPeroidName = getString(R.string.slp_res_center_filter_period_p3);
                    break;
                default:
                    break;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("section", eduPeroidName);
            // The service expects the subject's display name, looked up from the course code.
            params.put("subject", CodeDBManager.getManager().getNameByCode(course));
            params.put("question_title", titleEdit.getText() + "");
            params.put("question_content", describeEdit.getText() + "");
            params.put("concept_id", "");
            params.put("concept_name", "");
            params.put("ability_id", "");
            GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
            groupApi.predictKnowledge(params)
                    .enqueue(new Callback<LinkedHashMap<String, String>>() {
                        @Override
                        public void onResponse(Call<LinkedHashMap<String, String>> call, Response<LinkedHashMap<String, String>> response) {
                            if (response.isSuccessful()) {
                                LinkedHashMap<String, String> map = response.body();
                                // Only the "knowledge0" entry of the prediction is used; other
                                // keys in the map are ignored.
                                if (map != null && map.containsKey("knowledge0")) {
                                    chapter.setKnowledgeId(map.get("knowledge0"));
                                    if (!TextUtils.isEmpty(chapter.getKnowledgeId())) {
                                        // The name lookup is not awaited, so chapter's knowledge
                                        // name may be filled in after the confirmation popup is
                                        // already showing.
                                        loadKnowledgeName(chapter.getKnowledgeId());
                                        validateAndSubmit();
                                    } else {
                                        validateAndSubmit();
                                    }
                                } else {
                                    validateAndSubmit();
                                }
                            } else {
                                validateAndSubmit();
                            }
                        }

                        @Override
                        public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                            validateAndSubmit();
                        }
                    });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("chapter_id", chapter.getChapterId());
            GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
            gootsApi.getChapterKnowledge(params).enqueue(new Callback<AbilityKnowBean>() {
                @Override
                public void onResponse(Call<AbilityKnowBean> call, Response<AbilityKnowBean> response) {
                    if (response.isSuccessful()) {
                        AbilityKnowBean knowBean = response.body();
                        if (!TextUtils.isEmpty(knowBean.getKnowledge_id())) {
                            // The chapter's knowledge id is stored as both the container id and
                            // the knowledge id, so later code that reads either field sees the
                            // same value.
                            chapter.setContainerId(knowBean.getKnowledge_id());
                            chapter.setKnowledgeId(knowBean.getKnowledge_id());
                        }
                        if (!TextUtils.isEmpty(chapter.getKnowledgeId())) {
                            loadKnowledgeName(chapter.getKnowledgeId());
                        }
                    }
                    validateAndSubmit();
                }

                @Override
                public void onFailure(Call<AbilityKnowBean> call, Throwable t) {
                    validateAndSubmit();
                }
            });
        }
    }

    /**
     * Sends a fire-and-forget report for the operation log entry; responses and failures are
     * ignored. Apart from the result code and question id, every field is a fixed empty string or
     * zero.
     */
    private void reportQuestionResult(long operateId, String question_id, int push) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(push));
        params.put("question_id", String.valueOf(question_id));
        params.put("chapter", "");
        params.put("chapter_knowledges", "");
        params.put("resource_match", String.valueOf(0));
        params.put("ability", "");
        params.put("resource_id", "");
        params.put("watch_resource_id", "");
        params.put("time", String.valueOf(0));
        GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
        groupApi.reportOperationResult(operateId, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 加载知识点名称
     *
     */
    private void loadKnowledgeName(final String strAbilityId) {
        // The tag tree is requested for curriculum "2011" using eduPeriod and course. eduPeriod is
        // only set in submitQuestion's no-chapter branch, so calls from the chapter branch carry
        // whatever value it already holds.
        Map<String, String> params = new HashMap<>();
        params.put("tag_type", "knowledge");
        params.put("curriculum_criteria", "2011");
        params.put("edu_period", eduPeriod);
        params.put("course", course);
        GootsApi gootsApi = ServiceCreator.createTokenService(GootsApi.class);
        gootsApi.getKnowledgeTags(params).enqueue(new Callback<ActionKnowBean>() {
            @Override
            public void onResponse(Call<ActionKnowBean> call, Response<ActionKnowBean> response) {
                if (response.isSuccessful()) {
                    ActionKnowBean actionKnowBean = response.body();
                    // Walks three nested levels of children and compares each leaf code with the
                    // given id; when several leaves match, the last one wins because each match
                    // overwrites the name.
                    if (actionKnowBean != null && actionKnowBean.getChildren() != null && actionKnowBean.getChildren().size() > 0) {
                        for (int i = 0; i <= actionKnowBean.getChildren().size() - 1; i++) {
                            List<ActionKnowBean.ChildrenXX.ChildrenX> list = ((ActionKnowBean.ChildrenXX) actionKnowBean.getChildren().get(i)).getChildren();
                            for (int k = 0; k <= list.size() - 1; k++) {
                                ActionKnowBean.ChildrenXX.ChildrenX childrenX = list.get(k);
                                List<ActionKnowBean.ChildrenXX.ChildrenX.Children> list2 = childrenX.getChildren();
                                for (int l = 0; l <= list2.size() - 1; l++) {
                                    ActionKnowBean.ChildrenXX.ChildrenX.Children children = list2.get(l);
                                    String code = children.getCode();
                                    if (strAbilityId.equals(code)) {
                                        // Only the name is written; the id already on the chapter
                                        // is left as it was.
                                        chapter.setKnowledgeName(list2.get(l).getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionKnowBean> call, Throwable t) {

            }
        });
    }


    /**
     * Loads the default teaching material for the current course into chapter, converts its codes
     * into tag values through NdrTagHelper, and then opens the chapter fragment. The fragment
     * opens after success, error or failure alike, possibly with a chapter that was only partly
     * filled.
     */
    private void chooseTextbook() {
        if (null == chapter) {
            chapter = new ClassBookChapter();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("course", course);
        GroupApi groupApi = ServiceCreator.createGroupService(GroupApi.class);
        groupApi.getRoleMaterial(params).enqueue(new Callback<RoleMaterialBean>() {
            @Override
            public void onResponse(Call<RoleMaterialBean> call, Response<RoleMaterialBean> response) {

                if (response.isSuccessful()) {
                    RoleMaterialBean materialBean = response.body();
                    if (materialBean != null) {
                        // Each field is overwritten with the server's values, replacing anything
                        // from an earlier pick.
                        chapter.setCourse(materialBean.getCourse());
                        chapter.setEdu_period(materialBean.getEdu_period());
                        chapter.setGrade(materialBean.getGrade());
                        chapter.setTeaching_material_code(materialBean.getTeaching_material_code());
                        chapter.setTeaching_material_name(materialBean.getTeaching_material_name());
                        chapter.setTitle(materialBean.getTeaching_material_name());
                    }

                    // chapter is non-null here because it was created at the start of the method;
                    // edu_period must also be non-null, or the equals calls below throw.
                    if (null != chapter && null != chapter.getCourse()) {
                        String strSection = "";
                        // Turns the period code into its filter label, e.g. "P2" gives the P2
                        // label; any other code leaves the section as "". The P3 test is a
                        // separate if, but the codes exclude each other, so only one branch can
                        // match.
                        if (chapter.getEdu_period().equals("P1")) {
                            strSection = getString(R.string.slp_res_center_filter_period_p1);
                        } else if (chapter.getEdu_period().equals("P2")) {
                            strSection = getString(R.string.slp_res_center_filter_period_p2);
                        }
                        if (chapter.getEdu_period().equals("P3")) {
                            strSection = getString(R.string.slp_res_center_filter_period_p3);
                        }

                        // Each resolver writes its code back into chapter through the callback,
                        // replacing the code read from the material.
                        NdrTagHelper.resolveTag(strSection, new NdrTagHelper.TagCallback() {
                            @Override
                            public void onTagResolved(String code, String name) {
                                chapter.setEdu_period(code);
                            }
                        });

                        // getGradeName reads chapter's grade, which was just copied from the
                        // material, so it needs that grade to be non-null.
                        final String strGrade = getGradeName();
                        NdrTagHelper.resolveTagId(strSection, strGrade, new NdrTagHelper.TagCallback() {
                            @Override
                            public void onTagResolved(String code, String name) {
                                chapter.setGrade(code);
                            }
                        });

                        final String strCourse = getSubjectName(chapter.getCourse());
                        NdrTagHelper.resolveTagPath(strSection,
                                strGrade,
                                strCourse, new NdrTagHelper.TagCallback() {
                                    @Override
                                    public void onTagResolved(String code, String name) {
                                        chapter.setCourse(code);
                                    }
                                });

                        NdrTagHelper.resolveNestedTag(strSection, strGrade,
                                strCourse,
                                chapter.getTeaching_material_code(), new NdrTagHelper.TagCallback() {
                                    @Override
                                    public void onTagResolved(String code, String name) {
                                        chapter.setChild_verion(code);
                                    }
                                });


                        // The search takes the child version from chapter as it stands when this
                        // call is made.
                        NdrTagHelper.searchTeachingMaterials(strSection,
                                strGrade,
                                strCourse,
                                chapter.getTeaching_material_code(),
                                chapter.getChild_verion(), new NdrTagHelper.TagCallback() {
                                    @Override
                                    public void onTagResolved(String code, String name) {
                                        chapter.setTextbook_id(code);
                                        chapter.setTextbook_name(name);
                                    }
                                });


                        // Textbook id and name are set to empty strings here, before the fragment
                        // opens; any non-empty values must come from a callback that runs after
                        // this point.
                        if (null != chapter) {
                            chapter.setTextbook_id("");
                            chapter.setTextbook_name("");
                        }
                    }
                }

                showChapterFragment(chapter);

            }

            @Override
            public void onFailure(Call<RoleMaterialBean> call, Throwable t) {
                showChapterFragment(chapter);
            }
        });

    }

    /**
     * Replaced by an empty list whenever a subject is picked; submitModifiedQuestion reads it when
     * building question types.
     */
    private List<CodeTitleInfo> codeTitles;



    /**
     * Shows a dropdown under the subject row listing display names for the given course codes. The
     * names list is built in the same order as the codes, so a tapped index picks both the label
     * and the code.
     */
    private void showSubjectPopup(List<String> lstSubjectCodes) {
        popupView = View.inflate(this, R.layout.popup_item, null);
        // Fixed width of 220 pixels, with height wrapping the list.
        popupWindow = new PopupWindow(popupView, 220, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RecyclerView mRecyclerView = (RecyclerView) popupView.findViewById(R.id.recy_subject);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < lstSubjectCodes.size(); i++) {
            names.add(CodeDBManager.getManager().getNameByCode(lstSubjectCodes.get(i)));
        }
        SubjectAdapter adapter =
                new SubjectAdapter(this, names);
        mRecyclerView.setAdapter(adapter);
        popupWindow.showAsDropDown(subjectLayout);
        adapter.setOnItemClickListener(new SubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                codeTitles = new ArrayList<>();
                subjectText.setText(names.get(i));
                // lstSubjectCodes is captured by the anonymous listener, which Java allows because
                // the parameter is never reassigned.
                course = lstSubjectCodes.get(i);
                //清空问题类型

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Checks are tried in order and only the first failure shows a toast, so an empty title
     * reports "no title" rather than the length limit. A title must have 5 to 50 characters and a
     * description 10 to 200; e.g. a 4-character title or a 201-character description is rejected,
     * while exactly 50 or 200 passes.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            Toast.makeText(this, R.string.slp_faq_post_question_no_title, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(describeEdit.getText())) {
            Toast.makeText(this, R.string.slp_faq_post_question_no_describe, Toast.LENGTH_SHORT).show();
        } else if (titleEdit.getText().length() < 5) {
            Toast.makeText(this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
        } else if (titleEdit.getText().length() > 50) {
            Toast.makeText(this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
        } else if (describeEdit.getText().length() < 10) {
            Toast.makeText(this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
        } else if (describeEdit.getText().length() > 200) {
            Toast.makeText(this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
        } else {
            showSubmitConfirm();
        }
    }

    /**
     * To obtain the authorization
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Rebuilt on each call to requestPermissions, holding only the permissions not yet granted.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Asks once, with request code 1, for camera and storage access that has not been granted yet;
     * when both are granted, nothing is shown.
     */
    private void requestPermissions() {
        // check permission
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result for request code 1 is not acted on; the camera and picker are offered whether
        // or not the user granted access.
        switch (requestCode) {
            case 1:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 获取删除的附件Id
     *
     */
    private List<String> getDeletedAttachmentIds() {

        // Returns the ids of original attachments whose URLs no longer appear in imagePaths. For
        // example, originals (u1, "7") and (u2, "8") with imagePaths [u1, a local path] give
        // ["8"]. Without answerItem or attachments the result is an empty list, and a null entry
        // makes the whole result null.
        List<String> lstAttachmentIds = new ArrayList<>();
        if (null == answerItem || null == answerItem.getAttachments()) {
            return lstAttachmentIds;
        }
        for (int i = 0; i < answerItem.getAttachments().size(); i++) {
            AttachmentModel model = (AttachmentModel) answerItem.getAttachments().get(i);
            if (null == model) {
                return null;
            }
            boolean isDeleted = true;
            if (null != imagePaths && imagePaths.size() > 0) {
                for (int j = 0; j < imagePaths.size(); j++) {
                    String strPath = imagePaths.get(j);
                    if (model.getUrl().equals(strPath)) {
                        isDeleted = false;
                        break;
                    }
                }

                if (isDeleted) {
                    lstAttachmentIds.add(model.getId());
                }
            } else {
                lstAttachmentIds.add(model.getId());
            }
        }

        return lstAttachmentIds;
    }

    /**
     * 推荐相关资源
     *
     */
    private void queryResources(final QuestionPostInfo questionPostInfo, final SlpFaqRecommendQuestionsBean recommendQuestions, final List<AttachUploadInfo> lstCSUrl) {

        // Runs only after submitQuestion has created chapter. Optional filters are added only when
        // non-null, while exclude, limit 6 and offset 0 are always sent.
        Map<String, String> params = new HashMap<>();
        if (chapter.getCourse() != null) {
            params.put("course", chapter.getCourse());
        }
        if (chapter.getEdu_period() != null) {
            params.put("edu_period", chapter.getEdu_period());
        }
        params.put("exclude", String.valueOf(true));
        params.put("limit", String.valueOf(6));
        params.put("offset", String.valueOf(0));
        params.put("ability", ability);
        if (chapter.getTextbook_id() != null) {
            params.put("textbook_id", chapter.getTextbook_id());
        }
        if (chapter.getChapterId() != null) {
            params.put("chapter_ids", chapter.getChapterId());
        }
        if (chapter.getKnowledgeId() != null) {
            params.put("knowledge", chapter.getKnowledgeId());
        }

        ResourceApi launchApi = ServiceCreator.createLaunchService(ResourceApi.class);
        launchApi.searchResourceList(params).enqueue(new Callback<ResourceListBean>() {
            @Override
            public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {

                if (response.isSuccessful()) {
                    ResourceListBean resourceList = response.body();
                    if (null != resourceList && null != resourceList.getItems() && resourceList.getItems().size() > 0) {
                        // When resources exist, posting is left to the recommendation screen,
                        // which receives the form, recommendations, resources, chapter and log id;
                        // this screen does not post the question itself on this path.
                        FaqNavigator.openRecommendQuestions(
                                FaqAskModifyQuestionActivity.this,
                                recommendQuestions,
                                questionPostInfo,
                                resourceList, chapter,
                                ability,
                                recommendQuestions != null ? recommendQuestions.operationLogId : 0);
                    } else {
                        // No resources, an error response or a failure all fall back to posting
                        // directly with the recommendation's log id.
                        postQuestion(lstCSUrl, recommendQuestions != null ? recommendQuestions.operationLogId : 0);
                    }
                } else {
                    postQuestion(lstCSUrl, recommendQuestions != null ? recommendQuestions.operationLogId : 0);
                }
            }

            @Override
            public void onFailure(Call<ResourceListBean> call, Throwable t) {
                postQuestion(lstCSUrl, recommendQuestions != null ? recommendQuestions.operationLogId : 0);
            }
        });
    }

    /**
     * Replaces whatever is in filter_container with a new chapter fragment and records it on the
     * back stack under its class name, which the cancel and confirm callbacks pop.
     * commitAllowingStateLoss lets the commit go through from a network callback even after the
     * activity state has been saved.
     */
    public void showChapterFragment(ClassBookChapter chapter) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        chapterFragment = FaqCenterBookChapterFragment.newInstance(chapter, course);
        ft.replace(R.id.filter_container, chapterFragment, FaqCenterBookChapterFragment.class.getName());
        ft.addToBackStack(FaqCenterBookChapterFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Makes the title a single line in practice: an Enter key event is consumed so no newline is
     * inserted. IME actions without a key event still pass through, because they return false.
     */
    public void initEditorAction() {
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 屏蔽回车换行
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Ends the screen after posting; question_operate=0 tells the caller apart from the edit path,
     * which sends 1.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("question_operate", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 窗口透明度控制
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onChapterCancel() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the chapter fragment's own entry
        // is popped too, not only the entries above it.
        fragmentManager.popBackStackImmediate(FaqCenterBookChapterFragment.class.getName(), 1);
    }

    public void clickQuestionType(View view) {
        if (null != questionItem && null != questionItem.getQuestionType()) {
            questionItem.getQuestionType();
        }
    }

    /**
     * Takes the confirmed chapter as the current one and shows its name as a single row; tapping
     * that row runs the textbook lookup again. An empty name leaves the container empty.
     */
    @Override
    public void onChapterConfirm(ClassBookChapter chapter) {
        fragmentManager.popBackStackImmediate(FaqCenterBookChapterFragment.class.getName(), 1);
        this.chapter = chapter;
        chapterContainer.removeAllViews();
        if (!TextUtils.isEmpty(this.chapter.getChapterName())) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.slp_faq_chapter_tv_item_layout, null);
            TextView textView = contentView.findViewById(R.id.slp_faq_tv_chapter);
            textView.setText(this.chapter.getChapterName());
            chapterContainer.addView(contentView);
            chapterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseTextbook();
                }
            });
        }
    }

    @Override
    public void onCancel() {
        fragmentManager.popBackStackImmediate(FaqClassSettingBookChapterFilterFragment.class.getName(), 1);
    }

    @Override
    public void onChapterClose() {
        fragmentManager.popBackStackImmediate(FaqCenterBookChapterFragment.class.getName(), 1);
    }

    /**
     * The filter pane reports the period as its display label and the course as a name, so both
     * are turned back into codes before the chapter fragment is rebound. An unmatched label keeps
     * the period as it was. chapterFragment must already exist, which showChapterFragment ensures.
     */
    @Override
    public void onFilterConfirmed(ClassBookChapter chapter) {
        fragmentManager.popBackStackImmediate(FaqClassSettingBookChapterFilterFragment.class.getName(), 1);
        if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p1))) {
            chapter.setEdu_period("P1");
        } else if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p2))) {
            chapter.setEdu_period("P2");
        } else if (chapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p3))) {
            chapter.setEdu_period("P3");
        }

        // This local course shadows the field; the field itself is not changed by a filter choice.
        String course = CodeDBManager.getManager().getCodeByName(chapter.getCourse());
        chapterFragment.bindBookChapter(chapter.getTextbook_id(), chapter.getContainerId(), chapter.getTextbook_name(), course, chapter.getEdu_period(), chapter.getTitle());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECTED && resultCode == RESULT_OK) {
            imagePaths.clear();
            selectItems.clear();
            // The old list is cleared and then replaced by the returned one, so selectItems ends
            // up referring to the picker's list.
            selectItems = data.getStringArrayListExtra("selectItems");
            imagePaths.addAll(selectItems);
            pictureAdapter.notifyDataSetChanged();
        }
        if (data != null) {
            String photoPath = data.getStringExtra("path");
            if (photoPath != null) {
                if (photoPath != null && !TextUtils.isEmpty(photoPath) && imagePaths.size() < MAX_IMAGE_SIZE) {
                    imagePaths.add(photoPath);
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == RESULT_OK) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_ask_modify_question);
        // Asked at startup so that camera and storage access can be granted before the photo
        // options are opened.
        requestPermissions();
        fragmentManager = getSupportFragmentManager();
        // After recreation, each restored fragment is removed in its own transaction, so the form
        // comes back without a stale chapter or filter pane.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fm : fragments) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fm);
                ft.commitAllowingStateLoss();
            }
        }
        NdrTagHelper ndrTagHelper = new NdrTagHelper(this);
        // Tapping this layout hides the keyboard; the same view's token is used by initViews'
        // handlers, which are only triggered later.
        tiwemLayout = (LinearLayout) findViewById(R.id.line_tiwem);
        tiwemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(tiwemLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // initViews must run after setContentView and after fragmentManager is set;
        // initEditorAction needs titleEdit, which initViews assigns.
        initViews();
        initEditorAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers the success paths, which call finish without dismissing the
        // dialog first.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the confirmed form by mode. With an empty image list, post mode goes to
     * queryRecommendQuestions and edit mode to submitModifiedQuestion, both with a null attachment
     * list.
     */
    public void uploadIfNeeded(Context ctx) {
        if ("post".equals(operateType)) {
            if (imagePaths.size() != 0 && null != imagePaths) {

            } else {
                List<AttachUploadInfo> lstCSUrl = null;
                queryRecommendQuestions(lstCSUrl);
            }
        } else {

            if (imagePaths.size() != 0 && null != imagePaths) {
                ALog.i("TAGlstCsUri", "--图片数量：1---" + imagePaths.size());
            } else {
                ALog.i("TAGlstCsUri", "--图片数量：2---" + imagePaths.size());
                List<AttachUploadInfo> lstCSUrl = null;
                submitModifiedQuestion(lstCSUrl);
            }
        }
    }


    //年级
    public String getGradeName() {
        // Maps chapter's grade code to its label, e.g. "K3" gives the K3 string resource; other
        // codes give "". chapter and its grade must be non-null, because switching on a null
        // String throws.
        String gradeStr = "";
        String grade = chapter.getGrade();
        switch (grade) {
            case "K1":
                gradeStr = getString(R.string.slp_faq_k1);
                break;
            case "K2":
                gradeStr = getString(R.string.slp_faq_k2);
                break;
            case "K3":
                gradeStr = getString(R.string.slp_faq_k3);
                break;
            case "K4":
                gradeStr = getString(R.string.slp_faq_k4);
                break;
            case "K5":
                gradeStr = getString(R.string.slp_faq_k5);
                break;
            case "K6":
                gradeStr = getString(R.string.slp_faq_k6);
                break;
            case "K7":
                gradeStr = getString(R.string.slp_faq_k7);
                break;
            case "K8":
                gradeStr = getString(R.string.slp_faq_k8);
                break;
            case "K9":
                gradeStr = getString(R.string.slp_faq_k9);
                break;
            case "K10":
                gradeStr = getString(R.string.slp_faq_k10);
                break;
            case "K11":
                gradeStr = getString(R.string.slp_faq_k11);
                break;
            case "K12":
                gradeStr = getString(R.string.slp_faq_k12);
                break;
            default:
        }
        return gradeStr;
    }


    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECTED = 1;
    /**
     * Message id used to debounce taps that open the photo options.
     */
    private static final int BEAUTY_IMAGE_ADD = 4;
    /**
     * Image cap enforced by the grid click, the camera result and the picker's own max count.
     */
    private static final int MAX_IMAGE_SIZE = 5;

    /**
     * Looks the view up again on each call and returns "" if it is missing, so callers always get
     * a non-null string.
     */
    public String getDescribeText() {
        describeEdit = (EditText) findViewById(R.id.et_questionDescribe);
        return describeEdit != null ? describeEdit.getText().toString() : "";
    }

    /**
     * Same lookup pattern as getDescribeText, applied to the title field.
     */
    public String getTitleText() {
        titleEdit = (EditText) findViewById(R.id.et_questionTitle);
        return titleEdit != null ? titleEdit.getText().toString() : "";
    }
}
