/*
 * Lets the user answer a question or, when an answer id is passed, edit an existing answer.
 * onCreate checks the question id extra, builds the views, then fetches the question detail. When
 * editing, the matching answer's text and attachment URLs are copied into the editor and the image
 * list. The image grid adapter shares imagePaths with this activity. Adding an image goes through
 * a storage permission check, a throttle and a delayed handler message that opens the gallery
 * picker, and the picked file's path is appended back into imagePaths, up to five.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentImageAdapter;
import cn.edu.pellazo.aicfe.goots.utils.BitmapUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuestionActivity extends BaseActivity {

    /**
     * Required id taken from the "question_id" extra in onCreate and passed to the detail request.
     */
    private String questionId;

    /**
     * Null when writing a new answer. When non-empty it switches the title to edit mode, enables
     * prefill from the detail response and makes a failed detail load close the screen.
     */
    private String answerId;

    /**
     * Body of the last successful detail response; a null body stops all prefill.
     */
    private AnswerItemModel answerItem;

    /**
     * Built over the same imagePaths list, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private AppointmentImageAdapter imageAdapter;

    /**
     * Items shown in the image grid: local file paths from the picker and remote URLs of an edited
     * answer's attachments. The limit of five is checked only when a picked image is added.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Filled only with the attachment URLs of the answer being edited.
     */
    private List<String> uploadPaths = new ArrayList<>();

    private TextView postCommentView;

    private CountingEditText contentEditText;

    private List<String> mImgPath = new ArrayList<String>();
    private RecyclerView imageRecyclerView;

    /**
     * Answer whose id equals answerId. It stays null when no answer matches, and prefill is then
     * skipped.
     */
    private AcceptedAnswer acceptedAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        // Any missing intent or empty question id shows an error toast and finishes before any
        // view is built.
        if (getIntent() == null) {
            MessageUtils.showToast("参数错误");
            finish();
            return;
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("question_id"))) {
            MessageUtils.showToast("参数错误");
            finish();
            return;
        }
        questionId = getIntent().getStringExtra("question_id");
        if (TextUtils.isEmpty(questionId)) {
            MessageUtils.showToast("参数错误");
            finish();
            return;
        }
        // The answer id is optional; leaving it null keeps the screen in new-answer mode.
        if (getIntent().getStringExtra("answer_id") != null) {
            answerId = getIntent().getStringExtra("answer_id");
        }
        // initViews must run after answerId is set, because the title depends on it. It must also
        // run before loadAnswerDetail, whose callback writes into contentEditText and
        // imageAdapter.
        initViews();

        // 加载问题详情及回答
        loadAnswerDetail();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2001);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 2001 is handled; cancelled picks change nothing.
        if (resultCode == RESULT_OK && requestCode == 2001) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String filePath = BitmapUtils.getFilePath(activity2, uri);
                    // The URI is turned into a file path first. An empty path is dropped, and so
                    // is any pick made when five images are already listed, with no message shown.
                    if (!TextUtils.isEmpty(filePath) && imagePaths.size() < 5) {
                        imagePaths.add(filePath);
                        imageAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * 加载问题详情及回答
     */
    private void loadAnswerDetail() {
        Map<String, Object> params = new HashMap<>();
        // Sent as the extra request parameter ignore_delete=1 along with the question id.
        params.put("ignore_delete", 1);
        showLoading();
        ServiceCreator.createGroupService(FaqApi.class)
                .getQuestionDetail(questionId, params)
                .enqueue(new Callback<AnswerItemModel>() {
                    @Override
                    public void onFailure(Call<AnswerItemModel> call, Throwable t) {
                        dismissLoading();
                        // A failure closes the screen only in edit mode; a new answer keeps its
                        // empty form.
                        if (!TextUtils.isEmpty(answerId)) {
                            MessageUtils.showToast("获取问题详情失败，无法修改答案，请重试。");
                            finish();
                        }
                    }

                    @Override
                    public void onResponse(Call<AnswerItemModel> call, Response<AnswerItemModel> response) {
                        dismissLoading();
                        // Non-success HTTP responses are ignored without any message.
                        if (response.isSuccessful()) {
                            answerItem = response.body();
                            if (answerItem == null) {
                                return;
                            }

                            // Prefill runs only when editing and the question has at least one
                            // answer.
                            if (!TextUtils.isEmpty(answerId) && answerItem.getAnswers() != null
                                    && answerItem.getAnswers().size() > 0) {
                                // The first answer with a matching id wins.
                                for (AcceptedAnswer answer : answerItem.getAnswers()) {
                                    if (TextUtils.equals(answerId, answer.getAnswer_id())) {
                                        acceptedAnswer = answer;
                                        break;
                                    }
                                }
                                if (acceptedAnswer == null) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(acceptedAnswer.getAnswer_idea())) {
                                    contentEditText.setText(acceptedAnswer.getAnswer_idea());
                                }
                                if (acceptedAnswer.getAttachments() == null || acceptedAnswer.getAttachments().size() <= 0) {
                                    return;
                                }
                                // Attachments with an empty URL are skipped; each remaining URL
                                // goes into both the display list and uploadPaths.
                                for (AttachmentBean attachment : acceptedAnswer.getAttachments()) {
                                    if (!TextUtils.isEmpty(attachment.getUrl())) {
                                        imagePaths.add(attachment.getUrl());
                                        uploadPaths.add(attachment.getUrl());
                                    }
                                }
                                imageAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
    }

    private void initViews() {
        setTitleText(TextUtils.isEmpty(answerId) ? "回答问题" : "修改答案");
        showRightText();
        setRightText("提交");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty answer before anything else is done.
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    MessageUtils.showToast("请输入回答内容");
                    return;
                }

            }
        });
        postCommentView = findViewById(R.id.tv_post_comments);
        contentEditText = findViewById(R.id.et_content);
        imageRecyclerView = findViewById(R.id.rv_image);
        // The span covers index 0 to 1, colouring only the leading asterisk red.
        SpannableString s = new SpannableString("*发表评论");
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        postCommentView.setText(s);
        imageAdapter = new AppointmentImageAdapter(context2, imagePaths);
        imageAdapter.setShowAddButton(true);
        imageAdapter.setImageActionListener(new AppointmentImageAdapter.ImageActionListener() {
            @Override
            public void onDeleteImage(int position) {
                // The position indexes imagePaths, the list the adapter displays.
                imagePaths.remove(position);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPreviewImage(int position) {
                // The cast holds because imagePaths is created as an ArrayList and never
                // reassigned.
                ImageViewbigActivity.start(activity2, (ArrayList<String>) imagePaths, position);
            }

            @Override
            public void onAddImage(int position) {
                try {
                    // Without storage permission the request dialog is shown and the method
                    // returns. After granting, the user has to tap add again to open the picker.
                    if (!PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) activity2).permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionBuilder.explainReasonBeforeRequest();
                        permissionBuilder.onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                            String message = "星课通需要您授权开启以下权限";
                            scope.showRequestReasonDialog(deniedList, message, "我知道了");
                        });
                        permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                            if (!allGranted) {
                                MessageUtils.showToast("星课通需要您在设置-应用管理-星课通-权限中开启存储权限。");
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // 权限检查异常时继续选择图片
                }
                // Taps that the throttle reports as duplicates are dropped.
                if (RequestThrottle.isDuplicateRequest("AppointmentCoachActivity_addImage")) {
                    return;
                }

                // Clearing a pending 1001 before posting a new one means several taps inside 100
                // ms open only one picker.
                if (handler.hasMessages(1001)) {
                    handler.removeMessages(1001);
                }
                handler.sendEmptyMessageDelayed(1001, 100);

            }
        });
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

}
