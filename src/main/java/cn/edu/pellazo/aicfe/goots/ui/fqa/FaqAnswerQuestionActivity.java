/*
 * Screen where the user answers one question, identified by the "question_id" intent extra, with
 * two texts: the solution steps and the reasoning behind them. Tapping the title bar's right-hand
 * button checks that both fields are filled, then sends them asynchronously through the group
 * service's FaqApi. On success it returns RESULT_OK with a "refresh" tag to the caller and closes;
 * on failure it stays open so the user can retry.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaqAnswerQuestionActivity extends BaseActivity {

    private EditText thinkingEdit;
    private EditText answerEdit;
    /**
     * Both Editables are captured once in initViews and turned into strings only at submit time,
     * so they carry whatever the user has typed by then.
     */
    private Editable answerText;
    private Editable thinkingText;

    private String questionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_answer_question);
        initViews();
    }

    private void initViews() {
        thinkingEdit = findViewById(R.id.edt_thinking);
        answerEdit = findViewById(R.id.edt_answer);
        RecyclerView pictureView = findViewById(R.id.rv_picture);

        // May be null if the caller omits the extra; it is passed to the request unchanged.
        questionId = getIntent().getStringExtra("question_id");
        answerText = answerEdit.getText();
        thinkingText = thinkingEdit.getText();

        setTitle("回答问题");
        showRightText();
        setRightText("提交");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer field is checked before the reasoning field, so only the first empty
                // field gets a toast.
                if (TextUtils.isEmpty(answerEdit.getText())) {
                    MessageUtils.showToast("请输入解题步骤");
                    return;
                }
                if (TextUtils.isEmpty(thinkingEdit.getText())) {
                    MessageUtils.showToast("请输入解题思路");
                    return;
                }

                submitAnswer();
            }
        });
    }

    private void submitAnswer() {
        // Every path through the callback calls dismissLoading, so the indicator never stays up.
        showLoading();
        Map params = new HashMap<>();
        // The empty-string concatenation calls toString on the Editable, giving its current plain
        // text.
        params.put("content", "" + answerText);
        params.put("answerIdea", "" + thinkingText);
        ServiceCreator.createGroupService(FaqApi.class)
                .setAnswerTag(questionId, params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissLoading();
                        LogUtils.errorToFile("submitAnswer onFailure");
                        MessageUtils.showToast("提交我的回答失败，请重试。");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();
                        if (response.isSuccessful()) {
                            // The "refresh" tag lets the launching screen know it should reload
                            // its data.
                            setResult(RESULT_OK, new Intent().putExtra("tag", "refresh"));
                            MessageUtils.showToast("提交我的回答成功。");
                            finish();
                        } else {
                            // Only reached when the response is unsuccessful, so the logged flag
                            // always reads false.
                            LogUtils.errorToFile("submitAnswer onResponse error success = " + response.isSuccessful());
                            MessageUtils.showToast("提交我的回答失败，请重试。");
                        }
                    }
                });
    }

}
