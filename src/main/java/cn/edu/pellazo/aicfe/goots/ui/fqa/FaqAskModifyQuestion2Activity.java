/*
 * Lets a student post a new question or edit an existing one, with a title, a description, a
 * subject, a visibility range, up to five images and an optional textbook chapter. Submitting runs
 * as a chain of asynchronous calls: resolveKnowledgeThenLoad looks up a knowledge id,
 * validateAndSubmit checks the text, and showSubmitConfirm starts an upload loop. In that loop,
 * uploadNextImage and uploadAttachment advance the shared uploadedCount and collect uploadInfos.
 * When the loop ends in post mode, requestRecommendQuestions and loadRecommendResources either
 * open a recommendation screen or post the question; in edit mode, submitModifiedQuestion sends
 * the update. The fields course, targetRange, imagePaths, bookChapter, uploadedCount and
 * uploadInfos hold the state between these callbacks. The two fragment listener interfaces let the
 * chapter and filter pickers hand their selection back into bookChapter.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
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
import android.view.ViewGroup;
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
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UnitKnowledgeBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.Ks3Util;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UploadTask;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.network2.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.adapter.ImageAdapter;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachDentryInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachSessionInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.CodeTitleInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionCreateResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionModifyInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionTypeParam;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.FaqCenterBookChapter2Fragment;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each picker fragment calls back into this activity, which pops that fragment's back stack entry
 * by its class name.
 */
public class FaqAskModifyQuestion2Activity extends BaseSwipeBackActivity implements
        FaqCenterBookChapter2Fragment.OnChapterFragmentListener, FaqClassSettingBookChapterFilterFragment.OnFilterFragmentListener {
    /**
     * Set to null in initViews; clickQuestionType acts only when it is non-null.
     */
    private QuestionItemBean questionDetail;

    private RelativeLayout rootLayout;
    private LinearLayout inputLayout;
    /**
     * The question being edited, read from the "question_detail_info" extra. In edit mode it
     * supplies the initial text, course, visibility and attachment URLs. Its attachment list is
     * also what uploadAttachment and collectDeletedAttachmentIds compare imagePaths against.
     */
    private AnswerItemModel questionInfo;
    /**
     * Filled in resolveKnowledgeThenLoad from the stored grade and then matched against "P1", "P2"
     * and "P3".
     */
    private String eduPeriod;//教辅，纲要中需要的section段数的代号
    /**
     * Created on the first confirm click and reused after that. It stays on screen through the
     * whole upload and submit chain until one of the final network callbacks dismisses it.
     */
    private PromptDialog loadingDialog;
    private RecyclerView pictureList;
    private ImageAdapter imageAdapter;
    /**
     * Replaced by the list the album picker returns in onActivityResult.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();//已经选择的照片
    /**
     * Textbook, chapter and knowledge selection. loadClassBookChapter or resolveKnowledgeThenLoad
     * create it empty when it is null, and the fragment callbacks replace it. Its course, period,
     * textbook, chapter ids and knowledge id become the filters of loadRecommendResources.
     */
    private RoleMaterialBean.ClassBookChapter bookChapter;
    private LinearLayout textbookLayout;
    private LinearLayout subjectLayout;
    /**
     * showSubmitConfirm and showCourseDropdown share this field and popupWindow; each call
     * overwrites both with a new popup.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private TextView subjectText;
    private ImageView backImage;
    private TextView tipText;
    private TextView titleText;
    private TextView titleRightText;
    private TextView nextText;
    private EditText titleEdit;
    private EditText describeEdit;
    private RadioGroup stateGroup;
    /**
     * Besides choosing the title and layout in initViews, it decides in uploadNextImage whether
     * the finished upload loop creates a question or updates one.
     */
    private String operateType;//"post" 为发布问题，否则为编辑
    /**
     * Static reference to the latest instance, assigned in onCreate.
     */
    public static FaqAskModifyQuestion2Activity instance;
    private FragmentManager fragmentManager;
    /**
     * Passed to the resource search and the recommendation screen; when empty, the search leaves
     * out the ability filter.
     */
    private String ability;
    /**
     * The fragment most recently created by showChapterFragment; onFilterConfirmed pushes the
     * filtered chapter into it, so it must exist before a filter result arrives.
     */
    private FaqCenterBookChapter2Fragment chapterFragment;
    private LinearLayout chapterContainer;
    /**
     * Holds local file paths and remote URLs of existing attachments, in display order.
     * ImageAdapter receives this same list, so changing it and then calling notifyDataSetChanged
     * refreshes the grid. The album picker's max count and the camera check keep it at five
     * entries or fewer. The upload loop indexes it by uploadedCount.
     */
    private List<String> imagePaths = new ArrayList<>();//图片地址路径
    /**
     * onLastItemVisible sends message 4 with a 100 ms delay. Before sending, it removes any
     * pending message 4, so several quick triggers open only one photo popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showPhotoPopup();
        }
    };

    /**
     * Checked once in onCreate; any that are not granted are requested together.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    List<String> missingPermissions = new ArrayList<>();//未被授予的权限

    /**
     * Subject code sent with every request. It starts at "CN" and is overwritten by the edited
     * question's course or by a choice in the dropdown.
     */
    private String course = "CN";
    /**
     * Takes one of "all", "teacher_visible" or "student_visible", as set by the radio group
     * listener.
     */
    private String targetRange = "all";//默认全部

    /**
     * Index into imagePaths of the next image to process. Each image adds exactly one whether it
     * was skipped as already uploaded, failed or succeeded. For example, with three images the
     * count reaches 3, and uploadNextImage then sees 3 >= 3 and submits.
     */
    private int uploadedCount = 0;//已经发送上传图片次数
    /**
     * Only successful uploads are added, so an image whose upload failed is left out of the
     * submitted attachments. It is cleared each time the user confirms submission.
     */
    private List<AttachUploadInfo> uploadInfos = new ArrayList<>();//上传图片的信息集合
    /**
     * Reset to an empty list whenever another course is chosen. submitModifiedQuestion turns the
     * entries flagged hidden into a JSON question type list.
     */
    private List<CodeTitleInfo> codeTitles = new ArrayList<>();

    /**
     * Post-path step after the similar-question lookup: searches for up to six resources (offset
     * 0, sorted by "most_play") that match bookChapter, then always hands off to
     * showRecommendOrPost. bookChapter is never null here, because resolveKnowledgeThenLoad
     * creates it before the chain starts.
     */
    private void loadRecommendResources(final QuestionPostInfo info,
                                        final SlpFaqRecommendQuestionsBean slpFaqRecommendQuestionsBean,
                                        final List<AttachUploadInfo> uploadInfos) {
        HashMap<String, String> args = new HashMap<>();
        // Each optional filter is added only when non-empty, so an unset field does not narrow the
        // search.
        if (!TextUtils.isEmpty(bookChapter.getCourse())) {
            args.put("course", bookChapter.getCourse());
        }
        if (!TextUtils.isEmpty(bookChapter.getEdu_period())) {
            args.put("edu_period", bookChapter.getEdu_period());
        }
        args.put("exclude", String.valueOf(false));
        args.put("limit", String.valueOf(6));
        args.put("offset", String.valueOf(0));
        args.put("no_course_type", "NONE");
        args.put("sort_type", "most_play");
        if (!TextUtils.isEmpty(ability)) {
            args.put("ability", ability);
        }
        if (!TextUtils.isEmpty(bookChapter.getTextbook_id())) {
            args.put("textbook_id", bookChapter.getTextbook_id());
        }
        if (!TextUtils.isEmpty(bookChapter.getChapterId())) {
            // Holds the comma-joined chapter ids that resolveKnowledgeThenLoad stored on
            // bookChapter.
            args.put("chapter_ids", bookChapter.getChapterId());
        }
        if (!TextUtils.isEmpty(bookChapter.getKnowledgeId())) {
            args.put("knowledge", bookChapter.getKnowledgeId());
        }
        Call<ResourceListBean> recommendResources = ServiceCreator.createLaunchService(ResourceApi.class).searchResourceList(args);
        recommendResources.enqueue(new Callback<ResourceListBean>() {
            @Override
            public void onFailure(Call<ResourceListBean> call, Throwable t) {
                // A network failure passes null resources, so posting still goes ahead without
                // recommendations.
                showRecommendOrPost(info, slpFaqRecommendQuestionsBean, null, uploadInfos);
            }

            @Override
            public void onResponse(Call<ResourceListBean> call, Response<ResourceListBean> response) {
                ResourceListBean resourceListBean = null;
                // A non-2xx response also ends up as null resources.
                if (response.isSuccessful()) {
                    resourceListBean = response.body();
                }
                showRecommendOrPost(info, slpFaqRecommendQuestionsBean, resourceListBean, uploadInfos);
            }
        });
    }

    /**
     * Maps a two-letter course code to its Chinese subject name; any unknown code gives "". It is
     * called in edit mode to show the existing question's subject.
     */
    private String getSubjectName(String value) {
        switch (value) {
            case "CN":
                return "语文";
            case "BI":
                return "生物";
            case "CH":
                return "化学";
            case "EN":
                return "英语";
            case "GE":
                return "地理";
            case "HI":
                return "历史";
            case "MA":
                return "数学";
            case "PH":
                return "物理";
            case "DF":
                return "道德与法治";
            case "PO":
                return "思想品德";
        }

        return "";
    }

    /**
     * Reads the operate type and the question from the intent, binds the widgets and sets up post
     * or edit mode. It must run after setContentView and after onCreate has assigned inputLayout,
     * because the subject row listener uses inputLayout's window token.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.relativeLayout2);
        operateType = getIntent().getStringExtra("question_operate_type");
        pictureList = findViewById(R.id.rv_picture);
        questionInfo = (AnswerItemModel) getIntent().getSerializableExtra("question_detail_info");
        questionDetail = null;
        chapterContainer = findViewById(R.id.slp_faq_add_chapter_ll);
        // Five columns, which matches the five-image limit.
        pictureList.setLayoutManager(new GridLayoutManager(FaqAskModifyQuestion2Activity.this, 5));
        titleEdit = findViewById(R.id.et_questionTitle);
        describeEdit = (EditText) findViewById(R.id.et_questionDescribe);
        imageAdapter = new ImageAdapter(imagePaths, this);
        imageAdapter.setOnImageActionListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onDelete(int position) {
                // Skips the removal while the RecyclerView is computing layout, because notifying
                // the adapter at that moment makes RecyclerView throw; the try block also catches
                // a stale position.
                if (!pictureList.isComputingLayout()) {
                    try {
                        imagePaths.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLastItemVisible(int position) {
                // Reacts only when the reported position is the last child and fewer than five
                // images are held, so with five images no photo popup opens.
                if (position == pictureList.getChildCount() - 1 && imagePaths.size() < 5) {
                    if (handler.hasMessages(4)) {
                        handler.removeMessages(4);
                    }
                    handler.sendEmptyMessageDelayed(4, 100);
                }
            }
        });
        pictureList.setAdapter(imageAdapter);
        subjectLayout = (LinearLayout) findViewById(R.id.line_subject);
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the subject dropdown.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(inputLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The dropdown appears only after the user info request returns the available
                // courses.
                loadAvailableCourses();
            }
        });
        //选择的学科
        subjectText = (TextView) findViewById(R.id.tv_subject);
        backImage = (ImageView) findViewById(R.id.left_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tipText = (TextView) findViewById(R.id.tv_tishi);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleRightText = (TextView) findViewById(R.id.title_right);
        titleText = (TextView) findViewById(R.id.title);
        textbookLayout = findViewById(R.id.line_add_textbook);
        // The textbook row and the next text both open the chapter picker by first loading the
        // course's teaching material.
        textbookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadClassBookChapter();
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadClassBookChapter();
            }
        });

        //可见状态
        RadioButton allBtn = (RadioButton) findViewById(R.id.slp_faq_student_question_all);
        RadioButton teacherBtn = (RadioButton) findViewById(R.id.slp_faq_student_question_teacher);
        RadioButton studentBtn = (RadioButton) findViewById(R.id.slp_faq_student_question_student);
        stateGroup = (RadioGroup) findViewById(R.id.Radio_state);
        // RadioGroup.check also fires this listener, so the edit-mode check calls further down set
        // targetRange as well.
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.slp_faq_student_question_all: //全部可见
                        targetRange = "all";
                        break;
                    case R.id.slp_faq_student_question_teacher: //对老师可见
                        targetRange = "teacher_visible";
                        break;
                    case R.id.slp_faq_student_question_student: //对同学可见
                        targetRange = "student_visible";
                        break;
                }
            }
        });



        // Post mode keeps the subject selectable and shows the textbook row and tip. Edit mode
        // pre-fills the form, locks the subject, hides the textbook row and seeds imagePaths with
        // the existing attachment URLs. Those URLs are later recognised in uploadAttachment and
        // collectDeletedAttachmentIds.
        if ("post".equals(operateType)) {
            titleText.setText("发布问题");
            subjectLayout.setEnabled(true);
            textbookLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else { //编辑模式
            titleText.setText("编辑问题");
            if (questionInfo != null) {
                titleEdit.setText(questionInfo.getTitle());
                describeEdit.setText(questionInfo.getContent());
                subjectText.setText(getSubjectName(questionInfo.getCourse()));
                course = questionInfo.getCourse();
                // Any other range leaves targetRange at its default "all" and calls no check.
                if ("teacher_visible".equals(questionInfo.getTarget_range())) {
                    stateGroup.check(R.id.slp_faq_student_question_teacher);
                } else if ("student_visible".equals(questionInfo.getTarget_range())) {
                    stateGroup.check(R.id.slp_faq_student_question_student);
                }
                subjectLayout.setEnabled(false);
                textbookLayout.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                if (questionInfo.getAttachments() != null && questionInfo.getAttachments().size() != 0) {
                    for (int i = 0; i <= questionInfo.getAttachments().size() - 1; i++) {
                        imagePaths.add(questionInfo.getAttachments().get(i).getUrl());
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }

        titleRightText.setText("提交");
        // A debounced click listener, so one tap starts the submit chain only once.
        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                resolveKnowledgeThenLoad();
            }
        });
    }

    /**
     * Decides between opening the recommendation screen and posting at once. If any resources or
     * any similar questions came back, it dismisses the loading dialog and navigates, passing an
     * operation log id of 0 when the bean is null. If both are empty, it posts directly. For
     * example, null resources with two similar questions takes the second branch; with neither,
     * postQuestion runs and the dialog stays until that call's callback.
     */
    private void showRecommendOrPost(QuestionPostInfo info, SlpFaqRecommendQuestionsBean slpFaqRecommendQuestionsBean,
                                     ResourceListBean resources, List<AttachUploadInfo> uploadInfos) {

        if (resources != null && resources.getItems() != null && resources.getItems().size() > 0) {
            loadingDialog.dismiss();
            FaqNavigator.openRecommendQuestions(FaqAskModifyQuestion2Activity.this, slpFaqRecommendQuestionsBean,
                    info, resources, bookChapter, ability, slpFaqRecommendQuestionsBean != null ? slpFaqRecommendQuestionsBean.operationLogId : 0);
        } else if (slpFaqRecommendQuestionsBean != null
                && slpFaqRecommendQuestionsBean.questions != null && slpFaqRecommendQuestionsBean.questions.size() > 0) {
            loadingDialog.dismiss();
            FaqNavigator.openRecommendQuestions(FaqAskModifyQuestion2Activity.this, slpFaqRecommendQuestionsBean,
                    info, resources, bookChapter, ability, slpFaqRecommendQuestionsBean != null ? slpFaqRecommendQuestionsBean.operationLogId : 0);
        } else {
            if (slpFaqRecommendQuestionsBean != null) {
                // The bean can be non-null here only with an empty question list, because
                // requestRecommendQuestions passes null otherwise.
                postQuestion(uploadInfos, slpFaqRecommendQuestionsBean != null ? slpFaqRecommendQuestionsBean.operationLogId : 0);
            } else {
                postQuestion(uploadInfos, 0);
            }
        }
    }

    /**
     * Fetches the user info with the token service. Only a successful response that has student
     * info and an available-courses list opens the dropdown; a failure does nothing visible.
     */
    private void loadAvailableCourses() {

        Call<PersonInfo> userInfo = ServiceCreator.createTokenService(GootsApi.class).getUserInfo();
        userInfo.enqueue(new Callback<PersonInfo>() {
            @Override
            public void onFailure(Call<PersonInfo> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<PersonInfo> call, Response<PersonInfo> response) {
                if (response.isSuccessful()) {
                    PersonInfo body = response.body();
                    if (body != null && body.getStudent_info() != null && body.getStudent_info().getAvailable_courses() != null) {
                        List<String> datas = body.getStudent_info().getAvailable_courses();


                        showCourseDropdown(datas);
                    }
                }
            }
        });
    }

    /**
     * Final edit-path call. It sends title, content, course, targetRange and terminal "App". It
     * adds new_attachments only when uploads succeeded and delete_attachments only when some
     * original images were removed, and it updates the question by questionInfo's id.
     */
    private void submitModifiedQuestion() {
        QuestionModifyInfo info = new QuestionModifyInfo();
        if (uploadInfos != null && uploadInfos.size() > 0) {
            info.setNew_attachments(uploadInfos);
        }
        info.setTitle(getTitleText());
        info.setContent(getDescribeText());
        if (codeTitles != null && codeTitles.size() > 0) {
            List<QuestionTypeParam> data = new ArrayList<>();
            for (int i = 0; i < codeTitles.size(); i++) {
                CodeTitleInfo typeInfo = codeTitles.get(i);
                // Only entries flagged hidden become question type parameters.
                if (typeInfo.isHidden()) {
                    QuestionTypeParam param = new QuestionTypeParam();
                    param.setCode(typeInfo.getCode());
                    // For the localized "other" type, the user's own text replaces the generic
                    // name.
                    param.setName(typeInfo.getName().equals(getString(R.string.slp_faq_other_type)) ? typeInfo.getOtherType()
                            : typeInfo.getName());
                    data.add(param);
                }
            }
            info.setQuestionType(new Gson().toJson(data));
        }
        // Returns null when the original attachment list holds a null entry; the null check below
        // then leaves the key out.
        List<String> delete_attachments = collectDeletedAttachmentIds();
        Map<String, Object> updateArgs = new HashMap<>();
        //新增标题
        updateArgs.put("title", titleEdit.getText() + "");
        //修改的内容补充
        updateArgs.put("content", describeEdit.getText() + "");
        //新增科目
        updateArgs.put("course", course);
        //新增可见性
        updateArgs.put("target_range", targetRange);
        //新增终端
        updateArgs.put("terminal", "App");
        if (uploadInfos != null && uploadInfos.size() > 0) {
            updateArgs.put("new_attachments", info.getNew_attachments());
        }

        if (delete_attachments != null && delete_attachments.size() > 0) {
            updateArgs.put("delete_attachments", delete_attachments);
        }
        // Needs questionInfo to be non-null, which holds on the edit path where the question came
        // in through the intent.
        Call<okhttp3.ResponseBody> call = ServiceCreator.createGroupService(FaqApi.class).updateQuestion(questionInfo.getQuestion_id(), updateArgs);
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                MessageUtils.showToast("问题提交失败");
            }

            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    MessageUtils.showToast("修改成功");

                    Intent intent = new Intent();
                    // The value 1 and the "refresh" tag tell the caller that a question was
                    // edited; finishWithResult sends 0 after a post.
                    intent.putExtra("question_operate", 1);
                    intent.putExtra("tag", "refresh");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MessageUtils.showToast("问题提交失败");
                }
            }
        });
    }

    /**
     * Shows a bottom popup with camera, album and cancel options. It dims the window to half
     * alpha, and the dismiss listener restores full alpha however the popup closes.
     */
    private void showPhotoPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        setWindowAlpha(0.5f);

        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older Android versions.
        BitmapDrawable dw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        TextView photo_tv = view.findViewById(R.id.answer_camera);
        TextView photo_album_tv = view.findViewById(R.id.answer_map);
        TextView cancel_tv = view.findViewById(R.id.answer_cancle);
        /*选择照片弹窗取消*/
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        /*通过相册获取图片*/
        photo_album_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album picker with a limit of five, already seeded with the current
                // imagePaths. The result comes back to onActivityResult with request code 1. The
                // cast works because imagePaths is created as an ArrayList.
                com.lcw.library.imagepicker.ImagePicker.getInstance().setTitle(("标题")).showCamera(false).showImage(true).showVideo(false).setMaxCount(5).setSingleType(true).setImagePaths((ArrayList<String>) imagePaths).setImageLoader(new GlideLoader()).start(FaqAskModifyQuestion2Activity.this, 1);
                popupWindow.dismiss();
            }
        });
        /*拍照上传照片*/
        photo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo path comes back through the "path" extra, which onActivityResult reads
                // from any result.
                openCamera();
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Final post-path call. It sends the create request from the map with title, content, course,
     * targetRange, terminal "App" and the uploaded attachments. On success it logs the operation
     * when a question id came back, shows a toast and finishes with result 0.
     */
    private void postQuestion(final List<AttachUploadInfo> attachments, final long operateLogId) {
        QuestionPostInfo info = new QuestionPostInfo();
        if (attachments != null) {
            info.setAttachments(attachments);
        }
        info.setCourse(course);
        info.setContent(describeEdit.getText() + "");
        info.setTitle(titleEdit.getText() + "");
        info.setTarget_range(targetRange);
        info.setTerminal("App");
        ALog.i("TAGattachments", "postQuestion: " + new Gson().toJson(attachments));
        Map<String, Object> updateArgs = new HashMap<>();
        //新增标题
        updateArgs.put("title", titleEdit.getText() + "");
        //修改的内容补充
        updateArgs.put("content", describeEdit.getText() + "");
        //新增科目
        updateArgs.put("course", course);
        //新增可见性
        updateArgs.put("target_range", targetRange);
        //新增终端
        updateArgs.put("terminal", "App");
        updateArgs.put("attachments", attachments);
        Call<QuestionCreateResult> call = ServiceCreator.createGroupService(FaqApi.class).createQuestion(updateArgs);
        call.enqueue(new Callback<QuestionCreateResult>() {
            @Override
            public void onFailure(Call<QuestionCreateResult> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<QuestionCreateResult> call, Response<QuestionCreateResult> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    QuestionCreateResult result = response.body();
                    if (result != null && !TextUtils.isEmpty(result.getQuestionId())) {
                        // A result of -1 is logged against the similar-question operation id; that
                        // id is 0 when no similar questions were found.
                        postOperationLog(operateLogId, result.getQuestionId(), -1);
                    }
                    Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题已发布，请等待教师为你解答", Toast.LENGTH_SHORT).show();
                    finishWithResult();
                } else {
                    Toast.makeText(FaqAskModifyQuestion2Activity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * First network step after the uploads in post mode: asks for questions similar to the entered
     * text. Every outcome (failure, error status, empty list) calls loadRecommendResources exactly
     * once, with null in place of the bean unless questions were returned.
     */
    private void requestRecommendQuestions() {
        final QuestionPostInfo info = new QuestionPostInfo();
        if (uploadInfos != null && uploadInfos.size() > 0) {
            info.setAttachments(uploadInfos);
        }
        info.setCourse(course);
        info.setContent(describeEdit.getText() + "");
        info.setTitle(titleEdit.getText() + "");
        info.setTarget_range(targetRange);
        Map<String, Object> updateArgs = new HashMap<>();
        //新增标题
        updateArgs.put("title", titleEdit.getText() + "");
        //修改的内容补充
        updateArgs.put("content", describeEdit.getText() + "");
        //新增科目
        updateArgs.put("course", course);
        //新增可见性
        updateArgs.put("target_range", targetRange);
        Call<SlpFaqRecommendQuestionsBean> call = ServiceCreator.createGroupService(FaqApi.class).getSameQuestions(updateArgs);
        call.enqueue(new Callback<SlpFaqRecommendQuestionsBean>() {
            @Override
            public void onFailure(Call<SlpFaqRecommendQuestionsBean> call, Throwable t) {
                loadRecommendResources(info, null, uploadInfos);
            }

            @Override
            public void onResponse(Call<SlpFaqRecommendQuestionsBean> call, Response<SlpFaqRecommendQuestionsBean> response) {
                if (response.isSuccessful()) {
                    SlpFaqRecommendQuestionsBean slpFaqRecommendQuestionsBean = response.body();
                    if (slpFaqRecommendQuestionsBean != null && slpFaqRecommendQuestionsBean.questions != null
                            && slpFaqRecommendQuestionsBean.questions.size() > 0) {
                        loadRecommendResources(info, slpFaqRecommendQuestionsBean, uploadInfos);
                    } else {
                        loadRecommendResources(info, null, uploadInfos);
                    }
                } else {
                    loadRecommendResources(info, null, uploadInfos);
                }
            }
        });
    }

    /**
     * Asks the user to confirm in a centered popup of fixed pixel size. Confirming shows the
     * loading dialog and starts the upload loop.
     */
    private void showSubmitConfirm() {
        //弹出确认提交问题的窗口
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        popupView = View.inflate(this, R.layout.popup_item_submit, null);
        //生成一个popupwindow
        popupWindow = new PopupWindow(popupView, 700, 400);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(false);


        popupWindow.setTouchable(true);
        // 设置popupwindow外的背景
        BitmapDrawable btmDraw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(btmDraw);
        setWindowAlpha(0.5f);
        TextView contentTxt = popupView.findViewById(R.id.content);
        contentTxt.setText("是否确认提交问题?");
        TextView confirmBtn = popupView.findViewById(R.id.btn_ok);
        TextView cancelBtn = popupView.findViewById(R.id.btn_cancle);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creates the dialog once and reuses it on later attempts.
                if (loadingDialog == null) {
                    loadingDialog = loadingDialog;
                    loadingDialog = new PromptDialog(FaqAskModifyQuestion2Activity.this);
                }
                loadingDialog.show();
                loadingDialog.setMessage("正在上传问题,请稍等。。。");
                if (uploadInfos == null) {
                    uploadInfos = new ArrayList<>();
                }
                // Resetting is needed because an earlier attempt can leave the counter at the end
                // and uploadInfos filled. Without it, the images would be skipped and the
                // attachments sent twice.
                uploadInfos.clear();
                uploadedCount = 0;

                // Only the first step runs here; each upload callback calls the next one.
                uploadNextImage();
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

    // 检查权限
    private void checkAndRequestPermissions() {
        // Builds the missing list again on each call, so permissions granted since the last check
        // are not requested again.
        missingPermissions.clear(); // 清空列表

        // 检查所有权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        // 如果有权限未被授予，则发起请求
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    1);
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        //进入相机页面
        TakePhotoActivity.start(this, "");
    }

    /**
     * 获取当前学科的课本教材，并打开章节选择页
     */
    private void loadClassBookChapter() {
        // Makes sure bookChapter exists and asks the server for the current course's teaching
        // material. On success it copies course, period, grade and material code and name into
        // bookChapter, keeping any chapter or knowledge already chosen. The chapter picker opens
        // whether the request fails or succeeds.
        if (bookChapter == null) {
            bookChapter = new RoleMaterialBean.ClassBookChapter();
        }
        Map<String, Object> args = new HashMap<>();
        args.put("course", course);
        Call<RoleMaterialBean> call = ServiceCreator.createGroupService(FaqApi.class).getQuestionMaterials(args);
        call.enqueue(new Callback<RoleMaterialBean>() {
            @Override
            public void onFailure(Call<RoleMaterialBean> call, Throwable t) {


                showChapterFragment(bookChapter);
            }

            @Override
            public void onResponse(Call<RoleMaterialBean> call, Response<RoleMaterialBean> response) {

                if (response.isSuccessful()) {
                    RoleMaterialBean bean = response.body();
                    if (bean != null) {
                        bookChapter.setCourse(bean.getCourse());
                        bookChapter.setEdu_period(bean.getEdu_period());
                        bookChapter.setGrade(bean.getGrade());
                        bookChapter.setTeaching_material_code(bean.getTeaching_material_code());
                        bookChapter.setTeaching_material_name(bean.getTeaching_material_name());
                        // The material name also becomes the chapter title shown in the picker.
                        bookChapter.setTitle(bean.getTeaching_material_name());
                    }
                }

                showChapterFragment(bookChapter);
            }
        });
    }

    /***
     * 问题编辑或者发布时根据文本内容获取知识点ID
     */
    private void resolveKnowledgeThenLoad() {
        // First step of submitting: tries to attach a knowledge id to bookChapter. Every branch
        // ends in validateAndSubmit, so the input is checked only after the lookup finishes, and a
        // lookup error never stops submission. For example, chapter ids ["a", "b"] become "a,b"
        // and take the chapter branch, while none at all become "" and take the text-intention
        // branch.
        if (bookChapter == null) {
            bookChapter = new RoleMaterialBean.ClassBookChapter();
        }
        String chapterId;
        if (bookChapter.getChapterIds() != null) {
            chapterId = TextUtils.join(",", bookChapter.getChapterIds());
        } else {
            chapterId = "";
        }
        bookChapter.setChapterId(chapterId);
        if (TextUtils.isEmpty(bookChapter.getChapterId())) {//从知识点， 根据问题内容，获取可能匹配的知识点
            // The stored grade gives a period code, which gives a localized section label; any
            // other code leaves the section as "".
            String grade = AppPreferences.getInstance().getGrade();
            StudentInfo info = new StudentInfo();
            eduPeriod = info.getEduPeriod(grade);//获取教学段数代号
            String section = "";
            switch (eduPeriod) {
                case "P1":
                    section = getString(R.string.slp_res_center_filter_period_p1);
                    break;
                case "P2":
                    section = getString(R.string.slp_res_center_filter_period_p2);
                    break;
                case "P3":
                    section = getString(R.string.slp_res_center_filter_period_p3);
                    break;
            }

            Map<String, String> args = new HashMap<>();
            args.put("section", section);
            args.put("subject", CodeDBManager.getManager().getNameByCode(course));
            args.put("question_title", titleEdit.getText() + "");
            args.put("question_content", describeEdit.getText() + "");
            args.put("concept_id", "");
            args.put("concept_name", "");
            args.put("ability_id", "");
            Call<LinkedHashMap<String, String>> call = ServiceCreator.createGroupService(FaqApi.class).getQuestionIntention(args);
            call.enqueue(new Callback<LinkedHashMap<String, String>>() {
                @Override
                public void onFailure(Call<LinkedHashMap<String, String>> call, Throwable t) {
                    validateAndSubmit();
                }

                @Override
                public void onResponse(Call<LinkedHashMap<String, String>> call, Response<LinkedHashMap<String, String>> response) {
                    if (response.isSuccessful()) {
                        LinkedHashMap<String, String> body = response.body();
                        // Only the "knowledge0" entry of the returned map is used, and its name is
                        // looked up in the local knowledge database.
                        if (body != null && body.containsKey("knowledge0")) {
                            String knowledgeId = body.get("knowledge0");
                            bookChapter.setKnowledgeId(knowledgeId);
                            if (!TextUtils.isEmpty(bookChapter.getKnowledgeId())) {
                                bookChapter.setKnowledgeName(KnowledgeDBManager.getManager().getNameByCode(bookChapter.getKnowledgeId()));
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
            });
        } else {  //从章节，根据Id获取知识点ID
            // Asks for the knowledge units under the selected chapter ids and takes the first
            // unit's code as both knowledge id and container id; its name is stored only when that
            // code is non-empty.
            Map<String, Object> args = new HashMap<>();
            args.put("objectId", bookChapter.getChapterId());
            Call<List<UnitKnowledgeBean>> call = ServiceCreator.createWebService(TeachingMaterialApi.class).getUnitKnowledge(args);
            call.enqueue(new Callback<List<UnitKnowledgeBean>>() {
                @Override
                public void onFailure(Call<List<UnitKnowledgeBean>> call, Throwable t) {
                    validateAndSubmit();
                }

                @Override
                public void onResponse(Call<List<UnitKnowledgeBean>> call, Response<List<UnitKnowledgeBean>> response) {
                    if (response.isSuccessful()) {
                        List<UnitKnowledgeBean> bean = response.body();
                        if (bean != null && bean.size() > 0) {
                            bookChapter.setKnowledgeId(bean.get(0).getKnowledgeCode());
                            bookChapter.setContainerId(bean.get(0).getKnowledgeCode());
                            if (!TextUtils.isEmpty(bookChapter.getKnowledgeId())) {
                                bookChapter.setKnowledgeName(bean.get(0).getKnowledgeName());
                            }
                        }
                    }
                    validateAndSubmit();
                }
            });
        }
    }

    /**
     * Shows a dropdown 220 pixels wide below the subject row, listing display names looked up from
     * the course codes. A tap uses the same index in both lists, so the chosen name and code
     * match. It also clears codeTitles, which belonged to the previous subject.
     */
    private void showCourseDropdown(final List<String> courses) {
        //初始化弹窗视图
        popupView = View.inflate(FaqAskModifyQuestion2Activity.this, R.layout.popup_item, null);
        //生成一个popupwindow
        popupWindow = new PopupWindow(popupView, 220, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // 设置popupwindow外的背景
        BitmapDrawable btmDraw = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(btmDraw);
        RecyclerView recyclerView = popupView.findViewById(R.id.recy_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(FaqAskModifyQuestion2Activity.this));
        final ArrayList<String> courseNames = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            courseNames.add(CodeDBManager.getManager().getNameByCode(courses.get(i)));
        }

        final CourseAdapter courseAdapter = new CourseAdapter(FaqAskModifyQuestion2Activity.this, courseNames);
        recyclerView.setAdapter(courseAdapter);
        //一定要在View或者Activity显示出来之后调用才有效
        popupWindow.showAsDropDown(subjectLayout);
        courseAdapter.setOnCourseSelectListener(new CourseAdapter.OnCourseSelectListener() {
            @Override
            public void onCourseSelected(int position) {
                codeTitles = new ArrayList<>();
                subjectText.setText(courseNames.get(position));
                course = courses.get(position);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 添加问题操作日志
     */
    private void postOperationLog(long operateLogId, String questionId, int questionResult) {
        HashMap<String, String> args = new HashMap<>();
        args.put("result", String.valueOf(questionResult));
        args.put("question_id", String.valueOf(questionId));
        args.put("chapter", "");
        args.put("chapter_knowledges", "");
        args.put("resource_match", String.valueOf(0));
        args.put("ability", "");
        args.put("resource_id", "");
        args.put("watch_resource_id", "");
        args.put("time", String.valueOf(0));
        Call<okhttp3.ResponseBody> call = ServiceCreator.createGroupService(FaqApi.class).logSameQuestion(operateLogId, args);
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadAttachment(String path) {
        // Each call ends with one increment of uploadedCount and one call to uploadNextImage:
        // directly for a known URL, or through the upload listener. An empty path returns without
        // doing either.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        //原问题中已有的网络图片不再上传
        if (path.startsWith("http") || path.startsWith("https")) {
            for (AttachmentModel attachmentModel : questionInfo.getAttachments()) {
                if (TextUtils.equals(attachmentModel.getUrl(), path)) {
                    uploadedCount++;
                    uploadNextImage();
                    return;
                }
            }
        }
        final UploadTask task = new UploadTask(path);
        task.setListener(new UploadTask.UploadListener() {
            @Override
            public void onUploadFail(String path) {
                uploadedCount++;
                uploadNextImage();
                //上传失败
            }

            @Override
            public void onUploadStart(String path) {
            }

            // Only this callback adds to uploadInfos, after converting the storage result with
            // buildUploadInfo.
            @Override
            public void onUploadSuccess(KS3UploadInfoResult info, String path) {
                //更新上传图片信息
                uploadedCount++;
                if (uploadInfos == null) {
                    uploadInfos = new ArrayList<>();
                }
                AttachUploadInfo uploadInfo = buildUploadInfo(info);
                uploadInfos.add(uploadInfo);
                uploadNextImage();
            }
        });
        task.execute();
    }

    /**
     * Checks the form in order and stops at the first problem with a toast. The title must be
     * non-empty and 5 to 50 characters long, inclusive; the description must be non-empty and 10
     * to 200. For example, a 4- or 51-character title is rejected and a 50-character one passes.
     * Only when every check passes does the confirm popup appear.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_no_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(describeEdit.getText())) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_no_describe, Toast.LENGTH_SHORT).show();
            return;
        }
        if (titleEdit.getText().length() < 5) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
            return;
        } else if (titleEdit.getText().length() > 50) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_title_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (describeEdit.getText().length() < 10) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
            return;
        } else if (describeEdit.getText().length() > 200) {
            Toast.makeText(FaqAskModifyQuestion2Activity.this, R.string.slp_faq_post_question_describe_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        showSubmitConfirm();
    }

    /**
     * Converts a storage upload result into the attachment payload the question APIs expect.
     */
    private AttachUploadInfo buildUploadInfo(KS3UploadInfoResult info) {
        AttachUploadInfo data = new AttachUploadInfo();
        data.setSource_file_name(info.getName());
        AttachDentryInfo uploadInfo = new AttachDentryInfo();
        // The dentry id is the current time in milliseconds as a string.
        uploadInfo.setDentry_id(String.valueOf(System.currentTimeMillis()));
        uploadInfo.setName(info.getName());
        // The size is narrowed to int.
        uploadInfo.setSize((int) info.getSize());
        data.setUpload_info(uploadInfo);
        AttachSessionInfo sessionInfo = new AttachSessionInfo();
        sessionInfo.setAccess_url(info.getUrl());
        // The destination path is the storage bucket name from Ks3Util.
        sessionInfo.setDist_path(Ks3Util.bucket);
        data.setUpload_session(sessionInfo);
        return data;

    }

    /**
     * The order matters: the layout loads before any lookup, inputLayout is assigned before
     * initViews uses its token, and bindEnterKey runs after initViews has assigned titleEdit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_ask_modify_question);
        checkAndRequestPermissions();
        fragmentManager = getSupportFragmentManager();
        //移除系统恢复的碎片
        if (savedInstanceState != null) {
            // Removes each restored fragment in its own transaction, so a picker fragment does not
            // come back without the state this activity keeps.
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        instance = this;
        inputLayout = (LinearLayout) findViewById(R.id.line_tiwem);
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(inputLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        initViews();
        bindEnterKey();
    }

    /*拦截标题输入框的Enter键*/
    public void bindEnterKey() {
        //动态通过setOnEditorActionListener()方法监听用户动作
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the Enter key so its default action, such as a line
                // break, does not happen in the title; every other action falls through.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Ends a successful post: the value 0 tells the caller a question was created, compared with 1
     * after an edit.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("question_operate", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Changes the alpha of the whole activity window to dim it behind popups; the popups call it
     * with 0.5 on show and 1.0 on dismiss.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Ends the activity the same way as a successful post.
     */
    public void finishAfterCancel() {
        finishWithResult();
    }

    /*添加课本、知识点取消事件*/
    @Override
    public void onChapterCancel() {
        // Popping inclusively removes the entry that showChapterFragment added under this name,
        // along with anything above it.
        fragmentManager.popBackStackImmediate(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void clickQuestionType(View view) {
        if (questionDetail != null && questionDetail.getQuestionType() != null) {
            questionDetail.getQuestionType();
        }
    }

    /*添加章节*/
    @Override
    public void onChapterConfirm(RoleMaterialBean.ClassBookChapter classBookChapter) {
        // Adopts the picked chapter and redraws the container as a single item with the chapter's
        // name, which reopens the picker when tapped. When the name is empty, the container is
        // left empty.
        fragmentManager.popBackStackImmediate(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        bookChapter = classBookChapter;
        chapterContainer.removeAllViews();
        if (!TextUtils.isEmpty(bookChapter.getChapterName())) {
            View item = LayoutInflater.from(FaqAskModifyQuestion2Activity.this).inflate(R.layout.slp_faq_chapter_tv_item_layout, null);
            TextView chapterTv = item.findViewById(R.id.slp_faq_tv_chapter);
            chapterTv.setText(bookChapter.getChapterName());
            chapterContainer.addView(item);
            chapterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadClassBookChapter();
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // Removes the filter fragment's back stack entry by class name, inclusively.
        fragmentManager.popBackStackImmediate(FaqClassSettingBookChapterFilterFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onChapterClear() {
        // Clearing closes the chapter picker in the same way as cancelling; bookChapter is left as
        // it was.
        fragmentManager.popBackStackImmediate(FaqCenterBookChapter2Fragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /*选择科目和教材版本*/
    @Override
    public void onFilterConfirmed(RoleMaterialBean.ClassBookChapter classBookChapter) {
        // Stores the filtered chapter, turns the localized period label back into its code, then
        // hands the chapter to the open chapter picker. This needs a non-null edu period and an
        // existing chapterFragment. The label-to-code mapping is the reverse of the one in
        // resolveKnowledgeThenLoad.
        bookChapter = classBookChapter;
        fragmentManager.popBackStackImmediate(FaqClassSettingBookChapterFilterFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (classBookChapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p1))) {
            classBookChapter.setEdu_period("P1");
        } else if (classBookChapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p2))) {
            classBookChapter.setEdu_period("P2");
        } else if (classBookChapter.getEdu_period().equals(getString(R.string.slp_res_center_filter_period_p3))) {
            classBookChapter.setEdu_period("P3");
        }
        chapterFragment.setChapter(classBookChapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker was seeded with the current images, so its selection replaces imagePaths
        // entirely.
        if (requestCode == 1 && resultCode == RESULT_OK) { //从相册获取图片
            imagePaths.clear();
            selectedItems.clear();
            selectedItems = (ArrayList<String>) data.getStringArrayListExtra("selectItems");
            imagePaths.addAll(selectedItems);
            imageAdapter.notifyDataSetChanged();
        }
        // This runs for every result, whatever the request code. A returned "path" is appended
        // only while fewer than five images are held.
        if (data != null) {
            String result = data.getStringExtra("path");
            //直接拍照的照片路径
            if (result != null && result != null && !TextUtils.isEmpty(result) && imagePaths.size() < 5) {
                imagePaths.add(result);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Drives the upload loop: while uploadedCount is below the number of images, it processes the
     * next path; once every image is done, it moves on to the post or edit request. For example,
     * with two images it uploads index 0, then index 1, then the count of 2 triggers the submit.
     * With no images it submits at once.
     */
    public void uploadNextImage() {
        if ("post".equals(operateType)) {
            if (imagePaths.size() == 0 || uploadedCount >= imagePaths.size()) {
                //图片上传完毕或者有问题，提交问题内容
                requestRecommendQuestions();
            } else {
                uploadAttachment(imagePaths.get(uploadedCount));
            }
        } else {
            if (imagePaths.size() == 0 || uploadedCount >= imagePaths.size()) {
                //图片上传完毕或者有问题，提交问题内容
                ALog.i("TAGlstCsUri", "--图片数量：" + 2 + "---" + imagePaths.size());
                submitModifiedQuestion();
            } else {
                uploadAttachment(imagePaths.get(uploadedCount));
            }
        }
    }

    /**
     * 收集已被删除的原问题中照片的Id
     */
    private List<String> collectDeletedAttachmentIds() {
        // Returns the ids of original attachments whose URL no longer appears in imagePaths. If
        // imagePaths is empty, every original counts as deleted. For example, originals A and B
        // with imagePaths [A's URL, a local file] give [B's id]. A null entry makes the whole
        // result null.
        List<String> ids = new ArrayList<>();
        if (questionInfo != null && questionInfo.getAttachments() != null) {
            for (int i = 0; i < questionInfo.getAttachments().size(); i++) {
                AttachmentModel model = questionInfo.getAttachments().get(i);
                if (model == null) { //问题没有附件
                    return null;
                }
                boolean isSame = false;
                if (imagePaths != null && imagePaths.size() > 0) {
                    for (int j = 0; j < imagePaths.size(); j++) {//依次遍历判断附件是否出现在编辑后的原问题中
                        if (model.getUrl().equals(imagePaths.get(j))) {
                            isSame = true;
                            break;
                        }
                    }
                } else {
                    isSame = false;
                }
                if (!isSame) {
                    ids.add(model.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Creates a new picker fragment each time and adds it to the back stack under its class name,
     * which the cancel, clear and confirm callbacks pop. commitAllowingStateLoss lets this run
     * from network callbacks after the state has been saved.
     */
    public void showChapterFragment(RoleMaterialBean.ClassBookChapter classBookChapter) {
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        chapterFragment = FaqCenterBookChapter2Fragment.newInstance(classBookChapter, course);
        mFragmentTransaction.replace(R.id.filter_container, chapterFragment, FaqCenterBookChapter2Fragment.class.getName());
        mFragmentTransaction.addToBackStack(FaqCenterBookChapter2Fragment.class.getName());
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks the view up again, stores it in titleEdit, and returns "" if the view is not found.
     */
    public String getTitleText() {
        EditText et_ques = (EditText) findViewById(R.id.et_questionTitle);
        titleEdit = et_ques;
        if (et_ques != null) {
            return et_ques.getText().toString();
        }
        return "";
    }

    /**
     * Works like getTitleText, for the description field.
     */
    public String getDescribeText() {
        EditText et_describe = (EditText) findViewById(R.id.et_questionDescribe);
        describeEdit = et_describe;
        if (et_describe != null) {
            return et_describe.getText().toString();
        }
        return "";
    }
}
