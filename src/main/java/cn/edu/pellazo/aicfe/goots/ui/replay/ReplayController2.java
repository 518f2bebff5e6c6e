/*
 * Drives a lesson replay screen: it plays the lesson's recorded video with NELivePlayer, rebuilds
 * whiteboard pages (background image, paint strokes and text tags) from ReplayAction records, and
 * hosts a course-introduction fragment and a discussion fragment with a chat input bar. The
 * constructor builds the views first and the fragment list second. onVideoFileLoaded then splits
 * the video address into segments and prepares the player, and onPrepared sizes the SurfaceView
 * and may start playback. Page content is kept in three maps keyed by page number;
 * applyReplayAction updates them and mirrors changes onto the palette and text container only for
 * currentPage. A Handler refreshes progress once per second while playing and shows a one-time
 * guide for the collect button.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplyVideoFileBean;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.callback.LiveStateListener;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerSetup;
import cn.edu.pellazo.aicfe.goots.liveplayer.player.LivePlayerFactory;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseDiscussFragment;
import cn.edu.pellazo.aicfe.goots.ui.coach.CourseIntroduceFragment;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;
import cn.edu.pellazo.aicfe.goots.view.JustifyTextView;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;
import cn.edu.pellazo.aicfe.goots.view.TouchImageView;

import com.app.hubert.guide.model.HighLight;
import com.google.android.material.tabs.TabLayout;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.wutong.imagesharelib.ImageLoader;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends the base ReplayController with the player, whiteboard and discussion UI. It also
 * receives ViewPager page changes, reply requests from the discussion fragment and keyboard
 * show/hide events, all of which it registers itself in setupTabs and setupFragments.
 */
public class ReplayController2 extends ReplayController implements ViewPager.OnPageChangeListener, CourseDiscussFragment.ReplyListener, KeyboardUtils.KeyboardCallback {

    private TouchImageView touchImageView;
    private OneToOneScaleRelativeLayout scaleLayout;
    private FrameLayout containerLayout;

    private FrameLayout textContainer;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private RelativeLayout videoLayout;

    private SurfaceView videoView;

    private RelativeLayout titleBar;

    private TextView titleText;

    private ImageView collectIcon;

    private ImageView backgroundImage;

    private LinearLayout bottomLayout;

    private Activity hostActivity;

    private View rootView;

    private LessonInfo lessonInfo;

    private LiveStateListener callback;

    private CourseDiscussFragment discussFragment;

    private CourseIntroduceFragment introduceFragment;

    private boolean teacherClickable;

    private EditText discussInput;

    private CheckBox checkBox;

    private View layerView;

    /**
     * Tab titles in ViewPager order: index 0 is the course introduction and index 1 is the
     * discussion, which is why several methods treat position 1 as the chat tab.
     */
    private int[] tabTitleIds = new int[]{R.string.course_info, R.string.discuss};

    /**
     * Filled by setupFragments in the same order as tabTitleIds; ReplayPagerAdapter reads it by
     * position, so the two lists must stay aligned.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Address of the segment that is currently loaded; it is one element of videoUrls and is used
     * by onPlaybackCompleted to find the next segment.
     */
    private String videoUrl;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 1 and 4 are handled here, and releaseResources removes 1 through 4; 34 is
            // sent once, 500 ms after initViews.
            switch (msg.what) {
                case 34: //收藏按钮的新手引导
                    // The "guide_live_info" label is passed to NewbieGuide with the guide page,
                    // which highlights collectIcon using a rounded rectangle.
                    Builder guideController = NewbieGuide.with(hostActivity);
                    guideController.setLabel("guide_live_info");
                    GuidePage page = GuidePage.newInstance();
                    page.addHighLight(collectIcon, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18), DensityUtils.dp2px(10), new AdaptiveRelativeGuide(R.layout.view_guide_course_info_collect, Gravity.BOTTOM,
                            DensityUtils.dp2px(10), AdaptiveRelativeGuide.Align.RIGHT, 274));
                    guideController.addGuidePage(page);
                    guideController.show();
                    break;

                case 1: //更新进度
                    // Math.toIntExact throws ArithmeticException if the position or duration does
                    // not fit in an int.
                    long position = player.getCurrentPosition();
                    updateProgress(Math.toIntExact(position), Math.toIntExact(player.getDuration()));
                    // Removing pending ticks before re-posting keeps at most one progress message
                    // queued, so seekTo and startPlayback can restart the loop without doubling
                    // it.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;

                case 4: //开始播放
                    // The player is only started when a URL was set; otherwise the error state is
                    // shown instead.
                    if (!TextUtils.isEmpty(videoUrl)) { // 视频播放
                        player.start();
                        setPlayState(2);
                    } else {
                        showPlayError();
                    }

                    break;
            }
        }
    };

    /**
     * 画板
     */
    private MyPalette palette;

    /**
     * 各页的图片地址
     */
    private Map<Integer, String> pageImages = new HashMap<>();

    /**
     * 各页的文本标签列表
     */
    private Map<Integer, List<TextTagInfo>> pageTextTags = new HashMap<>();


    /**
     * 各页图片的操作
     */
    private Map<Integer, CoachImageOperation> pageOperations = new HashMap<>();

    /**
     * 当前页码
     */
    private int currentPage = 1;

    /**
     * 回复id
     */
    private int replyToId = 0;

    /**
     * Set from the constructor argument; together with the "current_mode_is_double" preference it
     * decides whether the collect icon is shown.
     */
    private boolean doubleMode = false;

    /**
     * Order matters here: initViews must run before setupFragments because setupFragments writes
     * to titleText and may reuse the introduceFragment that setupIntroOnly created. The lesson id
     * must be filled in before initViews, since loadCollectState reads it there.
     */
    public ReplayController2(Activity activity, View view, LessonInfo lessonInfo, LiveStateListener callback, boolean teacherClickable, boolean doubleMode) {
        super(activity, view);
        this.hostActivity = activity;
        this.rootView = view;
        this.lessonInfo = lessonInfo;
        this.callback = callback;
        this.teacherClickable = teacherClickable;
        this.doubleMode = doubleMode;
        if (lessonInfo != null) {
            // When the top-level lesson id is empty, it is copied from the nested lessonInfo so
            // that the collect calls, which need getLesson_id, still work.
            if (TextUtils.isEmpty(lessonInfo.getLesson_id())) {
                if (lessonInfo.getLessonInfo() != null && !TextUtils.isEmpty(lessonInfo.getLessonInfo().getLesson_id())) {
                    lessonInfo.setLesson_id(lessonInfo.getLessonInfo().getLesson_id());
                }
            }
        }
        initViews();
        setupFragments();
        if (lessonInfo != null && !TextUtils.isEmpty(lessonInfo.getCover_img())) {
            loadCoverImage(lessonInfo.getCover_img());
        }
    }

    /**
     * Recomputes the SurfaceView size after an orientation change from the videoWidth and
     * videoHeight fields that onPrepared saved. In portrait it simply restores those saved values;
     * in landscape it derives new values from the current display width.
     */
    private void updateVideoLayout() {
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(MyApplication.appContext);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            double screenWidth = dm.widthPixels;
            // This local double shadows the field of the same name, which is why the field is
            // reached as this.videoHeight in the lines below.
            double videoHeight = screenWidth / 0.56;
            if (videoHeight / this.videoWidth > screenWidth / this.videoHeight) {
                params.height = (int) screenWidth;
                params.width = (int) (screenWidth * this.videoWidth / this.videoHeight);
            } else {
                params.height = (int) (this.videoHeight * videoHeight / this.videoWidth);
                params.width = (int) videoHeight;
            }
        } else {
            params.height = this.videoHeight;
            params.width = this.videoWidth;
        }
        videoView.setLayoutParams(params);
    }

    /**
     * Looks up every view and wires the listeners. It chooses between the tabbed layout and the
     * introduction-only layout, then queues the collect-button guide.
     */
    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    private void initViews() {
        titleBar = rootView.findViewById(R.id.title_bar);
        ScreenUtils.setViewStatusBarPadding(hostActivity, rootView, R.id.title_bar);

        titleText = rootView.findViewById(R.id.title);

        collectIcon = rootView.findViewById(R.id.iv_collect);
        // The collect icon appears only when both the stored "current_mode_is_double" flag and the
        // doubleMode constructor argument are true; otherwise it is removed from the layout.
        if (AppPreferences.getInstance().getBoolean("current_mode_is_double") && doubleMode) {
            collectIcon.setVisibility(View.VISIBLE);
            collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state is flipped before toggleCollect runs, because
                    // toggleCollect reads isSelected to choose between the collect and the cancel
                    // request.
                    collectIcon.setSelected(!collectIcon.isSelected());
                    MessageUtils.showToast(collectIcon.isSelected() ? "收藏成功" : "收藏已取消");
                    toggleCollect();
                }
            });
            loadCollectState();
        } else {
            collectIcon.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });

        scaleLayout = rootView.findViewById(R.id.scale_view);
        scaleLayout.setListener(new OneToOneScaleRelativeLayout.OnScaleListener() {
            @Override
            public void onScaleChanged() {
                // The palette relayout and the text-tag redraw run 200 ms after the scale change
                // through the handler. The tags are rebuilt because their margins and sizes come
                // from palette.convertX/convertY, which depend on the current scale.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (palette != null) {
                            palette.relayout();
                            //初始化文本
                            showPageTextTags();
                        }
                    }
                }, 200);
            }
        });

        containerLayout = rootView.findViewById(R.id.fl_container);
        textContainer = rootView.findViewById(R.id.fl_text_container);

        touchImageView = rootView.findViewById(R.id.touch_image_view);
        backgroundImage = rootView.findViewById(R.id.img);

        palette = rootView.findViewById(R.id.mypalette);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);

        bottomLayout = rootView.findViewById(R.id.rl_bottom);

        discussInput = rootView.findViewById(R.id.edt_discuss);

        checkBox = rootView.findViewById(R.id.checkbox);
        layerView = rootView.findViewById(R.id.view_layer);

        videoLayout = rootView.findViewById(R.id.fl_video);
        videoView = rootView.findViewById(R.id.video_view);


        palette.setTapListener(new MyPalette.OnPaletteTapListener() {
            @Override
            public void onTap() {
                onPaletteTapped();
            }
        });

        // Drawing is switched off because a replay only displays strokes that come from
        // ReplayAction records.
        this.setCanDraw(false);

        // Hook that does nothing here; it is called after all views are bound and before the tabs
        // are set up.
        this.onViewsReady();

        // Teachers, or anyone with the double-mode flag set to false (the flag defaults to true),
        // get the introduction and discussion tabs; everyone else gets only the introduction
        // fragment in frame_container.
        if (AppPreferences.getInstance().isTeacher() || !AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            setupTabs();
        } else {
            setupIntroOnly();
        }


        this.handler.sendEmptyMessageDelayed(34, 500);

    }

    /**
     * Sends collect or cancel-collect for the lesson, depending on the icon state that the click
     * handler has already flipped. A CollectEvent is posted on EventBus for any HTTP response,
     * whatever its status, and failures are ignored.
     */
    private void toggleCollect() {
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }
        try {
            if (collectIcon.isSelected()) {
                Map<String, String> map = new HashMap<>();
                map.put("lessonId", lessonInfo.getLesson_id());
                ServiceCreator.createTokenService(GootsApi.class).collectLesson(map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CollectEvent());
                    }
                });
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("lessonId", lessonInfo.getLesson_id());
                ServiceCreator.createTokenService(GootsApi.class).cancelCollectLesson(map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CollectEvent());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the lesson's chat list and hands it to the base controller through setLiveChats. It
     * uses the numeric lessonInfo.getId(), not getLesson_id, and adds chat_id 0, show_all 1 and
     * isClass true to the stored login parameters.
     */
    private void loadLiveChat() {

        //获取网络请求数据
        Map<String, String> loginParams = AppPreferences.getInstance().getLoginParams();
        loginParams.put("lesson_id", "" + lessonInfo.getId());
        loginParams.put("chat_id", "0");
        loginParams.put("show_all", "1");
        loginParams.put("isClass", "true");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonChatList(loginParams).enqueue(new Callback<LiveChatBean>() {
            @Override
            public void onFailure(Call<LiveChatBean> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<LiveChatBean> call, Response<LiveChatBean> response) {
                // Chats are set only when the call succeeds and both the body and its chat list
                // are non-null; otherwise nothing changes.
                if (response.isSuccessful() && response.body() != null && response.body().getChat_list() != null) {
                    setLiveChats(response.body().getChat_list());
                }
            }
        });
    }


    /**
     * Builds a black JustifyTextView for one tag. A positive size is mapped through
     * palette.convertX and enlarged by 5 percent, so a tag whose converted size is 20 px is drawn
     * at 21 px; a size of zero or less keeps the view's default text size.
     */
    private TextView createTextView(TextTagInfo textTagInfo) {
        TextView tv = new JustifyTextView(hostActivity);
        tv.setText(textTagInfo.getText());
        tv.setTextColor(hostActivity.getResources().getColor(R.color.black));
        if (textTagInfo.getSize() > 0) {
            if (palette != null) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, palette.convertX(textTagInfo.getSize()) * 1.05f);
            }
        }
        return tv;
    }

    /**
     * The segments of the lesson video in play order, filled by splitVideoUrl and walked by
     * onPlaybackCompleted.
     */
    private List<String> videoUrls = new ArrayList<>();

    /**
     * Splits a comma-separated address into videoUrls and returns the first segment. For example,
     * "a.mp4,b.mp4" stores both entries and returns "a.mp4", while an address without a comma is
     * stored alone and returned unchanged.
     */
    private String splitVideoUrl(String videoUrl) {
        videoUrls.clear();
        if (videoUrl.contains(",")) {
            String[] urlArray = videoUrl.split(",");
            // String.split drops trailing empty strings, so an input made only of commas gives an
            // empty array; in that case the whole input is stored and returned.
            if (urlArray.length > 0) {
                for (int i = 0; i < urlArray.length; i++) {
                    String str = urlArray[i];
                    if (urlArray[i].contains(",")) {
                        str = str.replace(",", "");
                    }
                    videoUrls.add(str);
                }
                return videoUrls.get(0);
            } else {
                videoUrls.add(videoUrl);
            }
        } else {
            videoUrls.add(videoUrl);
        }

        return videoUrl;
    }

    /*- ---------------------------------------------------- 收藏 ---------------------------------------------------- -*/
    private void loadCollectState() {
        // Without a lesson id no request is made and the icon keeps its default unselected state.
        if (lessonInfo == null || TextUtils.isEmpty(lessonInfo.getLesson_id())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("lessonId", lessonInfo.getLesson_id());
        ServiceCreator.createTokenService(GootsApi.class).isLessonCollected(map).enqueue(new Callback<GootsFavoriteResourceResult>() {
            @Override
            public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<GootsFavoriteResourceResult> call, Response<GootsFavoriteResourceResult> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The icon reflects the server's is_collect value; failed responses and a
                        // null body leave it as it is.
                        collectIcon.setSelected(response.body().isIs_collect());
                    }
                }
            }
        });
    }

    /*- ---------------------------------------------------- 课程简介与讨论 ---------------------------------------------------- -*/
    private void setupFragments() {
        // With no lessonInfo the fragment list stays empty, so the pager adapter has no items
        // behind its two titles.
        if (lessonInfo == null) {
            return;
        }
        // A non-null introduceFragment at this point means setupIntroOnly already created it and
        // attached it to frame_container; it is reused instead of being rebuilt.
        if (introduceFragment != null) {
            // 仅简介模式下已创建并显示
        } else if (AppPreferences.getInstance().isTeacher() && AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            // Only a teacher in double mode gets the constructor's teacherClickable value passed
            // to the introduction; every other case passes false.
            introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, teacherClickable);
        } else {
            introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, false);
        }
        fragments.add(introduceFragment);
        discussFragment = CourseDiscussFragment.newInstance(lessonInfo);
        discussFragment.setReplyListener(this);
        fragments.add(discussFragment);
        titleText.setText(lessonInfo.getName());
        setTitle(lessonInfo.getName());
    }

    /**
     * Hides the tabs and pager and shows the introduction alone in frame_container through a
     * fragment transaction on the host activity. The host must therefore be a FragmentActivity.
     */
    private void setupIntroOnly() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        rootView.findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
        introduceFragment = CourseIntroduceFragment.newInstance(lessonInfo, false);
        androidx.fragment.app.FragmentTransaction transaction = ((FragmentActivity) hostActivity).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, introduceFragment);
        transaction.commit();
    }

    private NELivePlayer player = null;
    private int videoWidth = 0;
    private int videoHeight = 0;
    //播放速率
    private float playbackSpeed = 1f;
    NELivePlayer.OnDataUploadListener dataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String user, String info) {
            LogUtils.debug(ReplayController2.class, "onDataUpload url:" + user + ", data:" + info);
            return true;
        }

        @Override
        public boolean onDocumentUpload(String user, Map<String, String> headers, Map<String, String> infos) {
            LogUtils.debug(ReplayController2.class, "onDataUpload url:" + user + ", params:" + headers + ",filepaths:" + infos);
            return true;
        }
    };
    /**
     * Set to true by onPrepared; startPlayback does nothing until then.
     */
    private boolean playerReady = false;
    private boolean autoPlayPending = false; // 准备完成后是否自动播放
    /**
     * Runs once the asynchronous prepare started in preparePlayer finishes. It publishes the
     * duration, starts the progress ticks, fits the video into a box as wide as the screen and
     * 0.56 of that width tall, and then starts playback only when autoPlayPending was set by
     * playVideo.
     */
    NELivePlayer.OnPreparedListener preparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer neLivePlayer) {
            long duration = neLivePlayer.getDuration();
            setDuration(Math.toIntExact(duration));
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);

            DisplayMetrics dm = DeviceUtils.getDisplayMetrics(MyApplication.appContext);
            double screenWidth = dm.widthPixels;
            double videoHeight = 0.56 * screenWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // Letterbox fit. On a 1080 px wide screen the box is 1080 by 604.8. For a 1920x1080
            // video, 1080/1920 = 0.5625 is greater than 604.8/1080 = 0.56, so the height becomes
            // 604 and the width 604.8*1920/1080, which truncates to 1075.
            if (screenWidth / neLivePlayer.getVideoWidth() > videoHeight / neLivePlayer.getVideoHeight()) {
                params.height = (int) videoHeight;
                params.width = (int) (videoHeight * neLivePlayer.getVideoWidth() / neLivePlayer.getVideoHeight());
            } else {
                params.height = (int) (neLivePlayer.getVideoHeight() * screenWidth / neLivePlayer.getVideoWidth());
                params.width = (int) screenWidth;
            }
            videoView.setLayoutParams(params);

            // These fitted sizes are what updateVideoLayout restores in portrait and scales from
            // in landscape; the field must be qualified because a local named videoHeight is in
            // scope.
            videoWidth = videoView.getLayoutParams().width;
            ReplayController2.this.videoHeight = videoView.getLayoutParams().height;

            playerReady = true;
            if (callback != null) {
                callback.onPlayStarted();
            }
            // 开始播放
            if (autoPlayPending) {
                startPlayback();
            }
        }
    };
    NELivePlayer.OnCompletionListener completionListener = ((player) -> {
        onPlaybackCompleted(player);
    });
    /**
     * Every player error sets the error play state; returning false leaves the error unconsumed
     * for the player.
     */
    NELivePlayer.OnErrorListener errorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer neLivePlayer, int i, int i1) {
            showPlayError();
            return false;
        }
    };
    NELivePlayer.OnSeekCompleteListener seekCompleteListener = ((player) -> {
        // 移动时间轴执行此回调
    });

    /**
     * Captured from the first surfaceCreated callback and reused by later preparePlayer calls, so
     * only one SurfaceHolder.Callback is added to videoView.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Configures the current player for videoUrl and starts preparing it asynchronously; the
     * result arrives in preparedListener. It is called for the first segment from
     * onVideoFileLoaded and again from playVideo after a reset.
     */
    private void preparePlayer() {
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnSeekCompleteListener(seekCompleteListener);

        try {
            NEDataSourceConfig config = new NEDataSourceConfig();
            Map<String, String> headers = new HashMap<>();
            // Each segment is opened with the Referer request header set in this config.
            headers.put("Referer", "video.example");
            config.headers = headers;
            player.setDataSource(videoUrl, config);
            //选中教程简介中的视频片段
            if (introduceFragment != null) {
                // Highlights the segment that is being loaded in the introduction, so the list
                // follows both automatic advancing and manual choices.
                introduceFragment.selectSegmentByUrl(videoUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Before the surface exists, the display is attached later from surfaceCreated; afterwards
        // the stored holder is attached straight away.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        } else {
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    surfaceHolder = holder;
                    player.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

                }
            });
        }
        player.setBufferStrategy(1);
        player.setHardwareDecoder(false);
        // The retry configuration is set to 3 retries, with a delayArray of 100, 500 and 3000 ms
        // and a default delay of 1000 ms. Each retry is written to the log file and shown as a
        // toast with its error code.
        NEAutoRetryConfig retryConfig = new NEAutoRetryConfig();
        retryConfig.count = 3;
        retryConfig.delayDefault = 1000;
        retryConfig.delayArray = new long[]{100, 500, 3000};
        NEAutoRetryConfig.OnRetryListener retryListener = new NEAutoRetryConfig.OnRetryListener() {
            @Override
            public void onRetry(int code, int extra) {
                LogUtils.errorToFile("开始重试，错误类型：" + code + "，附加信息：" + extra);
                MessageUtils.showToast("播放错误，错误类型：" + code);
            }
        };
        retryConfig.retryListener = retryListener;
        player.setAutoRetryConfig(retryConfig);
        // Autoplay is off, so playback begins only through startPlayback, either from onPrepared
        // when autoPlayPending is true or from togglePlayback.
        player.setShouldAutoplay(false);
        player.prepareAsync();
    }

    /**
     * Wires the two-tab pager and the discussion input bar. The adapter reads fragments lazily, so
     * the list only needs to be filled by setupFragments, which the constructor runs right after
     * initViews, before the pager requests its pages.
     */
    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        FragmentPagerAdapter adapter = new ReplayPagerAdapter(((BaseSwipeBackActivity) hostActivity).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // The first child of TabLayout is taken to be the LinearLayout that holds the tabs; it
        // gets a divider between tabs with 14 dp of divider padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.vertical_line_shape));
        linearLayout.setDividerPadding(DensityUtils.dp2px(14));
        setTabIndicatorPadding(tabLayout, 42, 42);


        viewPager.addOnPageChangeListener(this);
        discussInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of whitespace is replaced by an empty field. The watcher is
                // detached around setText so that the change does not call back into itself.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    discussInput.removeTextChangedListener(this);
                    discussInput.setText("");
                    discussInput.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        discussInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input consumes the action and sends nothing. For IME_ACTION_SEND the chat
                // goes out with the current replyToId, the keyboard is hidden and the field is
                // cleared; the method then returns false.
                String content = discussInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        if (!TextUtils.isEmpty(content)) {
                            discussFragment.sendChat(content, replyToId);

                            KeyboardUtils.hideKeyboard(discussInput, hostActivity);
                        }
                        discussInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        discussInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the dimming layer and the keyboard are shown; returning false lets
                // the EditText still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layerView.setVisibility(View.VISIBLE);
                    KeyboardUtils.showKeyboard(discussInput, hostActivity);
                }
                return false;
            }
        });

        KeyboardUtils.addKeyboardListener(hostActivity, discussInput, this);
        // Tapping the layer above the content dismisses the keyboard, which in turn triggers
        // onKeyboardHide and resets the reply target.
        layerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(discussInput, hostActivity);
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Switches the discussion list to teacher-only messages while checked and
                    // recolors the label; any exception from the fragment is printed and ignored.
                    discussFragment.setOnlyTeacher(isChecked);
                    checkBox.setTextColor(Color.parseColor(isChecked ? "#2ec4a9" : "#333333"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Segment listener given to the introduction fragment; an empty address is ignored and any
     * other address restarts the player on that segment.
     */
    private void onVideoSelected(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            playVideo(videoUrl);
        }
    }

    /**
     * 视频播放完成
     */
    private void onPlaybackCompleted(NELivePlayer player) {
        // Finds the segment that just ended. If it was the last one, videoUrl goes back to the
        // first segment without preparing it; otherwise the next one is played. With three
        // segments, finishing index 1 plays index 2, and finishing index 2 leaves index 0 loaded
        // but not playing.
        int index = videoUrls.indexOf(this.videoUrl);
        // Rewinds and stops the progress ticks before the state is set, so the finished segment no
        // longer advances the progress bar.
        this.player.seekTo(0);
        handler.removeMessages(1);
        setPlayState(6);
        if (index == videoUrls.size() - 1) {
            this.videoUrl = videoUrls.get(0);
        } else {
            playVideo(videoUrls.get(index + 1));
        }
    }

    /**
     * Rebuilds the tag views of currentPage. When that page has no stored tags, it returns before
     * clearing, so views already in the container are left in place.
     */
    private void showPageTextTags() {
        List<TextTagInfo> textTags = pageTextTags.get(currentPage);
        if (textTags == null) {
            return;
        }
        clearTextTags();
        addTextTags(textTags);
    }

    /**
     * 播放指定视频
     *
     * @param videoUrl 视频地址
     */
    private void playVideo(String videoUrl) {
        // Pauses, detaches the display and resets the player before preparing the new address.
        // Setting autoPlayPending makes onPrepared start the new segment without a user tap.
        pausePlayback();
        this.videoUrl = videoUrl;
        player.seekTo(0);
        player.setDisplay(null);
        player.reset();
        autoPlayPending = true;
        preparePlayer();
    }

    private void showPlayError() {
        setPlayState(7);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        if (TextUtils.isEmpty(videoUrl)) {
            showPlayError();
        } else {
            if (playerReady) {
                player.setPlaybackSpeed(playbackSpeed);
                player.start();
                setPlayState(2);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /*- ---------------------------------------------------- 文本标签 ---------------------------------------------------- -*/
    public void addTextTag(TextTagInfo textTagInfo) {
        if (textTagInfo == null) {
            return;
        }
        if (textContainer == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (palette == null) {
            params.leftMargin = (int) textTagInfo.getX();
            params.topMargin = (int) textTagInfo.getY();
        } else {
            params.leftMargin = (int) palette.convertX(textTagInfo.getX());
            params.topMargin = (int) palette.convertY(textTagInfo.getY());
        }
        TextView tagView = createTextView(textTagInfo);
        textContainer.addView(tagView, params);
    }

    /**
     * 添加文本标签列表
     */
    public void addTextTags(List<TextTagInfo> textTags) {
        // Null and empty lists are ignored; tags are added in list order, so later tags are drawn
        // on top of earlier ones.
        if (textTags == null || textTags.isEmpty()) {
            return;
        }
        for (TextTagInfo textTag : textTags) {
            addTextTag(textTag);
        }
    }

    /**
     * Flips between requested portrait and landscape. Only the switch to landscape reloads the
     * chat list, and if the requested orientation is neither, nothing is flipped but the base
     * enterLandscape still runs.
     */
    public void toggleOrientation() {
        if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscape = false;
        } else if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            landscape = true;
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            try {
                loadLiveChat();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        enterLandscape();
        // The video layout is recomputed only once an address exists, because the saved sizes come
        // from onPrepared.
        if (!TextUtils.isEmpty(videoUrl)) {
            updateVideoLayout();
        }
    }

    /*- ---------------------------------------------------- 图片 ---------------------------------------------------- -*/

    /**
     * 重置页面数据
     */
    public void resetPageData() {
        // Drops every stored page image, image operation and text tag, clears the visible overlay,
        // picture and all palette pages, and returns to page 1.
        pageImages.clear();
        pageOperations.clear();
        pageTextTags.clear();
        clearPageOverlay();
        touchImageView.clear();
        if (palette != null) {
            palette.clearAll();
        }
        currentPage = 1;
    }

    /**
     * 清除页面
     */
    public void clearPageOverlay() {
        // Affects only what is visible: the palette's current page and every tag view. The stored
        // maps are left untouched.
        if (palette != null) {
            palette.clearCurrentPage();         //清除涂鸦
        }
        clearTextTags();        //清除文字
    }

    /**
     * Clears the strokes of a page that may not be on screen; its text tags are handled separately
     * by the caller.
     */
    public void clearPageDrawing(int page) {
        if (palette != null) {
            palette.clearPage(page); //清除涂鸦
        }
    }

    public void clearTextTags() {
        if (textContainer == null) {
            return;
        }
        textContainer.removeAllViews();
    }

    /**
     * 释放资源
     */
    public void releaseResources() {

        // Removes pending messages 1 to 4 and then drops the handler. After this call, seekTo,
        // refreshPalette and the scale listener all use the handler, so they must not run again.
        if (handler != null) {
            handler.removeCallbacks(null);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }

        if (palette != null) {
            palette.release();
        }
        if (videoView != null) {
            videoView = null;
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onPlayPauseClicked() {
        // Calls the base behavior first and then notifies the listener through onStop2.
        super.onPlayPauseClicked();
        if (this.callback != null) {
            this.callback.onStop2();
        }
    }

    /*- ---------------------------------------------------- 画板 ---------------------------------------------------- -*/

    /**
     * 按画板比例换算横坐标
     */
    public double scaleToPaletteX(float pointx) {
        if (palette == null) {
            return pointx;
        }
        return palette.convertX(pointx);
    }

    /**
     * 按画板比例换算纵坐标
     */
    public double scaleToPaletteY(float pointy) {
        // The y counterpart of scaleToPaletteX, with the same fallback to the raw value.
        if (palette == null) {
            return pointy;
        }
        return palette.convertY(pointy);
    }

    @Override
    public void onSpeedChanged(float speed) {
        super.onSpeedChanged(speed);
        // The speed is remembered only while a player exists; startPlayback applies it again on
        // every start.
        if (player != null) {
            playbackSpeed = speed;
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * Called with the lesson's video file once it is known. An empty address shows the error
     * state; otherwise the video area and speed controls appear, the address is split into
     * segments, the first one is prepared, and autoPlayPending keeps its current value.
     */
    void onVideoFileLoaded(ReplyVideoFileBean videoFile) {
        if (videoFile == null || TextUtils.isEmpty(videoFile.getUrl())) {
            showPlayError();
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            initSpeedViews();

            this.videoUrl = splitVideoUrl(videoFile.getUrl());
            // introduceFragment must already exist at this point; setupFragments or setupIntroOnly
            // creates it during construction.
            this.introduceFragment.setSegmentListener(this::onVideoSelected);

            PlayerSetup setup = new PlayerSetup();
            NEPlayerConfig config = new NEPlayerConfig();
            // The player factory is initialized before NELivePlayer.create, and the new player is
            // then configured by preparePlayer.
            LivePlayerFactory.initPlayer(hostActivity, setup);
            NESDKConfig sdkConfig = new NESDKConfig();
            sdkConfig.dataUploadListener = dataUploadListener;
            player = NELivePlayer.create();
            preparePlayer();
        }
    }

    @Override
    public void onKeyboardShow() {
        // While the keyboard is up, the dimming layer covers the content, the teacher-only
        // checkbox is hidden, and the input keeps focus.
        layerView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        discussInput.setFocusable(true);
        discussInput.setFocusableInTouchMode(true);
        discussInput.requestFocus();
        discussInput.findFocus();
    }

    @Override
    public void onKeyboardHide() {
        layerView.setVisibility(View.GONE);
        // Closing the keyboard ends any reply in progress: the target id returns to 0 and the hint
        // goes back to the default text.
        replyToId = 0;
        discussInput.setHint(R.string.course_chat_after_class_hint);
        checkBox.setVisibility(View.VISIBLE);
        discussInput.clearFocus();
    }

    public void refreshPalette() {
        if (palette == null) {
            return;
        }
        // The palette is refreshed 200 ms later on the handler, not immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                palette.refresh();
            }
        }, 200);
    }

    @Override
    public void onReply(LiveChatInfo liveChatInfo) {
        discussInput.setHint("回复 " + liveChatInfo.getName() + ":");
        replyToId = liveChatInfo.getId();
        KeyboardUtils.showKeyboard(discussInput, hostActivity);
    }

    /**
     * Applies one recorded whiteboard event to the stored page state. Changes to currentPage are
     * also drawn at once; changes to other pages are only stored until change_page shows them.
     * Unrecognized action names are ignored.
     */
    public void applyReplayAction(ReplayAction action, boolean fromSeek) {
        int page = action.getPage_id();
        if (TextUtils.equals("new_paint", action.getAction())) {
            List<PaintInfo> lines = new ArrayList<>();
            lines.add(new PaintInfo(action.getPaint(), action.getPaint_id()));
            // Strokes for the visible page are drawn immediately; strokes for other pages are
            // handed to the palette under their page number.
            if (page == currentPage) {
                palette.addPaints(lines);
            } else {
                palette.addPagePaints(page, lines);
            }
        } else if (TextUtils.equals("change_page", action.getAction())) {
            // During a seek the page number is left unchanged, yet the target page's image and
            // tags are still loaded below.
            if (!fromSeek) {
                setCurrentPage(page); //显示内容
            }
            // The picture is reloaded using the page's stored relocation, or a default operation
            // when none was recorded; a page without a picture clears the image view.
            if (pageImages.get(page) != null) {
                CoachImageOperation align = new CoachImageOperation();
                align.setOperation(pageOperations.get(page));
                loadImage(pageImages.get(page), align);
            } else {
                clearImage();
            }
            clearTextTags();
            List<TextTagInfo> tags = pageTextTags.get(page);
            addTextTags(tags);
        } else if (TextUtils.equals("revert_paint", action.getAction())) {
            revertPaint("" + action.getPaint_id());
        } else if (TextUtils.equals("new_image", action.getAction())) {
            pageImages.put(page, action.getImgurl());
            if (currentPage == page) {
                CoachImageOperation align = new CoachImageOperation();
                align.setOperation(pageOperations.get(page));
                loadImage(action.getImgurl(), align);
            }
        } else if (TextUtils.equals("clean_page", action.getAction())) {
            // Cleaning drops the page's stored text tags but keeps its image and image operation.
            pageTextTags.remove(page);
            if (currentPage == page) {
                clearPageOverlay();
            } else {
                clearPageDrawing(page);
            }
        } else if (TextUtils.equals("new_text", action.getAction())) {
            // The tag list for a page is created on first use; the tag is always stored, and it is
            // drawn only if its page is the one on screen.
            List<TextTagInfo> textTags = pageTextTags.get(page);
            if (textTags == null) {
                textTags = new ArrayList<>();
                pageTextTags.put(page, textTags);
            }
            TextTagInfo textTag = new TextTagInfo();
            textTag.setDrawing_id(action.getDrawing_id());
            textTag.setPage_id(page);
            textTag.setX(action.getX());
            textTag.setY(action.getY());
            textTag.setText(action.getText());
            textTag.setSize((float) action.getSize());
            textTags.add(textTag);
            if (currentPage == page) {
                addTextTag(textTag);
            }
        } else if (TextUtils.equals("relocate_image", action.getAction())) {
            // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. The translations are
            // converted into palette pixels and the scale is used as given.
            int angle = action.getDegree() % 360;
            double translateX = scaleToPaletteX((float) action.getTranslateX());
            double translateY = scaleToPaletteY((float) action.getTranslateY());
            double scale = action.getScale();
            // The page's operation object is created once and updated in place, so change_page and
            // new_image later load the latest relocation.
            CoachImageOperation operation = pageOperations.get(page);
            if (operation == null) {
                operation = new CoachImageOperation();
                pageOperations.put(page, operation);
            }
            operation.setDegree(angle);
            operation.setTranslateX(translateX);
            operation.setTranslateY(translateY);
            operation.setScale(scale);
            if (currentPage == page && pageImages.get(page) != null) {
                loadImage(pageImages.get(page), operation);
            }
        }
    }

    /**
     * Actions are applied strictly in list order, since later ones such as change_page read what
     * earlier ones stored.
     */
    public void applyReplayActions(List<ReplayAction> actions, boolean fromSeek) {
        if (actions == null || actions.isEmpty()) {
            return;
        }
        for (int i = 0; i < actions.size(); i++) {
            applyReplayAction(actions.get(i), fromSeek);
        }
    }

    public void setCanDraw(boolean canDraw) {
        if (palette != null) {
            palette.setCanDraw(canDraw);
        }
    }

    /**
     * Moves the palette to the new page only when the page actually changes.
     */
    public void setCurrentPage(int page) {
        if (this.currentPage != page) {
            this.currentPage = page;
            palette.setCurPage(page);
        }
    }

    public void clearImage() {
        touchImageView.clear();
    }

    /**
     * Loads the image's full URL as a bitmap and hands it, together with its rotation, translation
     * and scale, to touchImageView. The Glide target is bound to backgroundImage, but setResource
     * does not set that view. A null operation is replaced by a default one.
     */
    public void loadImage(String url, CoachImageOperation align) {
        if (align == null) {
            align = new CoachImageOperation();
        }
        final CoachImageOperation finalAlign = align;
        ImageLoader.getInstance().with(hostActivity).asBitmap().load(UrlUtils.getFullUrl(url)).into(new ImageViewTarget<Bitmap>(backgroundImage) {
            @Override
            protected void setResource(Bitmap resource) {
                touchImageView.setImageBitamp(resource, finalAlign);
            }
        });
    }

    /**
     * Reaches the tab strip through the declared field "mTabStrip" by reflection and returns
     * silently if the field is absent or unreadable. Each tab is then given equal weight, zero
     * width and the given left and right margins converted by dp2px.
     */
    public void setTabIndicatorPadding(TabLayout tabLayout, int leftPaddingDP, int rightPaddingDp) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null) {
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (ll_tab == null) {
            return;
        }
        int left = DensityUtils.dp2px(leftPaddingDP);
        int right = DensityUtils.dp2px(rightPaddingDp);

        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


    /*- ---------------------------------------------------- 播放 ---------------------------------------------------- -*/

    public void seekTo(int progress) {
        player.seekTo(progress);

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Shows or hides the chrome around the video. The tabs and pager are toggled only for
     * teachers, and the title bar for everyone. The content container switches between
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2), and the keyboard is always hidden.
     */
    public void setFullscreenLayout(boolean fullscreen) {


        int visibility = fullscreen ? View.GONE : View.VISIBLE;

        if (rootView != null) {
            rootView.getLayoutParams().height = -1;
        }
        if (AppPreferences.getInstance().isTeacher()) {
            if (tabLayout != null) {
                tabLayout.setVisibility(visibility);
            }
            if (viewPager != null) {
                viewPager.setVisibility(visibility);
            }
        }

        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }


        if (containerLayout != null) {
            if (fullscreen) {
                containerLayout.getLayoutParams().height = -1;
            } else {
                containerLayout.getLayoutParams().height = -2;
            }
            containerLayout.requestLayout();
        }
        if (bottomLayout != null) {
            if (fullscreen) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                // Outside fullscreen the input bar comes back only when the discussion tab, at
                // index 1, is selected.
                if (tabLayout.getSelectedTabPosition() == 1) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
        KeyboardUtils.hideKeyboard(discussInput, hostActivity);
    }

    public void revertPaint(String paintId) {
        if (palette == null) {
            return;
        }
        palette.revertPaint(paintId);
    }

    /**
     * Empty hook that initViews calls once every view has been looked up.
     */
    public void onViewsReady() {

    }

    /**
     * Empty hook called when the palette reports a tap.
     */
    public void onPaletteTapped() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        bottomLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the lesson cover in the base controller's cover view, with the replay background as
     * placeholder; it does nothing if there is no cover view or no URL.
     */
    public void loadCoverImage(String url) {
        if (getCoverView() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(hostActivity, url, getCoverView(), R.mipmap.background_replay);
    }

    /**
     * Pausing also stops the progress loop, so the bar freezes at the paused position.
     */
    public void pausePlayback() {
        player.pause();
        setPlayState(5);
        handler.removeMessages(1);
    }

    /**
     * Pauses when playing. Otherwise it starts at once on Wi-Fi, or only after the user presses
     * the confirm button of the mobile-data dialog. Both start paths clear autoPlayPending so that
     * a later onPrepared does not start playback by itself.
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            if (!NetworkUtils2.isWifiConnected(hostActivity)) {
                DialogUtils.createTwoButtonDialog(hostActivity, hostActivity.getResources().getString(R.string.mobile_play), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.confirm) {
                            autoPlayPending = false;
                            startPlayback();
                        }
                    }
                });
            } else {
                autoPlayPending = false;
                startPlayback();
            }
        }
    }

    @Override
    protected void onFullscreenClick() {
        // Runs the base full-screen handling first, then flips the orientation and refits the
        // video.
        super.onFullscreenClick();
        toggleOrientation();
    }

    @Override
    protected void onStartClick() {
        // Notifies the listener through onPause2 after the base start handling.
        super.onStartClick();
        if (this.callback != null) {
            this.callback.onPause2();
        }
    }

    /**
     * Pager adapter whose count comes from tabTitleIds and whose pages come from fragments at the
     * same position.
     */
    class ReplayPagerAdapter extends FragmentPagerAdapter {

        public ReplayPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return hostActivity.getResources().getString(tabTitleIds[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
