/*
 * Shows one FAQ question with its answers. onCreate binds the views, then loadQuestionDetail
 * fetches the question by the id from the launching Intent. A successful reply fills questionList,
 * which backs the top RecyclerView adapter. It also fills answerList with the accepted answer
 * first, then posts message 1 so the handler builds one AnswerFragment page per answer and styled
 * tabs over them. The owner's manage menu offers delete or edit, and both are refused once answers
 * exist. The answer button opens the answer screen for a result, and a returned "refresh" tag
 * makes onResume fetch again.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.FaqApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.fragment.AnswerFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.navigation.FaqNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 常见问题列表 的回答详情
 */
public class FaqQuestionDetailActivity extends BaseActivity {

    /**
     * Tabs are created from the pager's pages by setupWithViewPager, one per answer, and are then
     * restyled by setupTabs.
     */
    private TabLayout answerTabs;
    private ViewPager answerViewPager;
    private TabHolder tabHolder;

    /**
     * Rebuilt on each message 1; page i shows element i of answerList.
     */
    private ArrayList<Fragment> fragments;

    // 代表问题或回答的集合
    private List<AnswerItemModel> questionList = new ArrayList<>();
    /**
     * Filled with the accepted answer first and the other answers after it, so an accepted answer
     * always sits on page and tab 0.
     */
    private List<AcceptedAnswer> answerList = new ArrayList<>();

    private LinearLayout answersLine;
    private RecyclerView mRecyclerView;
    private Button answerButton;
    /**
     * Holds questionList by reference, so that list is changed in place and notifyDataSetChanged
     * tells the adapter.
     */
    private QuestionAnswerAdapter mAdapter;

    /**
     * 提问列表传递过来的 问题id
     */
    private String questionId;

    /**
     * Both come from launchWithInfo extras and stay null when the screen is opened through launch,
     * which keeps the manage button hidden.
     */
    private String questionType;
    private String state;
    /**
     * 详情页面中的问题的详细信息
     */
    private AnswerItemModel detail;
    // 相似问题推荐列表
    private RecyclerView mRecommendRecyclerView;
    int acceptedIndex;

    //是否从相似问题推荐列表界面点入
    private String fromRecommend;

    //跳转回答页面返回后带回的tag，用于刷新列表
    private String resultTag;

    /**
     * Kept in a field so the item-click callback can dismiss the menu after handling a choice.
     */
    private PopupWindow popupWindow;

    /**
     * Created with no Looper argument on the activity's thread, so the pager and tabs are built
     * there when message 1 arrives; onDestroy clears pending messages and nulls this field.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled, and it is sent once answerList has been filled.
            if (msg.what ==1){
                fragments = new ArrayList<>();
                // Each page gets its own answer, the total answer count and the whole question
                // list. The casts need AcceptedAnswer to be Serializable; the ArrayList behind
                // questionList already is.
                for (int i=0;i<=answerList.size()-1;i++){
                    AnswerFragment answerFragment = new AnswerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mDatas",(Serializable)answerList.get(i));
                    bundle.putInt("mDatasSize",answerList.size());
                    bundle.putSerializable("mData",(Serializable) questionList);
                    answerFragment.setArguments(bundle);
                    fragments.add(answerFragment);
                }
                // A new adapter replaces any earlier one, and its getCount is tied to the
                // fragments list built just above.
                answerViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @NonNull
                    @NotNull
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }
                });
                // setupWithViewPager must run first because it creates the tabs that setupTabs
                // then fetches by index with getTabAt.
                answerTabs.setupWithViewPager(answerViewPager);
                setupTabs();
            }
        }
    };

    /**
     * 网络加载 问题详情
     */
    private void loadQuestionDetail() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // String.valueOf of an int is never empty, so after initViews this key is always sent, as
        // "0" or "1".
        if(!TextUtils.isEmpty(fromRecommend)){
            map.put("ignore_permission",fromRecommend);
        }
        ServiceCreator.createGroupService(FaqApi.class)
                .getQuestionDetail(questionId, map)
                .enqueue(new Callback<AnswerItemModel>() {
                    @Override
                    public void onResponse(Call<AnswerItemModel> call, Response<AnswerItemModel> response) {
                        dismissLoading();
                        // A non-2xx reply shows the network toast; a 2xx reply with an empty body
                        // shows nothing and leaves the screen as it is.
                        if (response.isSuccessful()) {
                            detail = response.body();
                            if (detail != null) {
                                // After a return from the answer screen with tag "refresh", only
                                // the question card is replaced; answerList, the pages and the
                                // tabs keep their earlier content.
                                if (resultTag != null && resultTag.equals("refresh")) {
                                    questionList.clear();
                                    questionList.add(detail);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // A missing create_date is taken as a deleted question, and
                                    // the screen closes with a toast.
                                    if(detail.getCreate_date() !=null){
                                        if (canAnswer()) {
                                            answerButton.setVisibility(View.VISIBLE);
                                        } else {
                                            answerButton.setVisibility(View.GONE);
                                        }
                                        questionList.add(detail);
                                        mAdapter.notifyDataSetChanged();
                                        // Example: accepted answer A plus answers [B, C] gives
                                        // answerList [A, B, C], which makes three pages and three
                                        // tabs.
                                        answerList.clear();
                                        if (detail.getAccepted_answer() !=null){
                                            acceptedIndex=1;
                                            answerList.add(detail.getAccepted_answer());
                                        }
                                        if (detail.getAnswers() !=null){
                                            acceptedIndex=0;
                                            answerList.addAll(detail.getAnswers());
                                        }
                                        if (answerList== null || answerList.size() == 0){
                                            answersLine.setVisibility(View.GONE);
                                        }else {
                                            answersLine.setVisibility(View.VISIBLE);
                                        }
                                        // handler is null after onDestroy, so a reply that arrives
                                        // after the screen is gone builds no pages.
                                        if (handler != null) {
                                            handler.sendEmptyMessage(1);
                                        }
                                    }else {
                                        answersLine.setVisibility(View.GONE);
                                        finish();
                                        Toast.makeText(FaqQuestionDetailActivity.this,"问题已删除",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AnswerItemModel> call, Throwable t) {
                        dismissLoading();
                        Toast.makeText(FaqQuestionDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private View popupView;

    /**
     * 初始化控件
     */
    private void initViews() {
        // The Intent extras are read first because the manage button's visibility depends on
        // questionType and state.
        answersLine = findViewById(R.id.anwers_line);
        questionId = getIntent().getStringExtra("KEY_QUESTION_ID");
        questionType=getIntent().getStringExtra("QUESTION");
        state=getIntent().getStringExtra("STATE");
        titleText.setText("问题详情");
        // Manage shows only for "my question" that is not yet "resolved"; for example, state
        // "waiting" shows it and "resolved" hides it.
        if (!TextUtils.isEmpty(questionType) && TextUtils.equals(questionType, "my question") && ! "resolved".equals(state)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("管理");
        } else {
            rightText.setVisibility(View.GONE);
        }
        rightText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                showOptionsPopup();
            }
        });
        backButton = (ImageView) findViewById(R.id.left_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getIntExtra falls back to 0 when the extra is absent; launch and launchWithInfo store
        // only 0 or 1.
        fromRecommend = String.valueOf(getIntent().getIntExtra("KEY_FROM_RECOMMEND", 0));
        //主内容
        mRecyclerView = (RecyclerView) findViewById(R.id.myRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answerTabs =(TabLayout) findViewById(R.id.tab_layout);
        answerTabs.setSelectedTabIndicatorHeight(0);

        answerViewPager=(ViewPager) findViewById(R.id.viewpager);

        //回答按钮
        answerButton = (Button) findViewById(R.id.question_detail_answer_btn);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAnswerPage();
            }
        });
        // The adapter is created over the still-empty questionList, and loadQuestionDetail fills
        // that list later.
        mAdapter = new QuestionAnswerAdapter(this, questionList, new QuestionAnswerAdapter.AnswerViewListener() {
        });
        mRecyclerView.setAdapter(mAdapter);

        //相关推荐
        mRecommendRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        RadioButton slp_faq_rb_question_new = (RadioButton) findViewById(R.id.slp_faq_rb_question_new);
    }

    @SuppressLint("ResourceType")
    private void setupTabs(){
        // With no answers there are no tabs, and getTabAt would return null.
        if (answerList == null || answerList.size() == 0){
            return;
        }
        // Each tab gets a fresh holder, so tabHolder ends up pointing at the last tab styled.
        tabHolder = null;
        // With an accepted answer, tab 0 is labelled as accepted and drawn selected, and the loop
        // styles the remaining tabs from index 1.
        if (detail.getAccepted_answer() !=null){
            TabLayout.Tab tabFirst = answerTabs.getTabAt(0);
            tabFirst.setCustomView(R.layout.icon_view);
            tabHolder = new TabHolder(tabFirst.getCustomView());
            tabHolder.tabText.setText("采纳回答");
            tabHolder.tabText.setTextColor(Color.parseColor("#ffffff"));
            // getString on a color resource yields its text form, which Color.parseColor turns
            // back into an int; the ResourceType lint warning is suppressed for this.
            tabHolder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
            tabHolder.tabText.setSelected(true);
            tabHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
            for (int i = 1; i < (answerList.size()); i++) {
                TabLayout.Tab tab = answerTabs.getTabAt(i);
                tab.setCustomView(R.layout.icon_view);
                tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.tabText.setText("回答" + String.valueOf(i + 1));
                if (i == 0) {
                    tabHolder.tabText.setTextColor(Color.parseColor("#ffffff"));
                    tabHolder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    tabHolder.tabText.setSelected(true);
                    tabHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                } else {
                    tabHolder.tabText.setTextColor(Color.parseColor("#57595D"));
                    tabHolder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    tabHolder.tabText.setSelected(false);
                    tabHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        }else {
            // Without an accepted answer the tabs read 回答1, 回答2 and so on from index 0, and only
            // index 0 is drawn selected, matching the pager's first page.
            for (int i = 0; i < (answerList.size()); i++) {
                TabLayout.Tab tab = answerTabs.getTabAt(i);
                tab.setCustomView(R.layout.icon_view);
                tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.tabText.setText("回答" + String.valueOf(i + 1));
                if (i == 0) {
                    tabHolder.tabText.setTextColor(Color.parseColor("#ffffff"));
                    tabHolder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                    tabHolder.tabText.setSelected(true);
                    tabHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                } else {
                    tabHolder.tabText.setTextColor(Color.parseColor("#57595D"));
                    tabHolder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                    tabHolder.tabText.setSelected(false);
                    tabHolder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                }
            }
        }
        // Restyles tabs on every selection change and moves the pager to the chosen page;
        // reselecting a tab does nothing.
        answerTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new holder looks the three views up again inside the tab's custom view.
                TabHolder holder = new TabHolder(tab.getCustomView());
                holder.tabText.setTextColor(getResources().getColor(R.color.white));
                holder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.style_color))));
                holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_select));
                holder.tabText.setSelected(true);
                answerViewPager.setCurrentItem(tab.getPosition());
            }
            @SuppressLint("ResourceType")
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabHolder holder = new TabHolder(tab.getCustomView());
                holder.tabText.setTextColor(getResources().getColor(R.color.color_57595D));
                holder.lineIcon.setBackground(new ColorDrawable(Color.parseColor(getString(R.color.color_C2ECE8))));
                holder.tabIcon.setBackground(getDrawable(R.drawable.radio_button_unselect));
                holder.tabText.setSelected(false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * 打开问题详情界面
     */
    public static void launch(Activity activity, String questionId,int fromRecommend) {
        Intent intent = new Intent(activity, FaqQuestionDetailActivity.class);
        intent.putExtra("KEY_QUESTION_ID", questionId);
        // fromRecommend is reduced to a flag: 3 gives 1, while 0 or -2 gives 0. No QUESTION or
        // STATE extras are set, so the manage button stays hidden.
        intent.putExtra("KEY_FROM_RECOMMEND", fromRecommend>0?1:0);
        activity.startActivity(intent);
    }

    /**
     * Sets the same extras as launch plus question type and state, which decide whether the manage
     * button appears.
     */
    public static void launchWithInfo(Activity activity, String questionId, int fromRecommend,String question,String state) {
        Intent intent = new Intent(activity, FaqQuestionDetailActivity.class);
        intent.putExtra("KEY_QUESTION_ID", questionId);
        intent.putExtra("KEY_FROM_RECOMMEND", fromRecommend > 0 ? 1 : 0);
        intent.putExtra("QUESTION", question);
        intent.putExtra("STATE", state);

        activity.startActivity(intent);
    }


    /**
     * 提示删除dialog
     */
    private void showDeleteDialog() {
        // Deletion is refused while any answer exists, so only an unanswered question can be
        // removed.
        if (detail.getAnswers() !=null && detail.getAnswers().size()!=0){
            Toast.makeText(this, R.string.slp_faq_question_list_mine_cannot_delete, Toast.LENGTH_SHORT).show();
        }else {
            final View view = View.inflate(this, R.layout.popup_item_submit_delete, null);
            // The size is fixed at 700 by 400 pixels.
            final PopupWindow popup = new PopupWindow(view, 700, 400);
            popup.setFocusable(true);// 设置PopupWindow可获得焦点
            popup.setOutsideTouchable(false);
            popup.setTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());// 设置背景透明
            // Dims the whole window to half opacity; the dismiss listener restores it to 1.
            setBackgroundAlpha(0.5f);

            TextView text_content = (TextView) view.findViewById(R.id.content);
            text_content.setText("是否删除该问题?");
            TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
            TextView btn_cancle = (TextView) view.findViewById(R.id.btn_cancle);
            // 监听按钮点击
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The lists are cleared and the card emptied before the request is sent.
                    // onResponse closes the screen for any HTTP reply, including error codes,
                    // while a failure leaves the emptied screen open.
                    questionList.clear();
                    answerList.clear();
                    mAdapter.notifyDataSetChanged();
                    ServiceCreator.createGroupService(FaqApi.class)
                            .deleteQuestion(questionId).enqueue(new Callback<okhttp3.ResponseBody>() {
                        @Override
                        public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                            FaqQuestionDetailActivity.this.finish();
                        }

                        @Override
                        public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {

                        }
                    });
                }
            });
            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            // Both buttons dismiss the popup, so the alpha reset in this listener runs whichever
            // one is pressed.
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 恢复背景透明度
                    setBackgroundAlpha(1f);
                }
            });

        }

    }

    /**
     * 显示编辑或删除选项的pop
     */
    private void showOptionsPopup() {
        // A new popup and view are inflated on each tap of manage, and the fields keep only the
        // latest ones.
        popupView = View.inflate(this, R.layout.popup_item, null);
        popupWindow = new PopupWindow(popupView, 250, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RecyclerView listView = (RecyclerView) popupView.findViewById(R.id.recy_subject);
        listView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> stirngArrayList = new ArrayList<>();
        stirngArrayList.add("删除");
        stirngArrayList.add("修改");
        // Positions follow this list, so position 0 is delete and position 1 is edit.
        final PopRecycleAdapter popRecycleAdapter1 = new PopRecycleAdapter(this, stirngArrayList,"quiz");
        listView.setAdapter(popRecycleAdapter1);
        // Placed from the top of the window with a 400 by 200 pixel offset.
        popupWindow.showAtLocation(popupView, Gravity.TOP, 400, 200);

        //点击编辑或删除回调
        popRecycleAdapter1.setOnItemClickListener(new PopRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        //删除
                        showDeleteDialog();
                        break;
                    case 1:
                        //修改
                        if (detail.getAnswers() !=null && detail.getAnswers().size()!=0){
                            Toast.makeText(FaqQuestionDetailActivity.this, R.string.slp_faq_question_list_mine_cannot_edit, Toast.LENGTH_SHORT).show();
                        }else {
                            FaqNavigator.openEditQuestion(FaqQuestionDetailActivity.this, detail);
                        }
                        break;
                }
                // The menu closes after any choice, including one that only showed a toast.
                popupWindow.dismiss();
            }
        });
    }



    //判断是否可以回答。发布者不能回答自己的问题。
    public boolean canAnswer() {
        // Checks run in order and the first match wins. An owner cannot answer whenever a status
        // is set, a resolved question takes no answers, and a user who already answered a waiting
        // question cannot answer it again. Example: status waiting with answers by users x and y,
        // viewed by user y, returns false.
        if (detail.getStatus() != null && isOwner()) {
            return false;
        }
        if ("resolved".equals(detail.getStatus())) {
            return false;
        }
        if ("waiting".equals(detail.getStatus()) && detail.getAnswers() != null && detail.getAnswers().size() > 0) {
            String userId = AppPreferences.getInstance().getUserId();
            for (AcceptedAnswer answerItemModel : detail.getAnswers()) {
                // getAnswer_user is called with equals, so it must be non-null for each answer
                // checked.
                if (answerItemModel.getAnswer_user().equals(userId)) {
                    return false;
                }
            }
        }
        return true;
    }

    //判断是否是自己发布的问题
    public boolean isOwner() {
        // Compares the stored user id with the asker's id; the stored id must be non-null for
        // equals to be called on it.
        String userId = AppPreferences.getInstance().getUserId();
        if (userId.equals(detail.getAsk_user_id())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 首先判断回答次数是否过多，打开回答页面
     */
    public void openAnswerPage() {
        // A new answer is allowed only while at most five already exist. Size 5 opens the screen,
        // size 6 shows the limit toast, and a null list counts as none.
        if (detail.getAnswers() == null || detail.getAnswers().size() < 6) {
            Intent intent = new Intent(FaqQuestionDetailActivity.this, FaqAnswerQuestionActivity.class);
            intent.putExtra("question_id", questionId);
            if (detail != null) {
                intent.putExtra("answer_info", detail);
                intent.putExtra("course", detail.getCourse());
                intent.putExtra("edu_period", detail.getEdu_period());
            }
            // onActivityResult ignores request code 103 and only reads any returned tag.
            startActivityForResult(intent, 103);
        } else {
            Toast.makeText(FaqQuestionDetailActivity.this, "当前问题答案已超出数量限制，您可以看看其他问题", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 设置屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changing the window's alpha fades the whole activity, which serves as the dim behind the
        // delete dialog.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 回调回来的tag接收
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result Intent updates resultTag, and a return without data keeps the
        // previous tag. onResume, which runs after this, reloads when the tag is "refresh".
        if (data != null){
            resultTag = data.getStringExtra("tag");
        }

    }

    /**
     * Looks up the text, icon and underline views inside one tab's custom view; a holder is built
     * fresh on each use instead of being stored on the tab.
     */
    class TabHolder {
        TextView tabText;
        ImageView tabIcon;
        LinearLayout lineIcon;

        TabHolder(View view) {
            tabText = (TextView) view.findViewById(R.id.tabtext);
            tabIcon = (ImageView) view.findViewById(R.id.tabicon);
            lineIcon = (LinearLayout) view.findViewById(R.id.line_icon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before loading, because the reply writes into the adapter, the
        // answer button and the tabs.
        setContentView(R.layout.activity_faq_question_detail);
        initViews();
        loadQuestionDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 1 and nulling handler stops a pending or late reply from building
        // fragments for a destroyed screen.
        if (handler != null){
            handler.removeMessages(1);
            handler = null;
        }
        answerTabs.removeAllTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume while resultTag is "refresh". On the first resume the tag is
        // still null, so the load started in onCreate is not repeated.
        if (resultTag != null && resultTag.equals("refresh")) {
            loadQuestionDetail();
        }
    }
}
