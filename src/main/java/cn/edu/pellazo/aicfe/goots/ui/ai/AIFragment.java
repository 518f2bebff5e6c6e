/*
 * Shows a screen with two recommended video courses, a search box, voice search and shortcut
 * buttons, and sends each user action on to another screen. initView finds the views and seeds the
 * shared resources list with two empty placeholder beans. It then calls loadRecommendations, whose
 * Retrofit callback swaps the placeholders for server items or hides the grid. Typed searches (via
 * onSearchEditorAction) and spoken results both end in onSpeechResult, which opens the search
 * screen. After the first layout the mic position and title height are adjusted, microphone
 * permission is requested if missing, and a delayed handler message shows a guide overlay.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.KnowledgeRecommendAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.RecommendCourseAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.navigation.MicroCourseNavigator;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;
import cn.edu.pellazo.aicfe.goots.view.SearchEditTextView;
import cn.edu.pellazo.aicfe.goots.view.SpeechRecognizerLayout;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own buttons, the course grid, the knowledge adapter and the speech
 * layout, so every callback below is wired from initView.
 */
public class AIFragment extends BaseFragment implements
        View.OnClickListener,RecommendCourseAdapter.OnItemClickListener, KnowledgeRecommendAdapter.OnKnowledgeClickListener, SpeechRecognizerLayout.SpeechListener {
    //子控件
    private RelativeLayout closeLayout;//关闭
    private TextView searchText;//搜索
    private TextView moreText;//更多
    private RecyclerView recommendList;//推荐列表
    private SpeechRecognizerLayout speechLayout;//语音识别
    private RelativeLayout recognizerLayout;//语音底部栏
    private TextView recommendTitle;//推荐标题
    private RecommendCourseAdapter resourceAdapter;//推荐课程适配器
    /**
     * Passed to the adapter in initView; loadRecommendations refills it and onItemClick reads from
     * it, so a grid position is an index into this list.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();//推荐列表
    private SearchEditTextView searchEdit;//搜索框

    /**
     * Built without a Looper, so it runs on the thread that creates the fragment. Only message 34
     * is handled, and initView posts it 500 ms after setup.
     */
    private Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 34) {
                Builder guideBuilder = NewbieGuide.with(activity);
                guideBuilder.setLabel("guide_ai");
                GuidePage page = GuidePage.newInstance();
                // Highlights the more button with a rounded rectangle and places the more-tip
                // layout below it, aligned to the right.
                page.addHighLight(moreText, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18), DensityUtils.dp2px(10), new AdaptiveRelativeGuide(R.layout.view_guide_ai_more, Gravity.BOTTOM, DensityUtils.dp2px(10), AdaptiveRelativeGuide.Align.RIGHT, 260));
                page.setLayoutRes(R.layout.view_guide_ai_talk);
                guideBuilder.addGuidePage(page);
                guideBuilder.show();
            }
        }
    };

    /**
     * Consumes only the keyboard search action with non-blank text: "  math " is trimmed to "math"
     * and searched, while "   " or any other action returns false so the editor keeps its default
     * handling.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                onSpeechResult(keyword);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the resource service for two video items sorted by index recommendation, for the
     * education period derived from the stored grade. The limit of 2 matches the two placeholders
     * and the two-column grid.
     */
    public void loadRecommendations(){
        Map<String,String> map = new HashMap<>();
        map.put("limit","2");//数量
        map.put("offset","0");
        map.put("sort_type","index_recommend");
        map.put("edu_period", StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()));
        map.put("asset_type","video");

        ServiceCreator.createLaunchService(ResourceApi.class).searchResources(map).enqueue(new Callback<GootsResourcesResult>() {
            @Override
            public void onFailure(Call<GootsResourcesResult> call, Throwable t) {
              // On a network failure the placeholders stay in the list, but the grid is hidden.
              recommendList.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<GootsResourcesResult> call, Response<GootsResourcesResult> response) {
                // Both an empty body and a non-2xx status hide the grid rather than show stale
                // placeholders.
                if(response.body() != null && response.isSuccessful()){
                    GootsResourcesResult gootsResourcesResult = response.body();
                    // Decides on the reported total, not on the size of the item list; a null item
                    // list or a total of 0 hides the grid.
                    if(gootsResourcesResult.getItems() != null && gootsResourcesResult.getTotal() > 0){
                        // Removes the placeholders before adding real items, so the grid never
                        // mixes empty beans with server data.
                        resources.clear();
                        resourceAdapter.notifyDataSetChanged();
                        resources.addAll(gootsResourcesResult.getItems());
                        resourceAdapter.notifyDataSetChanged();
                    }else{
                        recommendList.setVisibility(View.GONE);
                    }
                }else{
                    recommendList.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSpeechResult(String keyword){
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        AISearch3Activity.start(getHostActivity(),keyword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            if (data != null) {
                data.getBooleanExtra("micro_course_watched", false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Order matters here: the adapter must exist before loadRecommendations, because its callback
     * calls notifyDataSetChanged on it.
     */
    @Override
    public void initView() {
        //子控件
        closeLayout = (RelativeLayout)rootView.findViewById(R.id.rl_closed); //关闭
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        searchText.setText(R.string.micro_course_search_hint);
        moreText = (TextView) rootView.findViewById(R.id.tv_more);
        recommendList = (RecyclerView) rootView.findViewById(R.id.rv_recommend);
        speechLayout = (SpeechRecognizerLayout) rootView.findViewById(R.id.speech_layout);
        recognizerLayout = (RelativeLayout)rootView.findViewById(R.id.rl_recognizer);
        recommendTitle = (TextView)rootView.findViewById(R.id.tv_recommend);
        searchEdit = (SearchEditTextView)rootView.findViewById(R.id.et_edit);

        //监听
        closeLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_photo_search).setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getHostContext(),2);
        recommendList.setLayoutManager(layoutManager);
        recommendList.setNestedScrollingEnabled(false);
        resourceAdapter = new RecommendCourseAdapter(getHostContext());

        // Two empty beans let the grid draw two cells before the network response arrives.
        resources.add(new GootsResourcesBean());
        resources.add(new GootsResourcesBean());
        resourceAdapter.setItems(resources);
        resourceAdapter.setOnItemClickListener(this);
        // Each cell image is half of the screen width after a 50 dp margin, e.g. a 1080 px screen
        // at density 3 gives (1080 - 150) / 2 = 465 px.
        resourceAdapter.setImageWidth((ScreenUtils.getScreenWidth(getHostActivity()) - DensityUtils.dp2px(50))/2);
        recommendList.setAdapter(resourceAdapter);

        loadRecommendations();//加载推荐课程

        LinearLayoutManager microCourseManager = new LinearLayoutManager(getHostContext());
        microCourseManager.setOrientation(LinearLayoutManager.VERTICAL);

        //初始化语音
        speechLayout.setListener(this);
        // The listener removes itself on its first call, so it runs once, after layout, when
        // recognizerLayout.getBottom() has a real value.
        recommendList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recommendList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                speechLayout.setMicMarginBottom(recognizerLayout.getBottom());
                // When the mic would be pushed down more than 10 dp, the recommend title grows by
                // that offset; a 40 px title with a 60 px offset becomes 100 px tall.
                if ((int) speechLayout.getMicOffset(recognizerLayout.getBottom()) > DensityUtils.dp2pxInt(10.0f)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendTitle.getLayoutParams();
                    layoutParams.height = (int) (recommendTitle.getHeight() + speechLayout.getMicOffset(recognizerLayout.getBottom()));
                    recommendTitle.setLayoutParams(layoutParams);
                }
            }
        });

        // Any exception, such as context not being a FragmentActivity, is caught, so the rest of
        // view setup still runs.
        try {
            //检查麦克风权限
            if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                // Asks only when RECORD_AUDIO is not yet granted. An explanation dialog is shown
                // before the system prompt, and a toast pointing to the settings screen follows
                // any denial.
                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.RECORD_AUDIO);
                permissionBuilder.explainReasonBeforeRequest();
                permissionBuilder.onExplainRequestReason(
                        (scope, deniedList) -> {
                            final String tipDesc = "为更好的进行直播间互动，学习伙伴需要您开启以下权限";
                            scope.showRequestReasonDialog(deniedList, tipDesc, "我知道了");
                        }
                );
                permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                    if (!allGranted) {
                        MessageUtils.showToast("学习伙伴需要您在设置-应用管理-学习伙伴-权限中开启麦克风权限。");
                    }
                });
            }
        } catch (Exception e) {
        }
        //处理搜索键盘事件
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH); //设置软键盘的搜索键
        // Routes the keyboard's search key to onSearchEditorAction.
        searchEdit.setOnEditorActionListener((TextView.OnEditorActionListener) (TextView textView, int actionId, KeyEvent keyEvent) -> onSearchEditorAction(textView, actionId, keyEvent));
        // Delays the guide so it is shown after the views are in place.
        guideHandler.sendEmptyMessageDelayed(34,500);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons registered in initView; other ids fall through without action.
        switch (v.getId()){
            case R.id.rl_closed:
                // The close area opens the micro-course screen straight on its search page.
                MicroCourseActivity.startToNextPage(this.getHostActivity(),"to_search");//直接到搜索页面
                break;
            case R.id.tv_more:
                MicroCourseActivity.start(this.getHostActivity());
                break;
            case R.id.tv_photo_search:
                ActivityNavigator.startActivity(this.getHostActivity(), AftAnswerActivity.class);//拍照搜题
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Until the response arrives, the list holds only the two empty placeholder beans, so the
        // bean passed on here may have no data.
        GootsResourcesBean gootsResourcesBean = resources.get(position);
        MicroCourseNavigator.startMicroCourseDetail(this.getHostActivity(),gootsResourcesBean,false,"");
    }

    @Override
    public void onKnowledgeClick(KnowledgeInfo knowledgeInfo) {

    }

    /**
     * Cancelling voice recognition leaves the screen as it is.
     */
    @Override
    public void onCancel() {

    }
}
