/*
 * Plays one micro-course video with custom overlay controls, above an introduction tab and a
 * discussion tab. onCreate binds the views and then reads the intent extras. That step builds the
 * tabs and the end-of-viewing dialog, then starts one async lookup (micro course, resource detail
 * or bare video URL) that fills in the title, cover, courseId and videoUrl. A single Handler
 * drives playback: message 4 hands the URL to the player, 1 refreshes progress every second, 2
 * hides the controls after 5 seconds, and 3 shows the dialog after completion. Once the user has
 * watched, and if level selection was requested and nothing has been reported yet, back or
 * completion offers a dialog. Its answer is either returned through setResult or posted to the
 * server.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.body.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;
import cn.edu.pellazo.aicfe.goots.utils.TabLayoutUtils;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.google.android.material.tabs.TabLayout;
import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for clicks, player events and seek-bar drags. The same onClick
 * also receives the exit dialog's buttons, because readIntentExtras passes this activity to
 * DialogUtils as the click listener.
 */
public class MicroCourseDetail2Activity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private LinearLayout courseLayout;
    private RelativeLayout videoLayout;
    private CourseVideoView videoView;
    private ImageView coverView;
    private LinearLayout loadingView;
    private LinearLayout errorLayout;
    private TextView retryButton;
    private LinearLayout bottomControls,topLayout;
    private ImageView playPauseButton, backButton2;
    private SeekBar seekBar;
    private ProgressBar bottomProgressBar;
    private TextView titleView, currentTimeView, totalTimeView;
    private ImageView fullscreenButton, startButton;
    private RelativeLayout contentLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View layerView;
    private LinearLayout bottomInputLayout;
    private EditText discussEditText;
    private CheckBox checkBox;
    private MicroCourseDetailIntroduceFragment introduceFragment;
    private MicroCourseDetailDiscussFragment discussFragment;
    private Dialog exitDialog;
    private int inputState;
    /**
     * Comment the next post answers. It is set by replyToComment and cleared after sending, or
     * when the overlay is tapped with an empty input.
     */
    private MicroReplyBean replyTarget;
    /**
     * Taken from the "select_level" extra. Together with watched and resultReported, it decides
     * whether back or completion offers the exit dialog.
     */
    private boolean selectLevel = false;
    private GootsResourcesBean microCourse;
    private boolean fromConference;
    /**
     * Starts true and is set true again whenever back opens the dialog. The close button, and the
     * feedback callbacks when coming from a conference, finish the activity only while it is true.
     */
    private boolean finishOnClose = true;
    /**
     * Set once a rating, feedback or difficulty answer has been handled, on success or failure
     * alike. After that the exit dialog is not offered again and back leaves normally.
     */
    private boolean resultReported = false;
    /**
     * Becomes true the first time togglePlayPause starts the video. It gates the exit dialog and
     * is returned to the caller as "micro_course_watched".
     */
    private boolean watched = false;
    /**
     * May come from the intent, be overwritten by loadVideo, or be set to null when a lookup
     * fails. Message 4 treats null and "" alike through TextUtils.isEmpty.
     */
    private String videoUrl = "";
    private String microCourseId = "";
    private String assetId = "";

    /**
     * Filled from the "ability" and "ability_level" tags in showResourceDetail; returnResult
     * shifts ability by one letter according to the chosen difficulty.
     */
    private String ability = "";
    private String abilityLevel = "";
    private float weightedPoint = 0;
    /**
     * Keeps the watch and play-record reports in startPlayback to at most one per activity
     * instance.
     */
    private boolean playRecordSent = false;
    private String searchRefer = "";
    /**
     * First catalog URL found by showResourceDetail. Message 4 uses it only when videoUrl is
     * empty.
     */
    private String fallbackVideoUrl = "";

    //tab
    private int[] tabTitles = {R.string.course_info, R.string.discuss};
    /**
     * Filled at the end of initTabs in page order: introduction, then discussion.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so every message below runs on
     * the UI thread and may touch views. onDestroy clears all four codes and nulls this field.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                //播放加载
                case 4:
                    // Source precedence is videoUrl, then fallbackVideoUrl, then a toast with the
                    // spinner hidden. When a URL is set, the spinner shown by startPlayback stays
                    // up until onPrepared or onError.
                    if (TextUtils.isEmpty(videoUrl)) {
                        if (!TextUtils.isEmpty(fallbackVideoUrl)) {
                            videoView.setVideoURI(Uri.parse(fallbackVideoUrl));
                            return;
                        }
                        setLoadingVisible(false);
                        MessageUtils.showToast("当前微课无视频");
                        return;
                    }
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    break;
                //隐藏底部 toolbar 和 顶部topLayout
                case 2:
                    setControlsVisible(false);
                    break;
                //播放完成后显示难度选择对话框
                case 3:
                    // Drops any other queued copy of message 3, so one completion shows the dialog
                    // once.
                    handler.removeMessages(3);
                    if (exitDialog != null && !exitDialog.isShowing()) {
                        exitDialog.show();
                    }

                    break;

                // 播放中，更新播放进度
                case 1:
                    // The seek bar and bottom bar maxima are set from getDuration in onPrepared,
                    // so the position read here shares their units. Removing before re-sending
                    // keeps exactly one pending tick; pausing or completion removes it to stop the
                    // loop.
                    int i = videoView.getCurrentPosition();
                    seekBar.setProgress(i);
                    bottomProgressBar.setProgress(i);
                    currentTimeView.setText(DateTimeUtils.formatSeconds(i));
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
        }
    };
    /**
     * Read from the "conference_history_drawing_id" extra; a non-empty value sets fromConference.
     */
    private String conferenceId = "";
    /**
     * Id of the loaded course or resource. startPlayback reports nothing while it is empty, for
     * example when start is tapped before a lookup returns.
     */
    private String courseId = "";
    private CourseVideoView.TapListener tapListener;

    {
        // A single tap flips the overlay controls. Showing them also restarts the 5-second hide
        // timer through setControlsVisible.
        tapListener = new CourseVideoView.TapListener() {
            @Override
            public void onSingleTap(MotionEvent event) {
                LogUtils.errorToFile("MicroCourseDetailActivity" + " onSingleTap:" + bottomControls.getVisibility());
                if (bottomControls.getVisibility() == View.VISIBLE) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
            }
        };
    }

    /**
     * 设置横竖屏
     */
    private void toggleOrientation() {
        // Flips only between exactly portrait and landscape. Any other requested orientation, such
        // as unspecified, is left as is. The layout switch itself happens in
        // onConfigurationChanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 默认5秒后隐藏
     */
    private void resetHideTimer() {
        // The handler is null after onDestroy, so late callers return quietly. Otherwise any
        // pending hide is replaced, so the controls vanish 5000 ms after the latest call.
        if (handler == null) return;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * Used for video assets from certain origins. A network failure or an unsuccessful or empty
     * response falls back to loadResourceDetail with the same id.
     */
    private void loadMicroCourse(){
        if(TextUtils.isEmpty(microCourseId)) return;
        ServiceCreator.createLaunchService(ResourceApi.class).getMicroCourse(microCourseId).enqueue(new Callback<GootsMicroCourseBean>() {
            @Override
            public void onFailure(Call<GootsMicroCourseBean> call, Throwable t) {
                loadResourceDetail();
            }
            @Override
            public void onResponse(Call<GootsMicroCourseBean> call, Response<GootsMicroCourseBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showMicroCourse(response.body());
                } else {
                    loadResourceDetail();
                }
            }
        });
    }

    // 获取视频地址
    private void loadVideo(String assetId) {
        // Picks the first non-empty URL from the returned entries. Both branches of the type-2
        // check take the first URL of the entry. For example, [type 6 with no URLs, type 1 with
        // ["a","b"]] gives "a". The type-6 and any-URL passes run only when videoUrl is null, not
        // when it is "". The result is only stored; the player receives it when message 4 runs. An
        // empty list or a failure clears videoUrl and hides the spinner. An unsuccessful response
        // changes nothing.
        Map<String, String> params = new HashMap<>();
        params.put("video_id", assetId);
        ServiceCreator.createLaunchService(ResourceApi.class).getVideoUrl(params).enqueue(new Callback<List<GootsResourcesVideoBean>>() {
            @Override
            public void onFailure(Call<List<GootsResourcesVideoBean>> call, Throwable t) {
                videoUrl = null;
                setLoadingVisible(false);
            }

            @Override
            public void onResponse(Call<List<GootsResourcesVideoBean>> call, Response<List<GootsResourcesVideoBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<GootsResourcesVideoBean> videoBeanList = response.body();
                    if (videoBeanList.size() != 0) {
                        //取第一个有地址的视频
                        for (GootsResourcesVideoBean bean : videoBeanList) {
                            if (bean.getType() == 2) {
                                if (bean.getUrls() != null && bean.getUrls().size() > 0) {
                                    for (String url : bean.getUrls()) {
                                        videoUrl = url;
                                        break;
                                    }
                                }
                            } else {
                                if (bean.getUrls() != null && bean.getUrls().size() > 0) {
                                    for (String url : bean.getUrls()) {
                                        videoUrl = url;
                                        break;
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(videoUrl))
                                break;
                        }
                        if (videoUrl == null) {//没有找到时，取类型 6 的地址
                            for (GootsResourcesVideoBean bean : videoBeanList) {
                                if (bean.getType() == 6) {
                                    if (bean.getUrls() != null && bean.getUrls().size() > 0) {
                                        for (String url : bean.getUrls()) {
                                            videoUrl = url;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (videoUrl == null) {//仍没有找到时，取任意可用地址
                            for (GootsResourcesVideoBean bean : videoBeanList) {
                                if (bean.getUrls() != null && bean.getUrls().size() > 0) {
                                    for (String url : bean.getUrls()) {
                                        videoUrl = url;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        videoUrl = null;
                        setLoadingVisible(false);
                    }
                }
            }
        });
    }

    /**
     * A network failure clears videoUrl and hides the spinner. An unsuccessful or empty response
     * falls back to loadVideo, but only if the intent supplied an asset id.
     */
    private void loadResourceDetail() {
        ServiceCreator.createLaunchService(ResourceApi.class).getResourceDetail(microCourseId).enqueue(new Callback<GootsResourcesDetailBean>() {
            @Override
            public void onFailure(Call<GootsResourcesDetailBean> call, Throwable t) {
                videoUrl = null;
                setLoadingVisible(false);
            }
            @Override
            public void onResponse(Call<GootsResourcesDetailBean> call, Response<GootsResourcesDetailBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsResourcesDetailBean resourcesDetailBean = response.body();
                    showResourceDetail(resourcesDetailBean);
                } else {
                    if (!TextUtils.isEmpty(assetId)) {
                        loadVideo(assetId);
                    }
                }
            }
        });
    }



    /**
     * Accepts either a serialized GootsResourcesBean under "micro_course" or separate string
     * extras. initTabs runs in the middle, after microCourseId and weightedPoint are known, so the
     * fragments get them. It also runs before any request is enqueued, so the callbacks always
     * find introduceFragment. Views must already be bound.
     */
    private void readIntentExtras() {
        String assetType = "";
        String origin = "";
        if (getIntent().getSerializableExtra("micro_course") != null) {
            microCourse = (GootsResourcesBean) getIntent().getSerializableExtra("micro_course");
            if (microCourse != null && !TextUtils.isEmpty(microCourse.getId())) {
                microCourseId = microCourse.getId();
                if (!TextUtils.isEmpty(microCourse.getUrl())) {
                    videoUrl = microCourse.getUrl();
                }
                weightedPoint = microCourse.getWeighted_point();
                if (!TextUtils.isEmpty(microCourse.getCreator_real_name())) {
                    microCourse.getCreator_real_name();
                }
                if (!TextUtils.isEmpty(microCourse.getAsset_id())) {
                    assetId = microCourse.getAsset_id();
                }
                if (!TextUtils.isEmpty(microCourse.getAsset_type())) {
                    assetType = microCourse.getAsset_type();
                }
                if (!TextUtils.isEmpty(microCourse.getOrigin())) {
                    origin = microCourse.getOrigin();
                }
            }
            ALog.i("TAGmicroID", microCourseId);
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("micro_lesson_id"))) {
                microCourseId = getIntent().getStringExtra("micro_lesson_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
                assetId = getIntent().getStringExtra("asset_id");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_type"))) {
                assetType = getIntent().getStringExtra("asset_type");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("origin"))) {
                origin = getIntent().getStringExtra("origin");
            }
            // The weight arrives as a double and is narrowed to float; a missing extra gives 0.
            weightedPoint = (float) getIntent().getDoubleExtra("weight_point", 0D);
        }
        selectLevel = getIntent().getBooleanExtra("select_level", false);
        // getStringExtra may return null here; the emptiness check below handles that.
        conferenceId = getIntent().getStringExtra("conference_history_drawing_id");
        // tab
        initTabs();
        // 是否来自直播
        fromConference = !TextUtils.isEmpty(conferenceId);
        // A conference session gets the usefulness dialog (tv_useful / tv_unuseful). Otherwise it
        // gets the level dialog with difficulty buttons and a rating bar wired to ratingListener.
        // That listener is a field initializer, so it already exists when onCreate reaches this
        // line.
        exitDialog = fromConference ? DialogUtils.createMicroCourseUsefulDialog(this, this) : DialogUtils.createMicroCourseLevelDialog(this, this, ratingListener);

        if(!TextUtils.isEmpty(getIntent().getStringExtra("search_refer"))){
            searchRefer = getIntent().getStringExtra("search_refer");
        }


        // Routing example: asset_type "video" with origin "teacher" goes to loadMicroCourse. Any
        // other combination uses loadResourceDetail when a course id exists, else loadVideo when
        // an asset id exists. With neither, nothing is loaded.
        if (TextUtils.equals(assetType, "video")) {
            if (TextUtils.equals(origin, "master") || TextUtils.equals(origin, "teacher") || TextUtils.equals(origin, "citycourse")) {
                loadMicroCourse();
                return;
            }
        }

        if (!TextUtils.isEmpty(microCourseId)) {
            loadResourceDetail();
        } else {
            if (!TextUtils.isEmpty(assetId)) {
                loadVideo(assetId);
            }
        }
    }

    /**
     * Wires the pager, the tab strip and the discussion input, then creates both fragments. The
     * adapter reads fragments lazily through getItem.
     */
    private void initTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(((BaseSwipeBackActivity)context2).getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // Child 0 of a TabLayout is the strip holding the tab views. Setting dividers on it draws
        // a vertical line between the two tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(context2, R.drawable.vertical_line_shape));
        linearLayout.setDividerPadding(DensityUtils.dpToPx(14.0F));
        TabLayoutUtils.setTabSpacing(tabLayout, 42, 42);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The comment input is shown only on the discussion page, index 1.
                bottomInputLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        discussEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //禁止最开始输入空格
                if (TextUtils.isEmpty(s.toString().trim())) {
                    discussEditText.removeTextChangedListener(this);
                    discussEditText.setText("");
                    discussEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Empty trimmed text returns true, consuming the action. A send action posts the text,
        // plus the reply target if any, through the discussion fragment, then resets input, target
        // and hint. Returning false otherwise leaves the default IME handling in place.
        discussEditText.setOnEditorActionListener((v, actionId, event) -> {
            String content = discussEditText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(content)) {//回复

                discussFragment.sendReply(content, replyTarget);
                KeyboardUtils.hideKeyboard(discussEditText, context2);
                discussEditText.setText("");
                replyTarget = null;
                discussEditText.setHint(R.string.course_chat_after_class_hint);
            }
            return false;
        });
        // Returns false so the EditText still handles the touch itself, for example to place the
        // cursor.
        discussEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                layerView.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(discussEditText, context2);
            }
            return false;
        });
        // Keeps the dimming overlay in step with the keyboard. It is shown and focus taken when
        // the keyboard opens, and hidden and focus dropped when it closes.
        KeyboardUtils.setKeyboardCallback(activity2, discussEditText, new KeyboardUtils.KeyboardCallback() {
            @Override
            public void onKeyboardShow() {
                layerView.setVisibility(View.VISIBLE);
                discussEditText.setFocusable(true);
                discussEditText.setFocusableInTouchMode(true);
                discussEditText.requestFocus();
                discussEditText.findFocus();
            }

            @Override
            public void onKeyboardHide() {
                layerView.setVisibility(View.GONE);
                inputState = 0;
                discussEditText.clearFocus();
            }
        });
        // Tapping the overlay closes the keyboard. The reply target is dropped only when nothing
        // has been typed, so a draft keeps its target.
        layerView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(discussEditText.getText().toString())) {
                replyTarget = null;
                discussEditText.setHint(R.string.course_chat_after_class_hint);
            }
            KeyboardUtils.hideKeyboard(discussEditText, context2);
        });
        // Only the label colour follows the checked state; the two colour strings are fixed.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                checkBox.setTextColor(Color.parseColor(isChecked ? "#2ec4a9" : "#333333"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


        // Both fragments are built with the ids read just before initTabs ran. Reply taps in the
        // discussion list come back through replyToComment.
        introduceFragment = MicroCourseDetailIntroduceFragment.newInstance(microCourseId,weightedPoint);
        fragments.add(introduceFragment);
        discussFragment = MicroCourseDetailDiscussFragment.newInstance(microCourseId);
        discussFragment.setReplyListener(reply -> {
            replyToComment(reply);
        });
        fragments.add(discussFragment);
    }

    /**
     * Looks up every view and registers this activity as listener. Any exception during this calls
     * finish().
     */
    private void bindViews() {
        try {
            courseLayout = findViewById(R.id.ll_course);
            videoLayout = findViewById(R.id.rl_video);
            videoView = findViewById(R.id.video_view);
            coverView = findViewById(R.id.cover);
            loadingView = findViewById(R.id.loading_view);
            errorLayout = findViewById(R.id.error_load);
            retryButton = findViewById(R.id.retry);
            bottomControls = findViewById(R.id.layout_bottom_white);
            playPauseButton = findViewById(R.id.restart_or_pause_white);
            seekBar = findViewById(R.id.seek_bar);
            currentTimeView = findViewById(R.id.tv_current);
            totalTimeView = findViewById(R.id.tv_total);
            fullscreenButton = findViewById(R.id.fullscreen_white);
            bottomProgressBar = findViewById(R.id.bottom_progressbar);
            topLayout = findViewById(R.id.layout_top);
            titleView = findViewById(R.id.tv_title);
            backButton2 = findViewById(R.id.back);
            startButton = findViewById(R.id.start);
            contentLayout = findViewById(R.id.rl_content);
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.viewpager);
            layerView = findViewById(R.id.view_layer);
            bottomInputLayout = findViewById(R.id.rl_bottom);
            discussEditText = findViewById(R.id.edt_discuss);
            checkBox = findViewById(R.id.checkbox);

            startButton.setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            retryButton.setOnClickListener(this);
            backButton2.setOnClickListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setTapListener(tapListener);
            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            finish();
        }

    }

    //评分条上报回调
    private SimpleRatingBar.RatingChangeListener ratingListener = (ratingBar, rating, fromUser) -> submitRating(ratingBar, rating, fromUser);

    /**
     * Sends one "micro_course"/"star" item carrying the rating for this course. The owner is the
     * creator id, which is available only when the activity was opened with a serialized bean;
     * otherwise it is "". resultReported is set whether the call succeeds or fails.
     */
    private void submitRating(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
        EvaluateBody body = new EvaluateBody();
        body.setTarget(TextUtils.isEmpty(microCourseId) ? "" : microCourseId);

        body.setTarget_owner(microCourse != null && !TextUtils.isEmpty(microCourse.getCreator_id()) ? microCourse.getCreator_id() : "");
        List<EvaluateBody.Evaluate> list = new ArrayList<>();
        list.add(new EvaluateBody.Evaluate("micro_course", "star", rating));
        body.setItems(list);
        ServiceCreator.createTokenService(GootsApi.class).submitEvaluation(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                resultReported = true;
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                resultReported = true;
            }
        });
    }


    /**
     * 切换全屏与非全屏布局
     *
     * @param isFullscreen 是否全屏
     */
    private void applyFullscreenLayout(boolean isFullscreen) {
        // The video area fills the screen in fullscreen and is 210 dp tall otherwise. The tab
        // content is hidden in fullscreen. The controls are hidden afterwards so the next tap
        // shows the bar that matches the new orientation.
        int tabVisibility = isFullscreen ? View.GONE : View.VISIBLE;

        if (courseLayout != null) {
            courseLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        if (videoLayout != null) {
            if (isFullscreen) {
                videoLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                videoLayout.getLayoutParams().height = DensityUtils.dpToPx(210.0F);
            }
            videoLayout.requestLayout();
        }
        if (fullscreenButton != null) {
            fullscreenButton.setImageResource(isFullscreen ? R.mipmap.icon_restore : R.mipmap.icon_full);
        }
        if (isFullscreen) {
            hideAppBar();
        } else {
            showAppBar();
        }
        setControlsVisible(false);
        if (contentLayout != null) {
            contentLayout.setVisibility(tabVisibility);
        }
    }

    //返回难度选择结果
    private void returnResult(int effective) {
        // Writes the answer onto the launching intent and returns it with RESULT_OK. "ability"
        // holds the value before the shift, "ability_change" the value after. Easy (1) moves A→B
        // and B→C; difficult (-1) moves C→B and B→A; 0 leaves it unchanged. For example, "B2" with
        // easy becomes "C". The field itself is replaced, so a second call shifts again.
        Intent intent = getIntent();
        intent.putExtra("micro_course_level", effective);
        intent.putExtra("micro_course_watched", watched);
        intent.putExtra("ability", ability);
        if (!TextUtils.isEmpty(ability)) {
            if (effective == -1) {
                if (ability.startsWith("B")) {
                    ability = "A";
                } else if (ability.startsWith("C")) {
                    ability = "B";
                }
            } else if (effective == 1) {
                if (ability.startsWith("A")) {
                    ability = "B";
                } else if (ability.startsWith("B")) {
                    ability = "C";
                }
            }
        }
        intent.putExtra("ability_change", ability);
        intent.putExtra("ability_level", abilityLevel);
        setResult(RESULT_OK, intent);
        resultReported = true;
    }


    private void replyToComment(MicroReplyBean reply) {
        // Marks the comment being answered, puts its author in the hint, then focuses the input
        // and opens the keyboard.
        this.replyTarget = reply;
        discussEditText.setHint("回复 " + this.replyTarget.getUserName() + ":");
        discussEditText.setFocusable(true);
        discussEditText.setFocusableInTouchMode(true);
        discussEditText.requestFocus();
        layerView.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(discussEditText, context2);
    }

    @Override
    public void onBackPressed() {
        // Order matters. Landscape only returns to portrait. Otherwise playback is paused, even
        // when the screen then closes. If the exit dialog applies, the first back shows it and a
        // second back dismisses it, both without leaving.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//退出全屏
            toggleOrientation();
            return;
        }

        if (videoView.isPlaying()) {
            togglePlayPause();
        }

        if (!resultReported && exitDialog != null && watched && selectLevel) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
                finishOnClose = true;
            } else {
                exitDialog.dismiss();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Also handles the exit dialog's buttons. Closing outside a conference records the same
        // result as "moderate" (0) before finishing while finishOnClose is true.
        switch (v.getId()) {
            case R.id.fullscreen_white:
                toggleOrientation();
                break;
            case R.id.retry:
            case R.id.start:
                startPlayback();
                break;
            case R.id.restart_or_pause_white:
                // When the player is neither playing nor able to pause, for example before it is
                // prepared, the source is loaded again through startPlayback.
                if (videoView.canPause() || videoView.isPlaying()) {
                    togglePlayPause();
                } else {
                    startPlayback();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_close:  //关闭dialog
                if (!fromConference)
                    returnResult(0);
                if (finishOnClose) {
                    finish();
                }
                break;
            case R.id.tv_easy://简单
                returnResult(1);
                break;
            case R.id.tv_moderate: //适中
                returnResult(0);
                break;
            case R.id.tv_difficult: //难
                returnResult(-1);
                break;
            case R.id.tv_useful://有用
                submitEffectiveness(true);
                break;
            case R.id.tv_unuseful://没用
                submitEffectiveness(false);
                break;
        }
    }

    private void submitEffectiveness(boolean value) {
        // session_id is the conference id when coming from a conference, else the fixed "hss-ai".
        // Either callback marks the result reported. Only in the conference case is the activity
        // then finished, and only while finishOnClose holds.
        Map<String, String> params = new HashMap<>();
        params.put("session_id", fromConference ? (TextUtils.isEmpty(conferenceId) ? "" : conferenceId) : "hss-ai");
        params.put("resource_id", TextUtils.isEmpty(microCourseId) ? "" : microCourseId);
        params.put("is_effective", value ? "1" : "0");
        ServiceCreator.createBearerService(LessonApi.class).createFeedback(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (finishOnClose) {
                    if (fromConference)
                        finish();
                }
                resultReported = true;
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (finishOnClose) {
                    if (fromConference)
                        finish();
                }
                resultReported = true;
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start, restores the cover and start button, and stops the progress ticks.
        // It returns to portrait before the dialog is scheduled 1 s later under the same
        // conditions that onBackPressed uses.
        if (coverView != null)
            coverView.setVisibility(View.VISIBLE);
        if (startButton != null)
            startButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.mipmap.icon_mine_start);
        videoView.seekTo(0);
        seekBar.setProgress(0);
        bottomProgressBar.setProgress(0);
        currentTimeView.setText(DateTimeUtils.formatSeconds(videoView.getCurrentPosition()));
        handler.removeMessages(1);

        //设置竖屏
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        }

        if (!resultReported && watched && selectLevel) {
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape adds FLAG_FULLSCREEN and the expanded layout; portrait removes both.
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                applyFullscreenLayout(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                applyFullscreenLayout(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, and views bound before readIntentExtras,
        // because initTabs and the network callbacks use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course_detail2);
        StatusBarUtils.applyStatusBar(this);
        bindViews();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message code and nulls the handler, so no queued tick or hide runs
        // after destruction. Playback is stopped before the view reference is dropped.
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows the retry layout, whose button calls startPlayback again, and hides the spinner.
        if (errorLayout != null)
            errorLayout.setVisibility(View.VISIBLE);
        setLoadingVisible(false);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setLoadingVisible(false);
        int seekBarMax = videoView.getDuration();
        seekBar.setMax(seekBarMax);
        totalTimeView.setText(DateTimeUtils.formatSeconds(seekBarMax));
        currentTimeView.setText(DateTimeUtils.formatSeconds(videoView.getCurrentPosition()));
        bottomProgressBar.setMax(seekBarMax);
        handler.sendEmptyMessage(1);

        setControlsVisible(false);
        togglePlayPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from the tick arrives with fromUser false, so it does
        // not feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The controls stay up while the thumb is held; the 5-second hide restarts when it is
        // released.
        if (handler != null && handler.hasMessages(2)) {
            handler.removeMessages(2);

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }


    /**
     * The custom top bar is used only in landscape; in portrait it stays gone and the app bar
     * serves instead. Showing restarts the hide timer, while hiding cancels any pending hide.
     */
    private void setControlsVisible(boolean visible) {
        int controlsVisibility = visible ? View.VISIBLE : View.GONE;
        if(topLayout!=null){
            // 横屏显示自定义Top，竖屏显示AppBar
            if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                topLayout.setVisibility(controlsVisibility);
            }else{
                topLayout.setVisibility(View.GONE);
            }
        }
        if (bottomControls != null) {
            bottomControls.setVisibility(controlsVisibility);
        }
        if (visible) {
            resetHideTimer();
        } else if (handler != null && handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
    }



    /**
     * Showing the spinner also hides the start button and error layout. Hiding touches only the
     * spinner.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (startButton != null && startButton.getVisibility() == View.VISIBLE) {
                startButton.setVisibility(View.GONE);
            }
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Starting hides the cover, sets watched and schedules the first tick 1 s later. Pausing
     * removes the tick. Both branches restart the 5-second hide timer.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.mipmap.icon_mine_start);
            handler.removeMessages(1);
        } else {
            if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                coverView.setVisibility(View.GONE);
            }
            videoView.start();
            watched = true;
            playPauseButton.setImageResource(R.mipmap.icon_mine_pause);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        resetHideTimer();
    }

    /**
     * The watch report, sent only with a search refer, and the play record are sent once, and only
     * after courseId is known. Exceptions from reporting are swallowed so playback still starts.
     * Loading then goes through message 4.
     */
    private void startPlayback() {
        try {
            if (!playRecordSent && !TextUtils.isEmpty(courseId)) {
                if (!TextUtils.isEmpty(searchRefer)) {
                    ResourceReporter.reportWatch(searchRefer, courseId);
                }
                ResourceReporter.reportPlayRecord(courseId, new ResourcePlayRecordBody());
                playRecordSent = true;
            }
        } catch (Exception ignored) {
        }
        setLoadingVisible(true);
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    private void showMicroCourse(GootsMicroCourseBean response) {
        // Sets courseId and the title in both bars. A missing cover becomes "" before loading, so
        // the placeholder image applies. The video URL is then looked up from the content's asset
        // id, and the introduction tab gets the course.
        if (response != null) {
            courseId = response.getId();
            if (!TextUtils.isEmpty(response.getTitle())) {
                setTitleText(response.getTitle());
                titleView.setText(response.getTitle());
            }
            if(response.getContent()!=null){
                GootsMicroCourseBean.ContentBean contentBean = response.getContent();
                if (TextUtils.isEmpty(contentBean.getCover())) {
                    contentBean.setCover("");
                }
                com.wutong.imagesharelib.ImageLoader.getInstance().loadImage(this, contentBean.getCover(), coverView, R.mipmap.background_replay);
                loadVideo(contentBean.getAsset_id());
            }
            introduceFragment.bindCourse(response);
        }
    }

    private void showResourceDetail(GootsResourcesDetailBean resourcesDetailBean) {
        // Scans the catalog for the first non-empty cover, URL and asset id, stopping once all
        // three are found. For example, [{cover "c1"}, {url "u", asset "a"}] gives cover c1,
        // fallback u and asset a. fallbackVideoUrl is filled only while empty. Without an asset id
        // no lookup starts, and playback relies on videoUrl or fallbackVideoUrl.
        if (resourcesDetailBean != null) {
            courseId = resourcesDetailBean.getId();
            if (!TextUtils.isEmpty(resourcesDetailBean.getTitle())) {
                setTitleText(resourcesDetailBean.getTitle());
                titleView.setText(resourcesDetailBean.getTitle());
            }

            if (resourcesDetailBean.getCatalog() != null && resourcesDetailBean.getCatalog().size() > 0) {
                if (resourcesDetailBean.getCatalog().get(0) != null) {
                    GootsResourcesDetailBean.CatalogBean catalogBean = null;
                    String cover = "";
                    String asset_id = "";
                    for (GootsResourcesDetailBean.CatalogBean catalogSourceBean : resourcesDetailBean.getCatalog()) {
                        if (catalogSourceBean != null) {
                            if (catalogBean == null) {
                                catalogBean = catalogSourceBean;
                            }
                            if (!TextUtils.isEmpty(catalogSourceBean.getCover()) && TextUtils.isEmpty(cover)) {
                                cover = catalogSourceBean.getCover();
                            }
                            if (!TextUtils.isEmpty(catalogSourceBean.getUrl()) && TextUtils.isEmpty(fallbackVideoUrl)) {
                                fallbackVideoUrl = catalogSourceBean.getUrl();
                            }
                            if (!TextUtils.isEmpty(catalogSourceBean.getAsset_id()) && TextUtils.isEmpty(asset_id)) {
                                asset_id = catalogSourceBean.getAsset_id();
                            }
                        }
                        if (!TextUtils.isEmpty(cover) && !TextUtils.isEmpty(fallbackVideoUrl) && !TextUtils.isEmpty(asset_id)) {
                            break;
                        }
                    }
                    com.wutong.imagesharelib.ImageLoader.getInstance().loadImage(this, cover, coverView, R.mipmap.background_replay);
                    if (!TextUtils.isEmpty(asset_id)) {
                        loadVideo(asset_id);
                    }
                }
            }
            // Later tags of the same type overwrite earlier ones until both values are non-empty.
            // For example, [ability B1, ability C1, ability_level 2] ends with C1 and 2.
            if (resourcesDetailBean.getStandards() != null && resourcesDetailBean.getStandards().size() > 0) {
                for (GootsResourcesDetailBean.StandardsBean standardsBean : resourcesDetailBean.getStandards()) {
                    for (GootsResourcesDetailBean.StandardsBean.TagsBean tagsBean : standardsBean.getTags()) {
                        if (!TextUtils.isEmpty(tagsBean.getTag_type()) && TextUtils.equals("ability", tagsBean.getTag_type())) {
                            ability = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
                        } else if (!TextUtils.isEmpty(tagsBean.getTag_type()) && TextUtils.equals("ability_level", tagsBean.getTag_type())) {
                            abilityLevel = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
                        }
                        if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
                        break;
                    }
                }
            }
            introduceFragment.bindResource(resourcesDetailBean);
        }
    }

    /**
     * Inner class so it can read tabTitles and fragments. Its page count comes from tabTitles, so
     * that array must stay the same length as fragments, and getItem returns the instances built
     * in initTabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context2.getResources().getString(tabTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
