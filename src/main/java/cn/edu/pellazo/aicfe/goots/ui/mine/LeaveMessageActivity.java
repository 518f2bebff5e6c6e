/*
 * Shows one coaching session's teacher details above a message thread, where the user can post
 * messages and delete their own. onCreate reads a serialized CoachHistoryInfo from the intent
 * extras and closes the screen if it or its drawing id is missing. Otherwise it builds the views,
 * fills the teacher header, loads the thread and fires a clear-flag request. The messages list is
 * shared with MessageAdapter, and every network callback changes it in place and then notifies the
 * adapter. selfMessageCount is recounted after each load and decremented after each delete, and it
 * drives updateMaxTip, which swaps the input row for a limit notice once the user has three
 * messages.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.MessageAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.bean.SimpleImageInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;
import cn.edu.pellazo.aicfe.goots.view.XScrollView;

import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TextWatcher only to warn when the input reaches the 200-character limit.
 */
public class LeaveMessageActivity extends BaseActivity implements TextWatcher {
    private XScrollView refreshView;
    private TextView nameView;
    private TextView dateView;
    private TextView subjectView;
    private ImageView courseImage;
    private ImageView headImage;

    private TextView leaveMessageView;
    private TextView evaluateView;
    private RecyclerView messageList;
    private TextView maxTipView;
    private MessageAdapter adapter;
    private RelativeLayout rootLayout;
    private RelativeLayout leaveLayout;
    private EditText inputView;
    private View emptyLayer;

    /**
     * Set in onCreate; every later method reads it without a null check, relying on onCreate
     * having finished the activity when it was missing.
     */
    private CoachHistoryInfo coachInfo;

    /**
     * The adapter receives this same reference in initViews, so loadMessages and deleteMessage
     * modify it in place and then call notifyDataSetChanged.
     */
    private List<MessageInfo> messages = new ArrayList<>();
    //用户留言的条数
    private int selfMessageCount = 0;
    /**
     * Millisecond timestamp of the last send attempt, including attempts later dropped for empty
     * text.
     */
    private long lastSendTime = 0;

    private void initViews() {
        rootLayout = findViewById(R.id.rl_global);

        refreshView = findViewById(R.id.pull_refresh);
        // Pull-to-refresh reloads the whole thread; loadMessages stops the refresh indicator in
        // both its success and failure callbacks.
        refreshView.setOnRefreshListener(() -> refreshMessages());

        headImage = findViewById(R.id.head_img);
        courseImage = findViewById(R.id.image);

        nameView = findViewById(R.id.name);
        subjectView = findViewById(R.id.tv_subject);
        dateView = findViewById(R.id.tv_date);
        evaluateView = findViewById(R.id.tv_evaluate);
        leaveMessageView = findViewById(R.id.tv_leave_message);
        // Colours the text from index 2 to the end, leaving the first two characters in the
        // layout's colour; setSpan throws if the text is shorter than two characters.
        SpannableString leaveMessageStr = new SpannableString(leaveMessageView.getText().toString());
        leaveMessageStr.setSpan(new ForegroundColorSpan(Color.parseColor("#3F3F3F")), 2, leaveMessageView.getText().toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        leaveMessageView.setText(leaveMessageStr);
        maxTipView = findViewById(R.id.tv_message_max);

        messageList = findViewById(R.id.rv_message);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(mLinearLayoutManager);
        //创建adapter并设置给recycleView
        adapter = new MessageAdapter(this, messages, coachInfo.getTeacher_name());
        // Delete requests from the list pass through confirmDelete, which ignores messages the
        // user did not send.
        adapter.setListener(info -> {
            confirmDelete(info);
        });
        messageList.setAdapter(adapter);
        messageList.setNestedScrollingEnabled(false);

        leaveLayout = findViewById(R.id.rl_leave_message);
        inputView = findViewById(R.id.edt_message);
        //输入上限
        inputView.setMaxLines(3);

        inputView.setHorizontallyScrolling(false);
        // Any editor action, whatever its actionId, tries to send the current text.
        inputView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        inputView.addTextChangedListener(this);

        emptyLayer = findViewById(R.id.view_layer);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Height taken from the window minus this layout's height; a gap above 200dp is
                // treated as the soft keyboard. For example, at 3x density a root of 2000px and a
                // layout of 1100px give 900px, which is more than 600px, so the overlay is shown.
                int i = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (i > DensityUtils.dpToPx(200.0F)) {
                    //显示键盘，需要干的事;
                    emptyLayer.setVisibility(View.VISIBLE);
                } else {
                    //键盘消失需要干的事;
                    emptyLayer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshMessages() {
        loadMessages(coachInfo.getDrawing_id());
    }

    private void confirmDelete(MessageInfo info) {
        if (info != null) {
            // Only the sender may delete; TextUtils.equals also returns false when exactly one of
            // the ids is null.
            if (!TextUtils.equals(AppPreferences.getInstance().getUserId(), info.getFrom_id())) {
                return;
            }
            DialogUtils.createTwoButtonDialogWithText(this,
                    "删除我的留言", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives clicks from both buttons, so it checks for the
                            // confirm id before deleting.
                            if (v.getId() == R.id.confirm) {
                                deleteMessage(info);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Returning true marks the action as handled, so the editor does not run its default action as
     * well.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        sendMessage(coachInfo.getDrawing_id(), inputView.getText().toString());
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows a toast on every change while the length is 200 or more, for example once for each
        // further keystroke. The text itself is not cut here.
        if (inputView.getText().toString().length() >= 200) {
            MessageUtils.showToast("字数上限200字");
        }
    }

    /**
     * Request code 292 identifies this screen's result to the caller.
     */
    public static void start(Context context, CoachHistoryInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("coach_detail", info);
        ActivityNavigator.startActivityForResult(context, LeaveMessageActivity.class, bundle, 292);
    }

    private void sendMessage(String drawingId, String message) {

        long current = System.currentTimeMillis();

        // Throttle: if the last send was at 10,000 ms, a press at 10,600 is dropped (600 < 1000)
        // and a press at 11,200 goes through. lastSendTime is updated before the blank check, so a
        // blank press also starts a new window.
        if (current - lastSendTime < 1000) {
            return;
        }
        lastSendTime = current;
        if (message == null || message.trim().length() == 0) {
            return;
        }

        // A disabled input means a send is still in flight; both callbacks enable it again.
        if (!inputView.isEnabled()) {
            return;
        }
        inputView.setEnabled(false);

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("message", message);
        // Adds the drawing id, the message text and a "class" flag of "false" to the login
        // parameters.
        params.put("class", "false");


        ServiceCreator.createBaseService(ClassroomApi.class)
                .leaveMessage(params)
                .enqueue(new Callback<CoachHistoryResult>() {
                    @Override
                    public void onResponse(@NonNull Call<CoachHistoryResult> call, @NonNull Response<CoachHistoryResult> response) {
                        inputView.setEnabled(true);
                        if (response.isSuccessful() && response.body() != null) {
                            CoachHistoryResult info = response.body();
                            // Only code 0 clears the box and reloads the thread, which also
                            // recounts selfMessageCount. On an HTTP error, a null body or any
                            // other code, the text stays in the box for a retry.
                            if (info.getCode() == 0) {
                                inputView.setText("");
                                loadMessages(drawingId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CoachHistoryResult> call, @NonNull Throwable t) {
                        inputView.setEnabled(true);
                    }
                });

    }

    private void updateMaxTip() {
        //是否显示最大留言的提示
        if (selfMessageCount >= 3) {
            leaveLayout.setVisibility(View.GONE);
            maxTipView.setVisibility(View.VISIBLE);

            String maxMsg = getResources().getString(R.string.leave_message_max2);
            SpannableString spannableString = new SpannableString(maxMsg);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2CC2B3"));
            spannableString.setSpan(colorSpan, 9, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            maxTipView.setText(R.string.leave_message_max2);
        } else {
            leaveLayout.setVisibility(View.VISIBLE);
            maxTipView.setVisibility(View.GONE);
        }
    }

    private void clearMessageFlag(String drawingId) {

        // Sends only the login parameters; both callbacks ignore the result.
        ServiceCreator.createBaseService(ClassroomApi.class)
                .clearMessageFlag(AppPreferences.getInstance().getLoginParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                    }
                });
    }

    private void deleteMessage(MessageInfo info) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("message_id", String.valueOf(info.getId()));
        ServiceCreator.createBaseService(ClassroomApi.class)
                .deleteMessage(params)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                        // Runs only when the body has code 0. Only the first message with a
                        // matching id is removed from the shared list.
                        if (response.body() != null && response.body().getCode() == 0) {
                            Iterator<MessageInfo> iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                MessageInfo temp = iterator.next();
                                if (temp.getId() == info.getId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Adjusts the count locally instead of reloading; for example, 3 drops
                            // to 2, so updateMaxTip shows the input row again.
                            selfMessageCount--;
                            updateMaxTip();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {

                    }
                });

    }

    private void loadMessages(String drawingId) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", drawingId);
        params.put("isClass", "false");
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getMessages(params)
                .enqueue(new Callback<MessageBean>() {
                    @Override
                    public void onResponse(@NonNull Call<MessageBean> call, @NonNull Response<MessageBean> response) {
                        // Ends the refresh animation first, whatever the response contains.
                        refreshView.stopRefresh();
                        if (response.isSuccessful() && response.body() != null) {
                            MessageBean data = response.body();
                            if (data.getCode() == 0 && data.getMessages() != null) {
                                // Replaces the local list with the server's full list rather than
                                // merging it.
                                messages.clear();
                                adapter.notifyDataSetChanged();

                                messages.addAll(data.getMessages());

                                adapter.notifyDataSetChanged();

                                // If the server returns an empty list, selfMessageCount and the
                                // input and limit visibility keep their previous state.
                                if (messages.size() > 0) {
                                    messageList.smoothScrollToPosition(messages.size() - 1);
                                    selfMessageCount = 0;
                                    for (Iterator<MessageInfo> iterator = messages.iterator(); iterator.hasNext(); ) {
                                        MessageInfo temp = iterator.next();
                                        // Counts the messages whose sender matches the current
                                        // user; every message must have a non-null from_id, or
                                        // equals throws here.
                                        if (temp.getFrom_id().equals(AppPreferences.getInstance().getUserId())) {
                                            selfMessageCount++;
                                        }
                                    }
                                    updateMaxTip();
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<MessageBean> call, @NonNull Throwable t) {
                        refreshView.stopRefresh();
                    }
                });
    }

    private void fillTeacherInfo() {
        String big = "";
        String small = "";
        // Only the first student image is used for the course picture.
        if (coachInfo.getStudent_images() != null && !coachInfo.getStudent_images().isEmpty()) {
            SimpleImageInfo info = coachInfo.getStudent_images().get(0);
            big = UrlUtils.normalizeUrl(info.getImgsmallurl());
            small = UrlUtils.normalizeUrl(info.getImgurl());
        }

        // "女" selects the female placeholder; any other value, null included, selects the male
        // one.
        int headRes = "女".equals(coachInfo.getTeacher_sex()) ? R.mipmap.icon_head_portrait_woman : R.mipmap.icon_head_portrait_man;
        ImageLoader.getInstance().displayImage(
                this, UrlUtils.normalizeUrl(coachInfo.getTeacher_headsmall()),
                headRes, headImage
        );

        if (big != null) {
            ImageLoader.getInstance().loadImage(this, big, small, courseImage, R.mipmap.icon_course_2);
        }
        nameView.setText(coachInfo.getTeacher_name());
        subjectView.setText(coachInfo.getSubject());
        dateView.setText(DateTimeUtils.formatRange(coachInfo.getAnswer_time(), coachInfo.getEnd_time()));

        // The view is hidden when there is no comment, but its text is still set below.
        if (coachInfo.getComment() == null || coachInfo.getComment().length() == 0) {
            evaluateView.setVisibility(View.GONE);
        }
        evaluateView.setText(String.format(getString(R.string.teacher_evaluate), coachInfo.getComment()));
    }

    private void initTitle() {
        showLoading();
        // Shows the base loading state and sets the screen title.
        setTitleText(R.string.teacher_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        StatusBarUtils.setTransparent(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            coachInfo = (CoachHistoryInfo) bundle.getSerializable("coach_detail");
        }

        // The return after finish stops the setup below from running with a null coachInfo or
        // drawing id.
        if (coachInfo == null || coachInfo.getDrawing_id() == null) {
            finish();
            return;
        }
        initTitle();
        initViews();
        fillTeacherInfo();
        // The load and the clear-flag request are both asynchronous, so they may complete in
        // either order.
        loadMessages(coachInfo.getDrawing_id());
        clearMessageFlag(coachInfo.getDrawing_id());
    }
}
