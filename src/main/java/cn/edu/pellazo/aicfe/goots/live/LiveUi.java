/*
 * Drives the views of a live-lesson screen and connects them to a LiveActionListener. The
 * constructor binds every view from rootView and installs its listeners. Clicks, typed text and
 * emoticon picks become listener calls. Incoming chat, network quality, voice levels, drawings,
 * text tags and coach images arrive through the public methods and are shown here. Chat is kept in
 * one list of all messages, which is split into notice and discussion lists; the list the adapter
 * shows is rebuilt from whichever tab is selected. Layout and scale changes trigger a delayed
 * palette resize through the shared handler. release() stops that handler and detaches the layout
 * listener.
 */
package cn.edu.pellazo.aicfe.goots.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.LiveChatAdapter;
import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PathInfo;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.callback.LiveActionListener;
import cn.edu.pellazo.aicfe.goots.callback.TextListener;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.HeightProvider;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.EmoticonPickerView;
import cn.edu.pellazo.aicfe.goots.view.JustifyTextView;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;
import cn.edu.pellazo.aicfe.goots.view.TouchImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every toolbar view, the text sink for the emoticon picker
 * (TextListener) and the keyboard-height listener.
 */
@SuppressLint("ClickableViewAccessibility")
public class LiveUi implements View.OnClickListener, TextListener, HeightProvider.HeightListener {
    private Context context;
    private LiveActionListener listener;
    private LessonInfo lessonInfo;
    private View rootView;
    private final String roomId;


    /**
     * Runs the 200 ms delayed palette resize and redraw tasks. release() clears it and sets it to
     * null.
     */
    private Handler handler = new Handler();

    /**
     * Last visible window height seen by onLayoutChanged. It starts at 0, so the first global
     * layout always counts as a change.
     */
    private int lastHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //顶部栏
    private View topBar;
    //标题
    private TextView nameView;
    //退出直播
    private TextView closeView;
    //直播时长
    private Chronometer durationChronometer;
    //人数统计
    private TextView memberCountView;
    // 文字展示区
    private FrameLayout textContainer;
    //缩放布局
    private OneToOneScaleRelativeLayout scaleView;
    private TouchImageView touchImageView;
    //学生网络和声音
    private ImageView netIcon;
    private ImageView voiceIcon;
    //老师网络和声音
    private ImageView teacherNetIcon;
    private ImageView teacherVoiceIcon;
    //学生网络和声音
    private ImageView studentNetIcon;
    private ImageView studentVoiceIcon;
    //状态框
    private LinearLayout statusLayout;
    //状态框列表
    private LinearLayout statusListLayout;

    //引导框
    private RelativeLayout guideLayout;
    //底部栏
    private View bottomBar;
    private LinearLayout interactiveLayout;
    //笔
    private ImageView penIcon;
    //麦克风
    private ImageView micIcon;
    //图片
    private ImageView imageIcon;
    //讨论
    private ImageView discussIcon;
    //公告
    private ImageView noticeIcon;
    private TextView newDiscussView;
    private TextView newNoticeView;
    //橡皮
    private ImageView rubberIcon;
    //笔迹
    private MyPalette palette;
    /**
     * The list the chat adapter is bound to. It is cleared and refilled from noticeMessages or
     * discussMessages instead of being replaced, because the adapter holds this same list object.
     */
    private List<LiveChatInfo> chatMessages = new ArrayList<>();
    /**
     * Every chat message received, in arrival order, whatever its category.
     */
    private List<LiveChatInfo> allChatMessages = new ArrayList<>();
    /**
     * Non-bulletin messages, shown when the discussion tab is selected.
     */
    private List<LiveChatInfo> discussMessages = new ArrayList<>();
    /**
     * Bulletin messages, shown when the notice tab is selected.
     */
    private List<LiveChatInfo> noticeMessages = new ArrayList<>();
    private RecyclerView discussList;
    private LiveChatAdapter chatAdapter;
    //输入框
    private EditText inputEdit;
    private EmoticonPickerView emoticonPicker;

    private ImageView emotionIcon;
    private ImageView praiseIcon;
    private RelativeLayout praiseLayout;
    private ImageView balloonIcon;
    private ImageView extendIcon;
    /**
     * Last bitmap delivered by loadCoachImage. It stays null until a load completes, and
     * applyCoachImage reuses it so a new operation can be applied without loading again.
     */
    private Bitmap coachBitmap;

    public LiveUi(Context context, View rootView, LiveActionListener listener, String roomId, LessonInfo lessonInfo) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        this.roomId = roomId;
        this.lessonInfo = lessonInfo;
        initViews();
    }

    /**
     * Called on every global layout pass, but it only acts when the visible window height has
     * changed. For example, the keyboard opening can shrink the visible frame from 1080 to 600,
     * which changes the height and schedules one palette refresh.
     */
    private void onLayoutChanged() {

        if (rootView == null) {
            return;
        }
        // Passes that leave the height unchanged, such as ordinary redraws, are ignored, so the
        // palette is not resized on every layout.
        int curHeight = getVisibleHeight();
        if (curHeight != lastHeight) {
            lastHeight = curHeight;
            // The refresh is posted 200 ms later instead of run inline, so the palette measures
            // itself after the new layout has been applied. The listener is then told so it can
            // react to the new palette size.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.errorToFile("onGlobalLayout");
                    if (palette != null) {
                        palette.refreshSize();
                        listener.onPaletteResized();
                    }
                }
            }, 200);
        }

    }

    /**
     * Builds the view for one text tag in black. A positive tag size is converted with
     * palette.toScreenX, so the text scales the same way horizontal palette coordinates do. A size
     * of zero or less keeps the view's default text size.
     */
    private TextView createTextView(TextTagInfo textTagInfo) {
        JustifyTextView textView = new JustifyTextView(context);
        textView.setText(textTagInfo.getText());
        textView.setTextColor(context.getResources().getColor(R.color.black));
        if (textTagInfo.getSize() > 0) {
            if (palette != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, palette.toScreenX(textTagInfo.getSize()));
            }
        }
        LogUtils.errorToFile("size is " + palette.toScreenX(textTagInfo.getSize()));
        LogUtils.errorToFile("info size is " + textTagInfo.getSize());
        return textView;
    }

    /**
     * Measures the part of the window not covered by system bars or the soft keyboard, as the
     * frame's bottom minus its top. Returns 0 when there is no root view.
     */
    private int getVisibleHeight() {
        if (rootView == null) {
            return 0;
        }

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Binds all views and installs their listeners. Order matters here: inputEdit and emotionIcon
     * are looked up before setInputEnabled uses them, and palette is looked up before any listener
     * that touches it.
     */
    private void initViews() {
        scaleView = (OneToOneScaleRelativeLayout) rootView.findViewById(R.id.scale_view);
        // A scale change resizes the palette through the same 200 ms delayed refresh used for
        // layout changes.
        scaleView.setListener(new OneToOneScaleRelativeLayout.OnScaleListener() {

            @Override
            public void onScaleChanged() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (palette != null) {
                            palette.refreshSize();
                            listener.onPaletteResized();
                        }
                    }
                }, 200);
            }
        });
        // The listener is kept in a field so release() can remove the same instance from the view
        // tree observer.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        topBar = rootView.findViewById(R.id.rl_top);
        nameView = rootView.findViewById(R.id.tv_name);
        closeView = rootView.findViewById(R.id.tv_close);
        durationChronometer = rootView.findViewById(R.id.tv_duration);
        memberCountView = rootView.findViewById(R.id.tv_member_count);

        textContainer = rootView.findViewById(R.id.fl_text_container);
        FrameLayout videoContainer = (FrameLayout) rootView.findViewById(R.id.fl_video_container);

        touchImageView = (TouchImageView) rootView.findViewById(R.id.touch_image_view);

        inputEdit = (EditText) rootView.findViewById(R.id.edit);

        bottomBar = rootView.findViewById(R.id.rl_bottom);
        interactiveLayout = rootView.findViewById(R.id.ll_interactive);

        penIcon = rootView.findViewById(R.id.iv_pen);
        micIcon = rootView.findViewById(R.id.iv_mic);
        imageIcon = rootView.findViewById(R.id.img);
        discussIcon = rootView.findViewById(R.id.iv_discuss);
        newDiscussView = rootView.findViewById(R.id.tv_new_discuss);
        noticeIcon = rootView.findViewById(R.id.iv_notice);
        newNoticeView = rootView.findViewById(R.id.tv_new_notice);
        emoticonPicker = rootView.findViewById(R.id.emoticonPickerView);
        emotionIcon = rootView.findViewById(R.id.iv_emotion);

        setInputEnabled(true);
        palette = (MyPalette) rootView.findViewById(R.id.mypalette);
        // Forwards the id of each finished stroke to the listener.
        palette.setOnFinishDrawingListener(new MyPalette.OnFinishDrawingListener() {
            @Override
            public void onFinishDrawing(String id) {
                listener.onDrawFinished(id);
            }
        });
        praiseLayout = rootView.findViewById(R.id.rl_praise);
        rubberIcon = rootView.findViewById(R.id.iv_rubber);
        inputEdit = (EditText) rootView.findViewById(R.id.edit);
        emoticonPicker = rootView.findViewById(R.id.emoticonPickerView);
        discussList = rootView.findViewById(R.id.rv_discuss);

        praiseIcon = rootView.findViewById(R.id.iv_praise);
        balloonIcon = rootView.findViewById(R.id.iv_balloon);
        extendIcon = rootView.findViewById(R.id.iv_extend);
        guideLayout = rootView.findViewById(R.id.rl_guide);
        // The praise and balloon states are stored under keys built from the user id, the room id
        // and a suffix. Each user therefore sends each interaction once per room, and the state
        // survives reopening the screen.
        praiseIcon.setSelected(AppPreferences.getInstance().getBoolean(AppPreferences.getInstance().getUserId() + roomId + "live_has_praise"));
        balloonIcon.setSelected(AppPreferences.getInstance().getBoolean(AppPreferences.getInstance().getUserId() + roomId + "live_has_balloon"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        discussList.setLayoutManager(layoutManager);
        chatAdapter = new LiveChatAdapter(context, chatMessages);
        discussList.setAdapter(chatAdapter);
        closeView.setOnClickListener(this);

        closeView.setText(R.string.exit_live);

        penIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        discussIcon.setOnClickListener(this);
        noticeIcon.setOnClickListener(this);
        emotionIcon.setOnClickListener(this);
        // Drawing starts disabled. It is turned on only through setDrawEnabled.
        penIcon.setSelected(false);
        palette.setCanDraw(false);
        rubberIcon.setOnClickListener(this);
        praiseIcon.setOnClickListener(this);
        balloonIcon.setOnClickListener(this);
        extendIcon.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        // A tap on the palette toggles both bars and dismisses the keyboard.
        palette.setTapListener(new MyPalette.OnPaletteTapListener() {
            @Override
            public void onTap() {
                toggleTopBar();
                hideKeyboard();
            }
        });
        // Course type 1 hides the interactive tools, the extend button, the praise panel and the
        // guide. showBottomBar and setToolsVisibility keep them hidden afterwards.
        if (lessonInfo != null) {
            if (lessonInfo.getCourse_type() == 1) {
                interactiveLayout.setVisibility(View.GONE);
                extendIcon.setVisibility(View.GONE);
                praiseLayout.setVisibility(View.GONE);
                guideLayout.setVisibility(View.GONE);
            }
        }



        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false lets the IME's default handling continue after the message is
                // sent.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendInput();
                }
                return false;
            }
        });
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input closes the emoticon picker and the praise panel. Returning
                // false still lets the EditText take focus and open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmoticonPicker();
                    hidePraiseLayout();
                }
                return false;
            }
        });
        // Limits input to 100 by EmojiUtils2's length measure. It rolls back to the text from
        // before the edit when that limit is exceeded and converts emoticon codes in the inserted
        // range after each accepted change.
        inputEdit.addTextChangedListener(new TextWatcher() {
            private String preStr;
            private int preCur;
            private boolean isCanDo = false;
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // While isCanDo is set, a rollback setText is in progress. Skipping the save keeps
                // preStr as the last accepted text instead of the rejected one.
                if (!isCanDo) {
                    preStr = inputEdit.getText().toString();
                    preCur = i;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                start = i;
                count = i2;
            }


            // 输入超过100字时恢复为修改前的文本
            @Override
            public void afterTextChanged(Editable editable) {
                if (count < 0) {
                    EmojiUtils2.replaceEmoticons(context, editable, start, count);
                    isCanDo = false;
                    return;
                } else if (editable.length() <= 100) {
                    EmojiUtils2.replaceEmoticons(context, editable, start, count);
                    isCanDo = false;
                    return;
                }

                // This branch handles the change caused by our own setText(preStr): clear the flag
                // and keep the restored text.
                if (isCanDo) {
                    isCanDo = false;
                    EmojiUtils2.replaceEmoticons(context, editable, start, count);
                    return;
                }

                // The raw length can be over 100 while countLength's measure stays within 100. In
                // that case the text is kept and only the emoticons are converted.
                int msgLen = EmojiUtils2.countLength(context, editable);
                if (msgLen > 100) {
                    isCanDo = true;
                    // setText enters this watcher again. isCanDo makes that nested pass keep
                    // preStr and skip the length check; preCur puts the cursor back where the edit
                    // started.
                    inputEdit.setText(preStr);
                    inputEdit.setSelection(preCur);
                    MessageUtils.showToast("字数上限100字");
                } else {
                    isCanDo = false;
                    EmojiUtils2.replaceEmoticons(context, editable, start, count);
                }

            }
        });
        // Keyboard height changes are delivered to onHeightChanged, which moves the bottom bar up.
        new HeightProvider((Activity) context).setListener(this);

        statusLayout = rootView.findViewById(R.id.ll_status);
        statusListLayout = rootView.findViewById(R.id.ll_status_list);
        netIcon = rootView.findViewById(R.id.iv_net);
        voiceIcon = rootView.findViewById(R.id.iv_voice);
        teacherNetIcon = rootView.findViewById(R.id.iv_teacher_net);
        teacherVoiceIcon = rootView.findViewById(R.id.iv_teacher_voice);
        studentNetIcon = rootView.findViewById(R.id.iv_student_net);
        studentVoiceIcon = rootView.findViewById(R.id.iv_student_voice);
        statusLayout.setOnClickListener(this);
    }

    /**
     * Sends the trimmed text unless it is empty or has a character rejected by
     * containsIllegalChar. In every case the field is cleared and the picker and keyboard are
     * closed. Text that is only spaces is never sent.
     */
    private void sendInput() {

        String text = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (!containsIllegalChar(text)) {
                listener.sendMessage(text);
            } else {
                inputEdit.setText("");
                MessageUtils.showToast("不支持该输入");
            }
        }

        inputEdit.setText("");
        hideEmoticonPicker();
        hideKeyboard();
    }

    // 不在 XML 合法字符范围内的字符视为非法
    private boolean isIllegalChar(char c) {

        // Tab, line feed, carriage return and the two BMP ranges pass. Any other char fails,
        // including control characters below 0x20 and a surrogate that has no partner.
        if (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD) {

            return false;
        } else if ((c >= 0x20) && (c <= 0xD7FF)) {

            return false;
        } else if ((c >= 0xE000) && (c <= 0xFFFD)) {

            return false;
        } else if ((c >= 0x10000) && (c <= 0x10FFFF)) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Scans the string char by char. A high surrogate followed by a low surrogate is skipped as
     * one supplementary character, so emoji survive. A lone surrogate, for example a high
     * surrogate as the last char, reaches isIllegalChar and fails.
     */
    private boolean containsIllegalChar(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (Character.isHighSurrogate(str.charAt(i)) && i + 1 < len
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                i++;
                continue;
            }
            if (isIllegalChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the bottom bar. For course type 1 the interactive tools and the extend button stay
     * hidden.
     */
    private void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        if (lessonInfo != null) {
            if (lessonInfo.getCourse_type() == 1) {
                interactiveLayout.setVisibility(View.GONE);
                extendIcon.setVisibility(View.GONE);
                return;
            }
        }
        interactiveLayout.setVisibility(View.VISIBLE);
        extendIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard but keeps focus on the input, so characters chosen in the picker are
     * inserted at its cursor through onText. The mic, pen, rubber and extend tools are then
     * swapped for the emotion icon.
     */
    private void showEmoticonPicker() {
        hideKeyboard();
        inputEdit.requestFocus();
        emoticonPicker.setVisibility(View.VISIBLE);
        emoticonPicker.show(this);
        setToolsVisibility(View.GONE);
        hidePraiseLayout();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(inputEdit, context);
        inputEdit.clearFocus();
    }


    /**
     * The guide is shown only when lesson info exists, the course type is not 1, and the guide has
     * not already been dismissed. hideGuide records the dismissal.
     */
    private void updateGuideVisibility() {
        if (lessonInfo != null) {
            if (lessonInfo.getCourse_type() == 1 || AppPreferences.getInstance().hasShownLiveGuide()) {
                guideLayout.setVisibility(View.GONE);
            } else {
                guideLayout.setVisibility(View.VISIBLE);
            }
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the visible list from the selected tab. When that tab is shown, its new-message
     * badge is cleared and the list scrolls to the newest entry. The adapter is notified once with
     * an empty list and again after the list is refilled. If neither tab is selected, the list is
     * just hidden.
     */
    private void refreshChatList() {
        ensureChatLists();
        if (noticeIcon.isSelected()) {
            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            chatMessages.addAll(noticeMessages);
            newNoticeView.setVisibility(View.GONE);
            chatAdapter.notifyDataSetChanged();
        } else if (discussIcon.isSelected()) {
            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            chatMessages.addAll(discussMessages);
            newDiscussView.setVisibility(View.GONE);
            chatAdapter.notifyDataSetChanged();
        } else {
            discussList.setVisibility(View.GONE);
            return;
        }
        discussList.setVisibility(View.VISIBLE);
        if (chatMessages != null && chatMessages.size() > 0) {
            discussList.smoothScrollToPosition(chatMessages.size() - 1);
        }
        hidePraiseLayout();
    }


    /**
     * VISIBLE shows mic, pen, rubber and extend and hides the emotion icon; any other value does
     * the reverse. lessonInfo must be non-null, and course type 1 leaves every icon unchanged.
     */
    private void setToolsVisibility(int visibility) {
        if (lessonInfo.getCourse_type() == 1) {
            return;
        }
        if (visibility == View.VISIBLE) {
            emotionIcon.setVisibility(View.GONE);
            micIcon.setVisibility(visibility);
            penIcon.setVisibility(visibility);
            rubberIcon.setVisibility(visibility);
            extendIcon.setVisibility(visibility);
        } else {
            emotionIcon.setVisibility(View.VISIBLE);
            micIcon.setVisibility(View.GONE);
            penIcon.setVisibility(View.GONE);
            rubberIcon.setVisibility(View.GONE);
            extendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when the picker is visible, so calling it repeatedly does not keep restoring the
     * tools.
     */
    private void hideEmoticonPicker() {
        if (emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE) {
            emoticonPicker.setVisibility(View.GONE);
            setToolsVisibility(View.VISIBLE);
        }

    }

    private void toggleEmoticonPicker() {
        if (emoticonPicker == null) {
            return;
        }

        // Only GONE opens the picker. VISIBLE closes it, and INVISIBLE leaves it as is because
        // hideEmoticonPicker checks for VISIBLE.
        if (emoticonPicker.getVisibility() == View.GONE) {
            showEmoticonPicker();
        } else {
            hideEmoticonPicker();
        }
    }

    /**
     * Deselects both tabs when the list is hidden, so the next tab click starts from a deselected
     * state.
     */
    private void hideDiscussList() {
        if (discussList.getVisibility() == View.VISIBLE) {
            discussList.setVisibility(View.GONE);
            discussIcon.setSelected(false);
            noticeIcon.setSelected(false);
        }

    }

    private void hidePraiseLayout() {
        if (praiseLayout.getVisibility() == View.VISIBLE) {
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the scale_praise animation and clears it from the icon when it ends, so the icon
     * returns to its normal state.
     */
    private Animation createPraiseAnimation(final ImageView praiseIcon) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_praise);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (praiseIcon != null) {
                    praiseIcon.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Picks a box-style signal image for level 1 to 5. Any other level, such as 0 or a negative
     * value, uses the icon_signal_box6 image.
     */
    private void setNetSignalIcon(ImageView netIcon, int level) {
        switch (level) {
            case 1:
                netIcon.setImageResource(R.mipmap.icon_signal_box1);
                break;
            case 2:
                netIcon.setImageResource(R.mipmap.icon_signal_box2);
                break;
            case 3:
                netIcon.setImageResource(R.mipmap.icon_signal_box3);
                break;
            case 4:
                netIcon.setImageResource(R.mipmap.icon_signal_box4);
                break;
            case 5:
                netIcon.setImageResource(R.mipmap.icon_signal_box5);
                break;
            default:
                netIcon.setImageResource(R.mipmap.icon_signal_box6);
        }
    }

    /**
     * Same mapping as setNetSignalIcon with the top-bar images for levels 1 to 5.
     */
    private void setNetSignalTopIcon(ImageView netIcon, int level) {
        switch (level) {
            case 1:
                netIcon.setImageResource(R.mipmap.icon_signal_top1);
                break;
            case 2:
                netIcon.setImageResource(R.mipmap.icon_signal_top2);
                break;
            case 3:
                netIcon.setImageResource(R.mipmap.icon_signal_top3);
                break;
            case 4:
                netIcon.setImageResource(R.mipmap.icon_signal_top4);
                break;
            case 5:
                netIcon.setImageResource(R.mipmap.icon_signal_top5);
                break;
            default:
                netIcon.setImageResource(R.mipmap.icon_signal_box6);
        }
    }

    /**
     * Groups the volume into bands of 20: 0 gives the normal icon, 1–19 gives level 1, and so on,
     * with 80 and above giving level 5. For example, 45 is at least 40 and below 60, so it shows
     * top3. A negative value falls into the level 1 band.
     */
    private void setTopMicIcon(ImageView imageView, int level) {
        if (level == 0) {
            imageView.setImageResource(R.mipmap.icon_microphone_top_normal);
        } else if (level < 20) {
            imageView.setImageResource(R.mipmap.icon_microphone_top1);
        } else if (level < 40) {
            imageView.setImageResource(R.mipmap.icon_microphone_top2);
        } else if (level < 60) {
            imageView.setImageResource(R.mipmap.icon_microphone_top3);
        } else if (level < 80) {
            imageView.setImageResource(R.mipmap.icon_microphone_top4);
        } else {
            imageView.setImageResource(R.mipmap.icon_microphone_top5);
        }
    }

    /**
     * Same bands as setTopMicIcon, applied to the box-style microphone images.
     */
    private void setBoxMicIcon(ImageView imageView, int level) {
        if (level == 0) {
            imageView.setImageResource(R.mipmap.icon_microphone_box_normal);
        } else if (level < 20) {
            imageView.setImageResource(R.mipmap.icon_microphone_box1);
        } else if (level < 40) {
            imageView.setImageResource(R.mipmap.icon_microphone_box2);
        } else if (level < 60) {
            imageView.setImageResource(R.mipmap.icon_microphone_box3);
        } else if (level < 80) {
            imageView.setImageResource(R.mipmap.icon_microphone_box4);
        } else {
            imageView.setImageResource(R.mipmap.icon_microphone_box5);
        }
    }

    /**
     * Makes sure each chat list exists before it is cleared or added to.
     */
    private void ensureChatLists() {
        if (chatMessages == null) {
            chatMessages = new ArrayList<>();
        }
        if (allChatMessages == null) {
            allChatMessages = new ArrayList<>();
        }
        if (discussMessages == null) {
            discussMessages = new ArrayList<>();
        }
        if (noticeMessages == null) {
            noticeMessages = new ArrayList<>();
        }
    }

    /**
     * Drops pending delayed resizes and redraws so none runs after release, and detaches the
     * global layout listener. A visible guide is also marked as shown.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (this.layoutListener != null && this.rootView != null) {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(layoutListener);
        }

        if (palette != null) {
            palette.release();
        }
        hideGuide();
    }


    /**
     * Draws the given strokes onto the given page of the palette. Does nothing when there is no
     * palette.
     */
    public void drawPaints(List<PaintInfo> paintInfos, int pageNum) {
        if (palette == null) {
            return;
        }
        palette.drawPaints(paintInfos, true, pageNum);
    }

    public void notifyFinish() {
        LogUtils.errorWithFunction("LiveUI", "finishUi", "listener.finishUi()");
        listener.finishUi();
    }

    /**
     * Returns the same list object this class keeps adding to, not a copy.
     */
    public List<LiveChatInfo> getAllChatMessages() {
        if (allChatMessages == null) {
            allChatMessages = new ArrayList<LiveChatInfo>();
        }

        return allChatMessages;
    }

    /**
     * Maps a palette x coordinate to screen pixels. Without a palette the value passes through
     * unchanged.
     */
    public double toScreenX(float x) {
        if (palette == null) {
            return x;
        }
        return palette.toScreenX(x);
    }

    /**
     * Maps a palette y coordinate to screen pixels. Without a palette the value passes through
     * unchanged.
     */
    public double toScreenY(float y) {
        if (palette == null) {
            return y;
        }
        return palette.toScreenY(y);
    }

    /**
     * Hiding a visible guide also saves that it has been shown, so updateGuideVisibility keeps it
     * hidden from then on.
     */
    public void hideGuide() {
        if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
            AppPreferences.getInstance().setLiveHasShownGuide(true);
        }
    }

    public void unregisterKeyboardListener() {
        if (bottomBar != null)
            new HeightProvider((Activity) context).setListener(null);
    }

    /**
     * Re-registers for keyboard height changes and calls onHeightChanged(0). That puts the bottom
     * bar margin back at 0 and the tools back in line with the picker state. The palette is
     * redrawn 200 ms later.
     */
    public void resumeDrawing() {

        if (palette == null) {
            return;
        }

        if (bottomBar != null) {
            new HeightProvider((Activity) context).setListener(this);
            onHeightChanged(0);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                palette.redraw();
            }
        }, 200);
    }

    /**
     * Applies a new operation to the last loaded coach bitmap without loading it again.
     */
    public void applyCoachImage(CoachImageOperation coachImageOperation) {
        touchImageView.setImageBitamp(coachBitmap, coachImageOperation);
    }

    /**
     * Stores the message in the full list and in its category list. The category's new-message
     * badge is shown unless that tab is selected and the list is visible. For example, a bulletin
     * that arrives while the discussion tab is open grows noticeMessages and shows the notice
     * badge, but leaves the visible list unchanged. Only when the message's own tab is selected is
     * the visible list rebuilt and scrolled to its end.
     */
    public void addChatMessage(final LiveChatInfo chatMessage) {

        if (chatAdapter == null) {
            return;
        }
        ensureChatLists();
        allChatMessages.add(chatMessage);
        if (chatMessage.isBulletin()) {
            newNoticeView.setVisibility(noticeIcon.isSelected() && discussList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            noticeMessages.add(chatMessage);
            if (!noticeIcon.isSelected()) {
                return;
            }
            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            chatMessages.addAll(noticeMessages);
        } else {
            newDiscussView.setVisibility(discussIcon.isSelected() && discussList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            discussMessages.add(chatMessage);
            if (!discussIcon.isSelected()) {
                return;
            }
            chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            chatMessages.addAll(discussMessages);
        }
        chatAdapter.notifyDataSetChanged();
        if (chatMessages.size() > 0) {
            discussList.smoothScrollToPosition(chatMessages.size() - 1);
        }
    }

    /**
     * Replaces all stored messages with the given list and splits it into notices and discussion.
     * The parameter shadows the field, so the adapter's list is reached through this.chatMessages.
     * Badges are not changed here.
     */
    public void setChatMessages(List<LiveChatInfo> chatMessages) {
        if (chatAdapter == null) {
            return;
        }
        ensureChatLists();
        discussMessages.clear();
        noticeMessages.clear();
        allChatMessages.clear();
        allChatMessages.addAll(chatMessages);
        for (LiveChatInfo chatMessage : chatMessages) {
            if (chatMessage.isBulletin()) {
                noticeMessages.add(chatMessage);
            } else {
                discussMessages.add(chatMessage);
            }
        }
        if (noticeIcon.isSelected()) {
            this.chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            this.chatMessages.addAll(noticeMessages);
        } else if (discussIcon.isSelected()) {
            this.chatMessages.clear();
            chatAdapter.notifyDataSetChanged();
            this.chatMessages.addAll(discussMessages);
        } else {
            return;
        }
        chatAdapter.notifyDataSetChanged();
        if (this.chatMessages.size() > 0) {
            discussList.smoothScrollToPosition(this.chatMessages.size() - 1);
        }
    }

    /**
     * Passes the page number straight to the palette, which must already be bound.
     */
    public void setCurPage(int paintPageNum) {
        palette.setCurPage(paintPageNum);
    }

    /**
     * Enables or disables both typing and the emotion icon, and shows a hint that matches the
     * state.
     */
    public void setInputEnabled(boolean inputEnabled) {
        inputEdit.setEnabled(inputEnabled);
        if (inputEnabled) {
            inputEdit.setHint(R.string.course_chat_hint);
        } else {
            inputEdit.setHint(R.string.course_not_chat);
        }
        emotionIcon.setEnabled(inputEnabled);
    }

    public void resetImage() {
        touchImageView.reset();
    }

    /**
     * imageIcon is only Glide's target view. The overridden setResource stores the bitmap and
     * hands it to touchImageView together with the operation.
     */
    public void loadCoachImage(String url, final CoachImageOperation coachImageOperation) {
        ImageLoader.getInstance().with(context)
                .asBitmap()
                .load(UrlUtils.getFullUrl(url))
                .into(new ImageViewTarget<Bitmap>(imageIcon) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        coachBitmap = bitmap;
                        touchImageView.setImageBitamp(bitmap, coachImageOperation);
                    }
                });

    }

    @Override
    public void onTextPair(String str1, String str2) {

    }

    /**
     * Lifts the bottom bar by the keyboard height, with negative heights treated as 0. The tools
     * are hidden while the picker is open or while the keyboard is taller than half the screen.
     * For example, on a 1920-pixel screen a 900-pixel keyboard is below 960, so the tools stay
     * shown unless the picker is open.
     */
    @Override
    public void onHeightChanged(int keyboardHeight) {
        keyboardHeight = keyboardHeight > 0 ? keyboardHeight : 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        bottomBar.setLayoutParams(params);
        if (keyboardHeight > ScreenUtils.getScreenHeight((Activity) context) / 2 || emoticonPicker.getVisibility() == View.VISIBLE) {
            setToolsVisibility(View.GONE);
        } else {
            if (emoticonPicker.getVisibility() == View.VISIBLE) {
                setToolsVisibility(View.GONE);
            } else {
                setToolsVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (nameView == null) {
            return;
        }

        nameView.setText(title);
    }

    /**
     * Handles picker output. "/SEND" sends non-empty input, and "/DEL" acts like the backspace
     * key. Any other string replaces the current selection. A negative selection index, meaning no
     * cursor, is treated as 0, so the text goes in at the start. For example, a selection of 3..5
     * is replaced by the string.
     */
    @Override
    public void onText(String paramString) {
        Editable edit = inputEdit.getText();
        if (paramString.equals("/SEND")) {
            if (!TextUtils.isEmpty(edit.toString())) {
                sendInput();
            }
        } else if (paramString.equals("/DEL")) {
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = inputEdit.getSelectionStart();
            int end = inputEdit.getSelectionEnd();
            if (start < 0) {
                start = 0;
            }
            if (end < 0) {
                end = 0;
            }
            edit.replace(start, end, paramString);
        }

    }

    /**
     * Hands the stroke, its page and its id to the palette. Does nothing when there is no palette.
     */
    public void setPaintId(PathInfo pathInfo, int paintPageNum, String paintId) {
        if (palette == null) {
            return;
        }
        palette.setPaintId(pathInfo, paintPageNum, paintId);

    }

    /**
     * Shows or hides both bars together, based on the top bar's current state. Either way, the
     * chat list, picker, praise panel, keyboard and status list are closed.
     */
    public void toggleTopBar() {
        if (topBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        } else {
            showBottomBar();
            topBar.setVisibility(View.VISIBLE);
        }
        hideDiscussList();
        hideEmoticonPicker();
        hidePraiseLayout();
        hideKeyboard();
        if (statusListLayout.getVisibility() == View.VISIBLE) {
            statusListLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the chronometer base to now minus the time since the lesson's start. For example, a
     * lesson that began 600000 ms ago gives a base of elapsedRealtime - 600000, so the display
     * starts at 10:00. lessonInfo must be non-null.
     */
    public void startTimer() {
        long startTime = DateTimeUtils.parseTime(lessonInfo.getStart_time());
        long durationTime = System.currentTimeMillis() - startTime;
        durationChronometer.setBase(SystemClock.elapsedRealtime() - durationTime);
        durationChronometer.start();
        updateGuideVisibility();

    }


    public void stopTimer() {
        durationChronometer.stop();
    }

    /**
     * Passes the text to the palette. Does nothing when there is no palette.
     */
    public void setPaintText(String v) {
        if (palette == null) {
            return;
        }

        palette.setPaintText(v);
    }

    /**
     * Shows the online member count in the top bar.
     */
    public void setOnlineCount(int count) {
        memberCountView.setText(count + "人在线");
    }

    /**
     * Uses the larger of the up and down status values; for example, up 2 and down 4 gives level
     * 4. Teacher quality only updates the status box. The local user's quality updates both the
     * top-bar icon and the student entry in the box.
     */
    public void setNetworkQuality(NERtcNetworkQualityInfo netWorkQuality, boolean isTeacher) {
        if (isTeacher) {
            setNetSignalIcon(teacherNetIcon, Math.max(netWorkQuality.upStatus, netWorkQuality.downStatus));
        } else {
            setNetSignalTopIcon(netIcon, Math.max(netWorkQuality.upStatus, netWorkQuality.downStatus));
            setNetSignalIcon(studentNetIcon, Math.max(netWorkQuality.upStatus, netWorkQuality.downStatus));
        }
    }

    /**
     * Every click first closes the keyboard. Any click other than on the status layout also
     * collapses the status list, so only the status layout can toggle it.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.getId() != R.id.ll_status) {
            if (statusListLayout.getVisibility() == View.VISIBLE) {
                statusListLayout.setVisibility(View.GONE);
            }
        }
        switch (v.getId()) {
            case R.id.iv_pen:
                // Picking the pen while the rubber is active switches the palette back to mode 1
                // and deselects the rubber.
                if (rubberIcon.isSelected()) {
                    palette.setPaintMode(1);
                    if (rubberIcon.isSelected()) {
                        rubberIcon.setSelected(false);
                    }
                }
                listener.onPenClick();
                hidePraiseLayout();
                break;
            case R.id.iv_mic:
                listener.onMicClick();
                hidePraiseLayout();
                break;
            case R.id.iv_discuss:
                // The discussion and notice tabs are exclusive: selecting one clears the other
                // before the list is rebuilt.
                if (noticeIcon.isSelected()) {
                    noticeIcon.setSelected(false);
                }
                discussIcon.setSelected(!discussIcon.isSelected());
                refreshChatList();
                hidePraiseLayout();
                break;
            case R.id.iv_notice:
                if (discussIcon.isSelected()) {
                    discussIcon.setSelected(false);
                }
                noticeIcon.setSelected(!noticeIcon.isSelected());
                refreshChatList();
                hidePraiseLayout();
                break;
            case R.id.iv_emotion:
                toggleEmoticonPicker();
                hidePraiseLayout();
                break;
            case R.id.iv_rubber:
                // The rubber can only be toggled while drawing is enabled. Mode 2 is used while it
                // is selected, mode 1 otherwise.
                if (palette.isCanDraw()) {
                    rubberIcon.setSelected(!rubberIcon.isSelected());
                    palette.setPaintMode(rubberIcon.isSelected() ? 2 : 1);
                }
                hidePraiseLayout();
                break;
            case R.id.iv_praise:
                // Praise is sent at most once per user and room. Once it is selected, including a
                // state restored from preferences, further clicks do nothing.
                if (praiseIcon.isSelected()) {
                    return;
                }
                if (listener != null) {
                    listener.sendInteraction("1");
                }
                praiseIcon.setSelected(true);
                AppPreferences.getInstance().setBoolean(AppPreferences.getInstance().getUserId() + roomId + "live_has_praise", true);
                praiseIcon.startAnimation(createPraiseAnimation(praiseIcon));
                break;
            case R.id.iv_balloon:
                // The balloon follows the same once-per-room rule as praise, sending "0" instead
                // of "1".
                if (balloonIcon.isSelected()) {
                    return;
                }
                if (listener != null) {
                    listener.sendInteraction("0");
                }
                balloonIcon.setSelected(true);
                AppPreferences.getInstance().setBoolean(AppPreferences.getInstance().getUserId() + roomId + "live_has_balloon", true);
                balloonIcon.startAnimation(createPraiseAnimation(balloonIcon));
                break;
            case R.id.iv_extend:
                // Opening the praise panel closes the chat list so the two do not overlap.
                if (praiseLayout.getVisibility() == View.VISIBLE) {
                    praiseLayout.setVisibility(View.GONE);
                } else {
                    praiseLayout.setVisibility(View.VISIBLE);
                    hideDiscussList();
                }
                break;
            case R.id.rl_guide:
                hideGuide();
                break;
            case R.id.ll_status:
                statusListLayout.setVisibility(statusListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_close:
                LogUtils.errorWithFunction("LiveUI", "onClick", "click tv_close listener.hangupLive()");
                listener.hangupLive();
                hidePraiseLayout();
                break;
        }
    }

    /**
     * Positions a text tag in the text container at its palette coordinates converted to screen
     * pixels. Without a palette the raw values are used as pixel margins. Null tags are ignored.
     */
    public void addTextTag(TextTagInfo textTag) {
        if (textTag == null) {
            return;
        }

        if (textContainer == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (palette == null) {
            layoutParams.leftMargin = (int) textTag.getX();
            layoutParams.topMargin = (int) textTag.getY();
        } else {
            layoutParams.leftMargin = (int) palette.toScreenX(textTag.getX());
            layoutParams.topMargin = (int) palette.toScreenY(textTag.getY());
        }
        textContainer.addView(createTextView(textTag), layoutParams);
    }

    /**
     * Adds each tag in order. A null or empty list does nothing.
     */
    public void addTextTags(List<TextTagInfo> textTags) {
        if (textTags == null || textTags.isEmpty()) {
            return;
        }

        for (TextTagInfo ttt : textTags) {
            addTextTag(ttt);
        }
    }

    /**
     * Teacher volume only updates the status box icon. The local volume updates both the top-bar
     * and the box icons.
     */
    public void setVoiceLevel(int value, boolean isTeacher) {
        if (isTeacher) {
            setBoxMicIcon(teacherVoiceIcon, value);
        } else {
            setTopMicIcon(voiceIcon, value);
            setBoxMicIcon(studentVoiceIcon, value);
        }
    }

    /**
     * Enabling or disabling drawing always deselects the rubber, so the palette ends in mode 1
     * either way.
     */
    public void setDrawEnabled(boolean enable) {
        if (palette != null) {
            palette.setCanDraw(enable);
        }

        if (penIcon != null) {
            penIcon.setSelected(enable);
            rubberIcon.setSelected(false);
            palette.setPaintMode(rubberIcon.isSelected() ? 2 : 1);
        }
    }


    public void setMicSelected(boolean isMicSelected) {
        if (micIcon == null) {
            return;
        }

        micIcon.setSelected(isMicSelected);
    }

    /**
     * The coach image is loaded only when touchImageView reports that it can take one.
     */
    public void onCoachImage(String imgUrl, CoachImageOperation ci) {
        if (this.touchImageView.canLoadImage()) {
            loadCoachImage(imgUrl, ci);
        }
    }

    /**
     * Clears the strokes on the palette and removes all text tags.
     */
    public void clearAll() {
        if (palette != null) {
            palette.clear();
        }
        clearTextTags();
    }

    /**
     * Switches the palette to the given page. Does nothing when there is no palette.
     */
    public void setPaintPage(int pageNum) {
        if (palette != null) {
            palette.showPage(pageNum);
        }
    }

    /**
     * Removes every text tag view added by addTextTag.
     */
    public void clearTextTags() {
        if (textContainer == null) {
            return;
        }
        textContainer.removeAllViews();
    }
}
