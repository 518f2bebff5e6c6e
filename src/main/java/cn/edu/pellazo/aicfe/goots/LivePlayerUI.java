/*
 * Drives a live lesson screen: it wires the video surface, the top and bottom bars, the chat input
 * and a two-tab message list inside an existing view tree, and it owns the live player's
 * lifecycle. Building the object does all the view setup and then creates and starts the player,
 * so the root view must already hold the listed ids and the context must be an Activity. Incoming
 * chat flows through addChatMessage or setChatMessages, which sort messages into notice and
 * discussion lists and copy the selected tab's list into the one the adapter shows. Outgoing text
 * goes from the edit box or emoticon picker through sendMessage to the PlayerListener, which also
 * receives hang-up and player status events. The host calls resume, pause and release to follow
 * the Activity lifecycle.
 */
package cn.edu.pellazo.aicfe.goots;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.LiveChatAdapter;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.callback.TextListener;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.liveplayer.PlayerListener;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerConfig;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerError;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerInfo;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerSetup;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.VideoBufferStrategy;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.VideoScaleMode;
import cn.edu.pellazo.aicfe.goots.liveplayer.player.LivePlayer;
import cn.edu.pellazo.aicfe.goots.liveplayer.player.LivePlayerFactory;
import cn.edu.pellazo.aicfe.goots.liveplayer.player.LivePlayerObserver;
import cn.edu.pellazo.aicfe.goots.liveplayer.view.AdvanceTextureView;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.HeightProvider;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.EmoticonPickerView;
import cn.edu.pellazo.aicfe.goots.view.MaxHeightRecycleView;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

import java.util.ArrayList;
import java.util.List;

public class LivePlayerUI {

    /**
     * Replaced by startPlayer and set to null by release, so every other use checks it for null
     * first.
     */
    protected LivePlayer player;
    /**
     * Read only when a player is built, where it becomes the config's playInForeground flag;
     * changing it later has no effect until startPlayer runs again.
     */
    protected boolean inBackground;
    private View rootView;
    private Context context;
    private PlayerListener listener;
    private String videoPath;
    private LessonInfo lessonInfo;
    private FrameLayout frameContainer;
    private AdvanceTextureView textureView;
    private RelativeLayout topBar;
    private TextView closeButton, titleView;
    private RelativeLayout bottomBar;
    private EditText inputEdit;
    private ImageView emoticonButton, discussTab, noticeTab;
    private TextView newDiscussBadge, newNoticeBadge;
    private MaxHeightRecycleView chatList;
    private Chronometer durationTimer;
    private TextView memberCountView;
    private EmoticonPickerView emoticonPicker;

    /**
     * Updated on each global layout pass with the visible window height; nothing else in this
     * class reads it.
     */
    private int lastWindowHeight;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private LiveChatAdapter chatAdapter;
    /**
     * Passed into PlayerConfig.autoPlay each time a player is built.
     */
    private boolean autoPlay = true;
    /**
     * The list handed to the chat adapter; it is cleared and refilled in place from one of the two
     * partitions below, depending on which tab is selected.
     */
    private List<LiveChatInfo> displayedMessages = new ArrayList<>();
    /**
     * Every message received, in arrival order; discussMessages and noticeMessages split it by
     * isBulletin.
     */
    private List<LiveChatInfo> allMessages = new ArrayList<>();
    private List<LiveChatInfo> discussMessages = new ArrayList<>();
    private List<LiveChatInfo> noticeMessages = new ArrayList<>();

    /**
     * All view lookup, listener wiring and player start happen in initViews, so a new instance is
     * already playing videoPath when the constructor returns.
     */
    public LivePlayerUI(View view, Context context, PlayerListener listener, String videoPath, LessonInfo lessonInfo) {
        this.rootView = view;
        this.context = context;
        this.listener = listener;
        this.videoPath = videoPath;
        this.lessonInfo = lessonInfo;
        LogUtils.errorToFile("LivePlayerUI LivePlayerUI mVideoPath=" + videoPath);
        initViews();
    }

    /**
     * Runs on every global layout pass; getVisibleHeight returns 0 when there is no root view, so
     * the stored height is only replaced when it actually differs.
     */
    private void checkWindowHeight() {
        if (null == rootView) {
            return;
        }
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastWindowHeight) {
            lastWindowHeight = visibleHeight;
        }
    }

    private void sendMessage() {
        // Trimmed text is checked, so input made only of spaces sends nothing but is still cleared
        // below.
        String inputText = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(inputText)) {
            // Text with a disallowed character is dropped with a toast instead of reaching the
            // listener.
            if (!containsInvalidChar(inputText)) {
                listener.onMessage(inputText);
            } else {
                inputEdit.setText("");
                MessageUtils.showToast("不支持该输入");
            }
        }
        // Runs on every path, including empty input, so sending always leaves the box empty and
        // both the picker and the keyboard closed.
        inputEdit.setText("");
        hideEmoticonPicker();
        hideKeyboard();
    }

    /**
     * Returns 0 when no player exists, so the timer handler keeps scheduling itself even after
     * release.
     */
    private long getPlayerPosition() {
        if (player == null) {
            return 0;
        }
        return (int) player.getCurrentPosition();
    }

    private void showEmoticonPicker() {
        // The keyboard is hidden before focus is requested so the picker takes the space the
        // keyboard used, while the caret stays in the edit box for inserted emoticons.
        hideKeyboard();
        inputEdit.requestFocus();
        emoticonPicker.setVisibility(View.VISIBLE);
        emoticonPicker.show(emoticonListener);
        emoticonButton.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is notified after clearing and again after refilling, so it never sees a stale
     * count; with neither tab selected the list is hidden and nothing is refilled.
     */
    private void refreshMessageList() {
        ensureLists();
        if (noticeTab.isSelected()) {
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(noticeMessages);
            // Opening a tab counts as reading it, so its new-message badge is cleared here.
            newNoticeBadge.setVisibility(View.GONE);
        } else if (discussTab.isSelected()) {
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(discussMessages);
            newDiscussBadge.setVisibility(View.GONE);
        } else {
            chatList.setVisibility(View.GONE);
            return;
        }
        chatAdapter.notifyDataSetChanged();
        chatList.setVisibility(View.VISIBLE);
        // Scrolls to the newest entry; with an empty tab the index would be -1, so the scroll is
        // skipped.
        if (displayedMessages != null && displayedMessages.size() > 0) {
            chatList.smoothScrollToPosition(displayedMessages.size() - 1);
        }
    }

    /**
     * The observer is registered before start so early callbacks such as onPreparing and
     * onFirstVideoRendered are not missed.
     */
    private void startPlayback() {
        player.registerPlayerObserver(playerObserver, true);
        player.start();
    }

    private void toggleEmoticonPicker() {
        if (emoticonPicker == null) {
            return;
        }
        // Visibility GONE is treated as closed, so a picker that is only INVISIBLE would be hidden
        // again rather than shown.
        if (emoticonPicker.getVisibility() == View.GONE) {
            showEmoticonPicker();
        } else {
            hideEmoticonPicker();
        }
    }

    /**
     * Walks the string by char; a high surrogate followed by a low surrogate is a valid pair (for
     * example an emoji) and both chars are skipped, while a lone surrogate is tested on its own
     * and rejected.
     */
    private boolean containsInvalidChar(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            if (Character.isHighSurrogate(ch) && i + 1 < length
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                i++;
                continue;
            }
            if (isInvalidChar(ch)) {
                return true;
            }
        }
        return false;
    }

    // true for characters outside the allowed ranges
    private boolean isInvalidChar(char c) {
        // A char passes when it is 0, tab, LF or CR, or lies in 0x20–0xD7FF or 0xE000–0xFFFD; for
        // example 'A' (0x41) passes, while 0x1B, an unpaired 0xD800 and 0xFFFE are all rejected.
        return c != 0x0
                && c != 0x9
                && c != 0xA
                && c != 0xD
                && (c < 0x20 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD)
                && (c < 0x10000 || c > 0x10FFFF);
    }

    /**
     * Recreates any message list that is null so the list methods can add and clear without null
     * checks.
     */
    private void ensureLists() {
        if (displayedMessages == null) {
            displayedMessages = new ArrayList<>();
        }
        if (allMessages == null) {
            allMessages = new ArrayList<>();
        }
        if (discussMessages == null) {
            discussMessages = new ArrayList<>();
        }
        if (noticeMessages == null) {
            noticeMessages = new ArrayList<>();
        }

    }

    /**
     * Uses the window's visible frame, which shrinks when the soft keyboard covers part of the
     * window.
     */
    private int getVisibleHeight() {
        if (null == rootView) {
            return 0;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    /**
     * Deselecting both tabs here matters: with no tab selected, later messages only raise badges
     * and do not refill the hidden list.
     */
    private void hideMessageList() {
        if (chatList.getVisibility() == View.VISIBLE) {
            chatList.setVisibility(View.GONE);
            discussTab.setSelected(false);
            noticeTab.setSelected(false);
        }
    }

    private void hideEmoticonPicker() {
        if (emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE) {
            emoticonPicker.setVisibility(View.GONE);
            emoticonButton.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Focus is cleared as well as the keyboard, so a later tap on the box brings the keyboard
        // back through the touch listener.
        KeyboardUtils.hideSoftInput(inputEdit, context);
        inputEdit.clearFocus();
    }

    private TextListener emoticonListener = new TextListener() {
        @Override
        public void onText(String text) {
            // The picker sends text commands: "/SEND" sends the current draft if it is not empty,
            // "/DEL" fakes a delete key press so deletion follows the edit box's normal rules, and
            // any other string is inserted.
            Editable keyCurrent = inputEdit.getText();
            if (text.equals("/SEND")) {
                if (!TextUtils.isEmpty(keyCurrent.toString())) {
                    sendMessage();
                }
            } else if (text.equals("/DEL")) {
                inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                int draftCursorStart = inputEdit.getSelectionStart();
                int draftCursorEnd = inputEdit.getSelectionEnd();
                // Selection bounds are -1 when the box has no cursor; clamping to 0 inserts the
                // emoticon at the start instead of failing the replace.
                if (draftCursorStart < 0) {
                    draftCursorStart = 0;
                }
                if (draftCursorEnd < 0) {
                    draftCursorEnd = 0;
                }
                keyCurrent.replace(draftCursorStart, draftCursorEnd, text);
            }
        }

        @Override
        public void onTextPair(String str1, String str2) {

        }
    };

    private HeightProvider.HeightListener keyboardListener = new HeightProvider.HeightListener() {
        @Override
        public void onHeightChanged(int keyboardHeight) {
            // Negative heights are clamped, so the bottom bar's margin is never below 0 and it
            // rests on the screen edge when the keyboard is closed.
            keyboardHeight = Math.max(keyboardHeight, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.bottomMargin = keyboardHeight;
            bottomBar.setLayoutParams(layoutParams);
            int screenHeight = ScreenUtils.getScreenHeight((Activity) context);
            // The emoticon button shows while the keyboard takes more than half the screen or the
            // picker is open; for example on a 2000 px screen a 1100 px keyboard shows it and a
            // 900 px one hides it unless the picker is visible.
            if (keyboardHeight > screenHeight / 2 || emoticonPicker.getVisibility() == View.VISIBLE) {
                emoticonButton.setVisibility(View.VISIBLE);
            } else {
                if (emoticonPicker.getVisibility() == View.VISIBLE) {
                    emoticonButton.setVisibility(View.VISIBLE);
                } else {
                    emoticonButton.setVisibility(View.GONE);
                }
            }
        }
    };

    private void initViews() {

        frameContainer = rootView.findViewById(R.id.frame_container);
        textureView = rootView.findViewById(R.id.live_texture);
        topBar = rootView.findViewById(R.id.rl_top);
        closeButton = rootView.findViewById(R.id.tv_close);
        durationTimer = rootView.findViewById(R.id.tv_duration);
        memberCountView = rootView.findViewById(R.id.tv_member_count);
        titleView = rootView.findViewById(R.id.tv_name);
        bottomBar = rootView.findViewById(R.id.rl_bottom);
        inputEdit = rootView.findViewById(R.id.edit);
        emoticonButton = rootView.findViewById(R.id.iv_emotion);
        discussTab = rootView.findViewById(R.id.iv_discuss);
        newDiscussBadge = rootView.findViewById(R.id.tv_new_discuss);
        noticeTab = rootView.findViewById(R.id.iv_notice);
        newNoticeBadge = rootView.findViewById(R.id.tv_new_notice);
        chatList = rootView.findViewById(R.id.rv_discuss);
        // The adapter is built around displayedMessages, so the message methods change that list
        // and then notify the adapter rather than passing new lists.
        chatAdapter = new LiveChatAdapter(context, displayedMessages);
        chatList.setAdapter(chatAdapter);
        emoticonPicker =  rootView.findViewById(R.id.emoticonPickerView);

        // Sets the hint and enables the emoticon button before any listener is attached.
        setInputEnabled(true);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkWindowHeight();
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(layoutManager);

        closeButton.setText(R.string.exit_live);
        frameContainer.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        discussTab.setOnClickListener(clickListener);
        noticeTab.setOnClickListener(clickListener);
        emoticonButton.setOnClickListener(clickListener);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME send action posts the message; returning false leaves the editor's
                // default handling in place.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return false;
            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the box closes the picker so the keyboard and picker are not shown
                // together; false lets the box still take focus and place the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmoticonPicker();
                }
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            // isLimit is set while the watcher itself restores older text, so the callbacks fired
            // by that setText do not overwrite previousString or count as a fresh edit.
            private boolean isLimit = false;
            private String previousString = "";
            private int cursorIndex = 0;
            private int start = 0;
            private int count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text and cursor before a user edit so they can be restored if the edit
                // pushes the text past the limit.
                if (!isLimit) {
                    previousString = inputEdit.getText().toString();
                    cursorIndex = start;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (count < 0) {
                    EmojiUtils2.replaceEmoticons(context, s, start, count);
                    isLimit = false;
                    return;
                }
                // Raw char length of at most 100 is accepted at once; above that, getTextLength
                // measures it in emoticon-aware units, so text of 120 chars that counts as 95 is
                // kept.
                if (s.length() <= 100) {
                    EmojiUtils2.replaceEmoticons(context, s, start, count);
                    isLimit = false;
                } else {
                    // This branch is reached from the setText below: the restored text is
                    // re-rendered and the flag is cleared so the next user edit is checked again.
                    if (isLimit) {
                        isLimit = false;
                        EmojiUtils2.replaceEmoticons(context, s, start, count);
                    } else {
                        final int length = EmojiUtils2.getTextLength(context, s);
                        if (length > 100) {
                            isLimit = true;
                            // Replacing the text re-enters the watcher, and setSelection then puts
                            // the cursor back where the rejected edit began.
                            inputEdit.setText(previousString);
                            inputEdit.setSelection(cursorIndex);
                            MessageUtils.showToast("字数上限100字");
                        } else {
                            isLimit = false;
                            EmojiUtils2.replaceEmoticons(context, s, start, count);
                        }
                    }
                }

            }
        });

        // The context is cast to Activity here and in the keyboard listener, so any other context
        // type fails at construction.
        new HeightProvider((Activity) context).setListener(keyboardListener);

        // Player creation is the last step, after the texture view has been found.
        startPlayer();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_close:
                    if (listener != null) {
                        LogUtils.errorWithFunction("LivePlayerUI", "onClick", "listener.hangupLive");
                        listener.onHangup();
                    }
                    break;
                case R.id.iv_discuss:
                    // The two tabs exclude each other; clicking the selected tab again deselects
                    // it, and refreshMessageList then hides the list.
                    if (noticeTab.isSelected()) {
                        noticeTab.setSelected(false);
                    }
                    discussTab.setSelected(!discussTab.isSelected());
                    refreshMessageList();
                    break;
                case R.id.iv_notice:
                    if (discussTab.isSelected()) {
                        discussTab.setSelected(false);
                    }
                    noticeTab.setSelected(!noticeTab.isSelected());
                    refreshMessageList();
                    break;
                case R.id.iv_emotion:
                    toggleEmoticonPicker();
                    break;
                case R.id.frame_container:
                    // A tap on the video area shows or hides both bars.
                    toggleControls();
                    break;
                default:
                    break;
            }
        }
    };

    public void resume() {
        if (bottomBar != null && keyboardListener != null) {
            // A new HeightProvider is attached on each resume, and the margin is reset to 0 so the
            // bar does not stay raised for a keyboard that closed while paused.
            new HeightProvider((Activity) context).setListener(keyboardListener);
            keyboardListener.onHeightChanged(0);
        }
        if (player != null) {
            player.onActivityResume(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.onActivityPause(true);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }


    /**
     * Does nothing until initViews has built the adapter; otherwise the message is always recorded
     * and sorted into its tab list.
     */
    public void addChatMessage(LiveChatInfo msg) {
        if (chatAdapter == null) {
            return;
        }
        ensureLists();
        allMessages.add(msg);

        if (msg.isBulletin()) {
            // The badge hides only when the notice tab is both selected and visible; for example
            // with the list hidden by toggleControls the tab is deselected, so the badge shows.
            newNoticeBadge.setVisibility(noticeTab.isSelected() && chatList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            noticeMessages.add(msg);
            // When the message's tab is not selected, only the badge and the partition change, and
            // the shown list is left alone.
            if (!noticeTab.isSelected()) {
                return;
            }
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(noticeMessages);
        } else {
            newDiscussBadge.setVisibility(discussTab.isSelected() && chatList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            discussMessages.add(msg);
            if (!discussTab.isSelected()) {
                return;
            }
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(discussMessages);
        }
        chatAdapter.notifyDataSetChanged();
        if (displayedMessages.size() > 0) {
            chatList.smoothScrollToPosition(displayedMessages.size() - 1);
        }
    }

    /**
     * Replaces all history with the given list and splits it by isBulletin; the shown list is
     * refilled only when a tab is selected, and badges are left as they are.
     */
    public void setChatMessages(List<LiveChatInfo> list) {
        if (chatAdapter == null) {
            return;
        }
        ensureLists();
        discussMessages.clear();
        noticeMessages.clear();
        allMessages.clear();
        allMessages.addAll(list);
        for (LiveChatInfo msg : list) {
            if (msg.isBulletin()) {
                noticeMessages.add(msg);
            } else {
                discussMessages.add(msg);
            }
        }
        if (noticeTab.isSelected()) {
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(noticeMessages);
        } else if (discussTab.isSelected()) {
            displayedMessages.clear();
            chatAdapter.notifyDataSetChanged();
            displayedMessages.addAll(discussMessages);
        } else {
            return;
        }
        chatAdapter.notifyDataSetChanged();
        if (displayedMessages.size() > 0) {
            chatList.smoothScrollToPosition(displayedMessages.size() - 1);
        }
    }

    /**
     * Disabling swaps the hint and turns off the emoticon button, but a picker that is already
     * open stays open.
     */
    public void setInputEnabled(boolean enabled) {
        inputEdit.setEnabled(enabled);
        if (enabled) {
            inputEdit.setHint(R.string.course_chat_hint);
        } else {
            inputEdit.setHint(R.string.course_not_chat);
        }
        emoticonButton.setEnabled(enabled);

    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }


    /**
     * The top bar's visibility decides the new state for both bars, and any open message list or
     * picker is closed either way.
     */
    public void toggleControls() {
        if (topBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        hideMessageList();
        hideEmoticonPicker();
    }

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long time = getPlayerPosition();
                    Message message = obtainMessage(1);
                    // Reschedules itself aligned to the playback position's next whole second; for
                    // example at position 2350 ms the next run is 650 ms later.
                    sendMessageDelayed(message, 1000 - time % 1000);
                    break;
            }
        }
    };

    /**
     * The lesson start time is read as epoch milliseconds; setting the base back by the time
     * already elapsed makes the chronometer count from the lesson start, so a lesson that began 90
     * s ago shows 01:30.
     */
    public void startTimer() {
        long start_time = DateTimeUtils.parseTime(lessonInfo.getStart_time());
        long interval = System.currentTimeMillis() - start_time;
        durationTimer.setBase(SystemClock.elapsedRealtime() - interval);
        durationTimer.start();
    }

    public void stopTimer() {
        durationTimer.stop();
    }

    public void setOtherMemberCount(int number) {
        // Shows the given number followed by a fixed suffix, with no formatting.
        memberCountView.setText(number + "人在线");
    }

    public void stop() {
        stopTimer();
    }

    /**
     * Returns the list that backs the adapter itself, not a copy, so changes made by the caller
     * appear on screen at the next adapter notify.
     */
    public List<LiveChatInfo> getChatMessages() {
        if (displayedMessages == null) {
            displayedMessages = new ArrayList<LiveChatInfo>();
        }
        return displayedMessages;
    }

    /**
     * 初始化播放器
     */
    public void startPlayer() {
        //重新创建播放器实例之前，需要将老的摧毁
        if (player != null) {
            // A player that is not playing is dropped without stop; either way the reference is
            // cleared before a new one is built.
            if (player.isPlaying()) {
                stopPlayback();
            }
            player = null;
        }
        //静态设置播放器
        PlayerSetup playerSetup = new PlayerSetup();
        playerSetup.supportDecodeListener = decodeSupportListener;
        new NEPlayerConfig();

        // The factory is set up with the decode support listener before each player is built.
        LivePlayerFactory.init(context, playerSetup);
        //创建播放器
        PlayerConfig playerConfig = new PlayerConfig();
        playerConfig.autoPlay = autoPlay;
        // A player built while the host is in the background is told not to play in the
        // foreground.
        playerConfig.playInForeground = !inBackground;
        playerConfig.bufferStrategy = VideoBufferStrategy.LOW_LATENCY;
        player = LivePlayerFactory.buildLivePlayer(context, videoPath, playerConfig);

        NEAutoRetryConfig retryConfig = new NEAutoRetryConfig();
        // Three retries are configured, and the delay array holds three entries to match them.
        retryConfig.count = 3;
        retryConfig.delayDefault = 1000L;//间隔默认1s
        retryConfig.delayArray = new long[]{100L, 500L, 3000L}; // 每次失败重试间隔数组
        retryConfig.retryListener = new NEAutoRetryConfig.OnRetryListener() {
            @Override
            public void onRetry(int type, int extra) {
                LogUtils.errorToFile("开始重试，错误类型：" + type + "，附加信息：" + extra);
            }

        };
        // Retry settings are applied before startPlayback, so they are in place before playback
        // begins.
        player.setAutoRetryConfig(retryConfig);

        //设置播放监听器并开始播放
        startPlayback();
        //设置渲染视图
        player.setupRenderView(textureView, VideoScaleMode.FIT);
    }

    /**
     * The layout listener is removed even when there is no player; when the player is null the
     * method returns before the timer handler's queued messages are cleared.
     */
    public void release() {
        if (globalLayoutListener != null && rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (player == null) {
            return;
        }
        // The observer is unregistered and the render view detached before the texture is released
        // and the player stopped, so no callback or frame reaches a released view.
        player.registerPlayerObserver(playerObserver, false);
        player.setupRenderView(null, VideoScaleMode.NONE);
        textureView.release();
        textureView = null;
        player.stop();
        player = null;
        timerHandler.removeCallbacksAndMessages(null);
    }

    /*------------------------------播放器监听器------------------------------------*/
    private LivePlayerObserver playerObserver = new LivePlayerObserver() {
        @Override
        public void onBuffering(int percent) {
            LogUtils.errorToFile("LivePlayerUI playerObserver onBuffering");
        }

        @Override
        public void onPrepared(PlayerInfo playerInfo) {
            LogUtils.errorToFile("LivePlayerUI playerObserver onPrepared");
        }

        @Override
        public void onStateError(PlayerError error) {
            // Only this one error code produces a toast; every other state error is ignored here.
            if (error != null && error.getCode() == -10103) {
                MessageUtils.showToast("网络已断开");
            }
        }

        @Override
        public void onDecoderOpen(int decoderType) {
            LogUtils.errorToFile("使用解码类型：" + (decoderType == 1 ? "硬件解码" : "软解解码"));
        }

        @Override
        public void onError(int code, int extra) {
            LogUtils.errorToFile("LivePlayerUI playerObserver onError code=" + code);
            // This code is handled locally with a toast, and every other code goes to the listener
            // as onStatusChanged with the player's code and extra.
            if (code == -10001) {
                MessageUtils.showToast("视频解析出错");
            } else {
                if (listener != null) {
                    LogUtils.errorWithFunction("LivePlayerUI", "LivePlayerObserver onError ", "code=" + code);
                    listener.onStatusChanged(code, extra);
                }
            }

        }

        @Override
        public void onBufferingEnd() {
            LogUtils.errorToFile("LivePlayerUI playerObserver onBufferingEnd");
        }

        @Override
        public void onBufferingStart() {
            LogUtils.errorToFile("LivePlayerUI playerObserver onBufferingStart");
        }

        @Override
        public void onFirstVideoRendered() {
            LogUtils.errorToFile("视频第一帧已解析 onFirstVideoRendered");
            // The first rendered video frame is the one place that reports status 200 to the
            // listener, so the host can treat it as playback having begun.
            if (listener != null) {
                LogUtils.errorWithFunction("LivePlayerUI", "LivePlayerObserver onError ", "code=" + 0);
                listener.onStatusChanged(200, 0);
            }
        }

        @Override
        public void onFirstAudioRendered() {
            LogUtils.errorToFile("音频第一帧已解析 onFirstAudioRendered");
        }

        @Override
        public void onPreparing() {
            LogUtils.errorToFile("LivePlayerUI playerObserver onPreparing");
        }

        @Override
        public void onHttpResponseInfo(int code, String headers) {
            LogUtils.errorToFile("LivePlayerUI playerObserver onHttpResponseInfo code=" + code);
        }
    };
    /*------------------------------监听器end--------------------------------*/

    /*------------------------------解码监听器-------------------------------*/
    private NELivePlayer.OnSupportDecodeListener decodeSupportListener = new NELivePlayer.OnSupportDecodeListener() {
        @Override
        public void onSupportDecode(boolean isSupport) {
            LogUtils.errorToFile("是否支持H265硬件解码 onSupportDecode isSupport:" + isSupport);
        }
    };
    /*------------------------------解码监听器end-------------------------------*/
}
