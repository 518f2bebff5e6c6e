/*
 * Drives the screen of a coaching call by binding to views already inflated in rootView. It draws
 * on a shared canvas and shows a background image with text tags, a chat list, quick messages, an
 * emoticon picker, a wait view, a call timer and network and microphone status icons. Data from
 * the call, such as paints, tags, images, chat entries, call states and network quality, comes in
 * through the public setters. User actions go back out through CoachCallback. Layout, scale and
 * reset events post delayed handler messages so the palette is refreshed or resized 200 ms later.
 * destroy cancels those messages and detaches the layout listener.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.LiveChatAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.QuickMessageAdapter;
import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PathInfo;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.callback.CoachCallback;
import cn.edu.pellazo.aicfe.goots.callback.TextListener;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.emoj.EmojiUtils2;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.CallStateEnum;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.HeightProvider;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.CallingWaitView;
import cn.edu.pellazo.aicfe.goots.view.EmoticonPickerView;
import cn.edu.pellazo.aicfe.goots.view.JustifyTextView;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;
import cn.edu.pellazo.aicfe.goots.view.TouchImageView;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Not a View itself: it is the click listener for the toolbar and status views, the text sink for
 * the emoticon picker, the click target for the quick-message list and the receiver of soft
 * keyboard height changes.
 */
public class PaintView implements View.OnClickListener, TextListener, QuickMessageAdapter.OnMessageClickListener, HeightProvider.HeightListener {

  private Context context;
  private View rootView;
  private MyPalette palette;

  private CallingWaitView waitView;
  private EditText editText;
  private TouchImageView touchImageView;
  private TextView nameView, closeView;
  private Chronometer durationView;
  private View topBar, bottomBar;
  private EmoticonPickerView emoticonPicker;
  private ImageView penIcon, emotionIcon, discussIcon, rubberIcon, cameraIcon, quickMessageIcon;
  private ImageView paletteDiscussIcon;
  private RecyclerView discussList, quickMessageList;
  private FrameLayout textContainer;
  private TextView newDiscussView;

  /**
   * The same list instance is handed to LiveChatAdapter in initViews, so appending here and then
   * calling notifyDataSetChanged is how new chat rows appear.
   */
  private List<LiveChatInfo> chatList = new ArrayList<>();
  private LiveChatAdapter liveChatAdapter;

  private ImageView imageView;

  private LinearLayout statusLayout;
  private LinearLayout statusListLayout;
  private ImageView netIcon, voiceIcon, teacherNetIcon, teacherVoiceIcon, studentNetIcon, studentVoiceIcon;

  private CoachCallback callback;

  /**
   * Last visible window height seen by onLayoutChanged; it starts at 0, so the first layout pass
   * always posts a resize.
   */
  private int lastHeight;
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * Message 1 refreshes the palette and message 2 resizes it and tells the callback the layout
   * changed; every sender posts them with a 200 ms delay, and destroy removes both and nulls this
   * field.
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          palette.refresh();
          break;
        case 2:
          if (palette != null) {
            palette.resize();
            callback.onPaletteLayoutChanged();
          }
          break;
      }
    }
  };

  private OneToOneScaleRelativeLayout scaleView;

  /**
   * initViews runs at once, so rootView must already hold every id looked up there, and context
   * must be an Activity because it is cast for HeightProvider.
   */
  public PaintView(Context context, View rootView, CoachCallback callback) {
    this.context = context;
    this.rootView = rootView;
    this.callback = callback;
    initViews();
  }

  /**
   * Builds a black justified label for a text tag; its size goes through palette.convertX so the
   * text scales with the canvas and is then enlarged by 5%, so a tag that convertX maps to 40 px
   * is drawn at 42 px; a size of 0 or less, or a missing palette, keeps the default size.
   */
  private TextView createTextView(TextTagInfo tagInfo) {
    TextView textView = new JustifyTextView(context);
    textView.setText(tagInfo.getText());
    textView.setTextColor(context.getResources().getColor(R.color.black));
    if (tagInfo.getSize() > 0 && palette != null) {
      float size = palette.convertX(tagInfo.getSize()) * 1.05f;
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    return textView;
  }

  /**
   * Restores the tool icons only when the picker was actually showing, undoing the
   * setToolsVisibility(GONE) done by showEmoticonPicker.
   */
  private void hideEmoticonPicker() {
    if (emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE) {
      emoticonPicker.setVisibility(View.GONE);
      setToolsVisibility(View.VISIBLE);
    }
  }

  private void hideKeyboard() {
    KeyboardUtils.hideSoftInput(editText, context);
    editText.clearFocus();
  }

  /**
   * Both discuss icons open the same list, so closing it deselects both of them.
   */
  private void hideLists() {
    if (discussList.getVisibility() == View.VISIBLE) {
      discussList.setVisibility(View.GONE);
      discussIcon.setSelected(false);
      paletteDiscussIcon.setSelected(false);
    }
    if (quickMessageList.getVisibility() == View.VISIBLE) {
      quickMessageList.setVisibility(View.GONE);
      quickMessageIcon.setSelected(false);
    }
  }

  /**
   * Order matters here: listeners for scale and layout are attached first, then views are found,
   * adapters and click handlers wired, keyboard height tracking started, and drawing is switched
   * off while the pen icon is shown as selected.
   */
  @SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
  private void initViews() {
    scaleView = rootView.findViewById(R.id.scale_view);
    scaleView.setListener(new OneToOneScaleRelativeLayout.OnScaleListener() {

      @Override
      public void onScaleChanged() {
        // A scale change of the container posts a palette resize, the same message a visible
        // height change posts.
        handler.sendEmptyMessageDelayed(2, 200);
      }

    });

    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        onLayoutChanged();
      }
    };
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    waitView = rootView.findViewById(R.id.wait_view);
    textContainer = rootView.findViewById(R.id.fl_text_container);
    FrameLayout videoContainer = rootView.findViewById(R.id.fl_video_container);
    nameView = rootView.findViewById(R.id.tv_name);
    closeView = rootView.findViewById(R.id.tv_close);
    durationView = rootView.findViewById(R.id.tv_duration);
    touchImageView = rootView.findViewById(R.id.touch_image_view);
    topBar = rootView.findViewById(R.id.rl_top);
    bottomBar = rootView.findViewById(R.id.rl_bottom);
    penIcon = rootView.findViewById(R.id.iv_pen);
    cameraIcon = rootView.findViewById(R.id.iv_camera);

    imageView = rootView.findViewById(R.id.img);
    palette = rootView.findViewById(R.id.mypalette);
    palette.setOnFinishDrawingListener(new MyPalette.OnFinishDrawingListener() {
      @Override
      public void onFinishDrawing(String paintId) {
        callback.onDrawingFinished(paintId);
      }
    });

    paletteDiscussIcon = rootView.findViewById(R.id.iv_palette_discuss);
    quickMessageIcon = rootView.findViewById(R.id.iv_quick_message);
    emotionIcon = rootView.findViewById(R.id.iv_emotion);
    rubberIcon = rootView.findViewById(R.id.iv_rubber);
    discussIcon = rootView.findViewById(R.id.iv_discuss);
    newDiscussView = rootView.findViewById(R.id.tv_new_discuss);
    editText = rootView.findViewById(R.id.edit);
    emoticonPicker = rootView.findViewById(R.id.emoticonPickerView);

    quickMessageList = rootView.findViewById(R.id.rv_quick_message);
    discussList = rootView.findViewById(R.id.rv_discuss);

    LinearLayoutManager manager = new LinearLayoutManager(context);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    quickMessageList.setLayoutManager(manager);
    LinearLayoutManager manager2 = new LinearLayoutManager(context);
    manager2.setOrientation(LinearLayoutManager.VERTICAL);
    discussList.setLayoutManager(manager2);
    // Quick messages are the resource array plus one self-introduction built from stored
    // preferences and the code table; if building it throws, only the array entries are offered.
    List<String> messages = new ArrayList<>();
    messages.addAll(Arrays.asList(context.getResources().getStringArray(R.array.quick_message)));

    try {
      String schoolName = AppPreferences.getInstance().getSchoolName();
      String gradeCode = AppPreferences.getInstance().getGrade();
      String gradeName= CodeDBManager.getManager().getNameByCode(gradeCode);
      String userName = AppPreferences.getInstance().getRealName();
      // The sentence greets the teacher and gives the school, the grade name and the user's real
      // name.
      messages.add("老师您好，我是" + schoolName + "学校" + gradeName + "的" + userName + "。");
    }catch (Exception e){
      e.printStackTrace();
    }

    QuickMessageAdapter qmAdapter = new QuickMessageAdapter(context, messages);
    qmAdapter.setOnItemClickListener(this);
    quickMessageList.setAdapter(qmAdapter);
    liveChatAdapter = new LiveChatAdapter(context, chatList);
    discussList.setAdapter(liveChatAdapter);

    closeView.setOnClickListener(this);
    waitView.setCancelListener(this);
    penIcon.setOnClickListener(this);
    cameraIcon.setOnClickListener(this);
    paletteDiscussIcon.setOnClickListener(this);
    quickMessageIcon.setOnClickListener(this);
    emotionIcon.setOnClickListener(this);
    rubberIcon.setOnClickListener(this);
    discussIcon.setOnClickListener(this);
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME Send action submits; returning false lets the editor still run its default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          sendInput();
        }
        return false;
      }
    });

    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // On press, the picker and the quick-message list are closed so the keyboard can open
        // alone; returning false keeps the normal focus and cursor behaviour.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          hideEmoticonPicker();
          if (quickMessageList.getVisibility() == View.VISIBLE) {
            quickMessageList.setVisibility(View.GONE);
            quickMessageIcon.setSelected(false);
          }
        }
        return false;
      }
    });

    // Caps input at 100 characters as counted by EmojiUtils2.getTextLength and converts emoticon
    // codes in the changed range; the changing flag marks the re-entry caused by restoring the old
    // text below.
    editText.addTextChangedListener(new TextWatcher() {
      private boolean changing = false;

      private int lastStart;
      private int lastCount;
      private String lastText;
      private int cursorPos;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The snapshot is taken only outside a restore, so lastText is the last accepted content
        // and cursorPos is where the rejected edit began.
        if (!changing) {
          lastText = editText.getText().toString();
          cursorPos = start;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastStart = start;
        lastCount = count;
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (lastCount < 0) {
          EmojiUtils2.replaceEmoticons(context, s, lastStart, lastCount);
          changing = false;
          return;
        }
        // A raw length of 100 or less is accepted without the emoticon-aware count.
        if (s.length() <= 100) {
          EmojiUtils2.replaceEmoticons(context, s, lastStart, lastCount);
          changing = false;
          return;
        }
        // Reached by the setText(lastText) call below: the flag is cleared and the restored text
        // only gets its emoticons converted.
        if (changing) {
          changing = false;
          EmojiUtils2.replaceEmoticons(context, s, lastStart, lastCount);
          return;
        }
        // 超过100字时恢复到修改前的内容
        int textLength = EmojiUtils2.getTextLength(context, s);
        // Example: 98 characters plus a pasted 5 give 103 here, so the field is set back to the 98
        // characters, the cursor returns to where the paste began and the limit toast is shown.
        if (textLength > 100) {
          changing = true;
          editText.setText(lastText);
          editText.setSelection(cursorPos);
          MessageUtils.showToast("字数上限100字");
        } else {
          changing = false;
          EmojiUtils2.replaceEmoticons(context, s, lastStart, lastCount);
        }
      }
    });

    // Soft keyboard height changes are reported to onHeightChanged, which lifts the bottom bar.
    HeightProvider heightProvider = new HeightProvider((Activity) context);
    heightProvider.setListener(this);

    // The pen looks selected but drawing stays off until setDrawingEnabled or setDrawEnabled turns
    // it on.
    penIcon.setSelected(true);
    palette.setTapListener(new MyPalette.OnPaletteTapListener() {
      @Override
      public void onTap() {
        toggleBottomBar();
      }
    });
    setDrawingEnabled(false);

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
   * Only a change in visible height posts a resize; for example, a keyboard opening that shrinks
   * the frame from 1200 to 700 px posts one message 2, and later layout passes at 700 post
   * nothing.
   */
  private void onLayoutChanged() {
    if (rootView == null) {
      return;
    }
    int currentHeight = getVisibleHeight();
    if (currentHeight != lastHeight) {
      lastHeight = currentHeight;
      handler.sendEmptyMessageDelayed(2, 200);
    }
  }

  /**
   * Trimmed empty input sends nothing, and input with a disallowed character is rejected with a
   * toast; in every case the field is cleared and the picker and keyboard are closed afterwards.
   */
  private void sendInput() {
    String content = editText.getText().toString().trim();
    if (!TextUtils.isEmpty(content)) {
      if (!containsInvalidChar(content)) {
        callback.sendChat(content);
      } else {
        editText.setText("");
        MessageUtils.showToast("不支持该输入");
      }
    }
    editText.setText("");
    hideEmoticonPicker();
    hideKeyboard();
  }

  private void showEmoticonPicker() {
    // The keyboard is hidden but the field keeps focus, so emoticons chosen in the picker land at
    // its cursor through onText; the tool icons are hidden while the picker is open.
    hideKeyboard();
    editText.requestFocus();
    emoticonPicker.setVisibility(View.VISIBLE);
    emoticonPicker.show(this);
    setToolsVisibility(View.GONE);
  }

  /**
   * Opening the list scrolls to the newest entry and clears the new-message badge; the icon
   * selection is flipped by onClick, not here.
   */
  private void toggleDiscussList() {
    if (discussList.getVisibility() == View.VISIBLE) {
      discussList.setVisibility(View.GONE);
    } else {
      discussList.setVisibility(View.VISIBLE);
      if (chatList != null && chatList.size() > 0) {
        discussList.smoothScrollToPosition(chatList.size() - 1);
      }
      newDiscussView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the camera, pen and rubber icons are affected; the chat-related icons stay visible.
   */
  private void setToolsVisibility(int visibility) {
    cameraIcon.setVisibility(visibility);
    penIcon.setVisibility(visibility);
    rubberIcon.setVisibility(visibility);
  }

  private void toggleEmoticonPicker() {
    if (emoticonPicker == null) {
      return;
    }
    if (emoticonPicker.getVisibility() == View.GONE) {
      showEmoticonPicker();
    } else {
      hideEmoticonPicker();
    }
  }

  /**
   * A well-formed surrogate pair is skipped as one unit so emoji pass, while a lone surrogate is
   * checked by isInvalidChar and rejected, since 0xD800 to 0xDFFF lies outside its allowed ranges;
   * for example, a string ending in a lone high surrogate returns true.
   */
  private boolean containsInvalidChar(String str) {
    int len = str.length();
    for (int i = 0; i < len; i++) {
      char c = str.charAt(i);
      if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(str.charAt(i + 1))) {
        i++;
        continue;
      }
      if (isInvalidChar(c)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 是否是无效字符
   *
   * @param c 字符
   * @return 是否是无效字符
   */
  private boolean isInvalidChar(char c) {
    // Allowed characters are NUL, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to
    // 0xFFFD; for example 0x01 or 0xFFFE makes this return true.
    return !((c == 0x0) ||
            (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF)));
  }

  /**
   * Levels 1 to 5 each get their own box icon; any other value, including 0 and 6, falls to box
   * icon 6.
   */
  private void setNetBoxIcon(ImageView imageView, int level) {
    switch (level) {
      case 1:
        imageView.setImageResource(R.mipmap.icon_signal_box1);
        break;
      case 2:
        imageView.setImageResource(R.mipmap.icon_signal_box2);
        break;
      case 3:
        imageView.setImageResource(R.mipmap.icon_signal_box3);
        break;
      case 4:
        imageView.setImageResource(R.mipmap.icon_signal_box4);
        break;
      case 5:
        imageView.setImageResource(R.mipmap.icon_signal_box5);
        break;
      default:
        imageView.setImageResource(R.mipmap.icon_signal_box6);
        break;
    }
  }

  /**
   * Same mapping for the top bar icon, with the default also using box icon 6.
   */
  private void setNetTopIcon(ImageView imageView, int level) {
    switch (level) {
      case 1:
        imageView.setImageResource(R.mipmap.icon_signal_top1);
        break;
      case 2:
        imageView.setImageResource(R.mipmap.icon_signal_top2);
        break;
      case 3:
        imageView.setImageResource(R.mipmap.icon_signal_top3);
        break;
      case 4:
        imageView.setImageResource(R.mipmap.icon_signal_top4);
        break;
      case 5:
        imageView.setImageResource(R.mipmap.icon_signal_top5);
        break;
      default:
        imageView.setImageResource(R.mipmap.icon_signal_box6);
        break;
    }
  }

  /**
   * Volume buckets: 0 shows the idle icon, 1 to 19 level 1, 20 to 39 level 2, and so on up to 80
   * and above at level 5; for example 45 shows level 3, and a negative value falls into level 1.
   */
  private void setMicTopIcon(ImageView imageView, int volume) {
    if (volume == 0) {
      imageView.setImageResource(R.mipmap.icon_microphone_top_normal);
    } else if (volume < 20) {
      imageView.setImageResource(R.mipmap.icon_microphone_top1);
    } else if (volume < 40) {
      imageView.setImageResource(R.mipmap.icon_microphone_top2);
    } else if (volume < 60) {
      imageView.setImageResource(R.mipmap.icon_microphone_top3);
    } else if (volume < 80) {
      imageView.setImageResource(R.mipmap.icon_microphone_top4);
    } else {
      imageView.setImageResource(R.mipmap.icon_microphone_top5);
    }
  }

  /**
   * Same buckets as setMicTopIcon, using the icons of the status box.
   */
  private void setMicBoxIcon(ImageView imageView, int volume) {
    if (volume == 0) {
      imageView.setImageResource(R.mipmap.icon_microphone_box_normal);
    } else if (volume < 20) {
      imageView.setImageResource(R.mipmap.icon_microphone_box1);
    } else if (volume < 40) {
      imageView.setImageResource(R.mipmap.icon_microphone_box2);
    } else if (volume < 60) {
      imageView.setImageResource(R.mipmap.icon_microphone_box3);
    } else if (volume < 80) {
      imageView.setImageResource(R.mipmap.icon_microphone_box4);
    } else {
      imageView.setImageResource(R.mipmap.icon_microphone_box5);
    }
  }

  /**
   * Height of the visible window frame, which shrinks while the soft keyboard covers part of the
   * screen; with no root view it reports 0.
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
   * Hands the whole list to the palette with the flag set to true; nothing is done when there is
   * no palette.
   */
  public void setPaintList(List<PaintInfo> paintInfos) {
    if (palette == null) {
      return;
    }
    palette.addPaints(paintInfos, true);
  }

  public void notifyCallbackStop() {
    if (callback != null) {
      callback.onCallInvalid();
    }
  }

  /**
   * Maps a position in the drawing's own coordinates to canvas pixels; with no palette the value
   * passes through unchanged.
   */
  public double toCanvasX(float x) {
    return palette == null ? x : palette.convertX(x);
  }

  public double toCanvasY(float y) {
    return palette == null ? y : palette.convertY(y);
  }

  public void hideWaitView() {
    waitView.setVisibility(View.GONE);
  }

  public boolean isWaitViewVisible() {
    return waitView.getVisibility() == View.VISIBLE;
  }

  /**
   * Calling and connecting states show the wait view, an established audio call hides it, an
   * invalid call is reported to the callback, and any other state changes nothing.
   */
  public void onCallStateChanged(CallStateEnum state) {
    switch (state) {
      case OUTGOING_AUDIO_CALLING:
      case AUDIO_CONNECTING:
        showWaitView();
        break;
      case AUDIO:
        hideWaitView();
        break;
      case INVALID:
        notifyCallbackStop();
        break;
    }
  }

  /**
   * Registers this again as height listener on a new HeightProvider, drops the bottom bar margin
   * to 0 through onHeightChanged(0), then posts a palette refresh 200 ms later.
   */
  public void resetLayout() {
    if (palette == null) {
      return;
    }
    if (bottomBar != null) {
      HeightProvider heightProvider = new HeightProvider((Activity) context);
      heightProvider.setListener(this);
      onHeightChanged(0);
    }
    handler.sendEmptyMessageDelayed(1, 200);
  }

  public void setDrawingEnabled(boolean drawingEnabled) {
    if (palette != null) {
      palette.setCanDraw(drawingEnabled);
    }
  }

  /**
   * Forwards the page number to the palette.
   */
  public void setCurPage(int page) {
    palette.setCurPage(page);
  }

  public void showEmptyImage() {
    touchImageView.setEmptyImage();
    LogUtils.errorTagged("CoachUI", "setEmptyImage");
  }

  /**
   * Loads the full URL as a bitmap through the Glide-based loader; the target is bound to
   * imageView, but setResource hands the bitmap with its operation to touchImageView instead.
   */
  public void setImage(final String url, final CoachImageOperation operation) {
    LogUtils.errorWithFunction("CoachUI", "setImage", "url:" + url);
    LogUtils.errorWithJson("CoachUI", "setImage", "operation:", operation);
    ImageLoader.getInstance().with(context)
        .asBitmap()
        .load(UrlUtils.getFullUrl(url))
        .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
          @Override
          protected void setResource(Bitmap bitmap) {
            touchImageView.setImageBitamp(bitmap, operation);
            LogUtils.errorWithFunction("CoachUI", "setImage", "touchImageView.setImageBitmap");
          }
        });
  }

  public void setPaintId(PathInfo pathInfo, int page, String meetingId) {
    if (palette == null) {
      return;
    }
    palette.setPaintId(pathInfo, page, meetingId);
  }

  /**
   * The title reads grade, subject and real name separated by spaces; the grade comes from the
   * first grade code only, and with no grade code it is empty, leaving a leading space.
   */
  public void setTeacherInfo(GuideTeacherInfo teacherInfo) {
    if (waitView != null && teacherInfo != null) {
      waitView.setData(teacherInfo);
      if (nameView == null) {
        return;
      }
      String gradeName = "";
      List<String> grade = teacherInfo.getTeach_grade();
      if (grade != null && !grade.isEmpty()) {
        gradeName = CodeDBManager.getManager().getNameByCode(grade.get(0));
      }
      //年级和科目需要去编码表匹配，姓名直接从teacherInfo获取
      String subjectName = CodeDBManager.getManager().getNameByCode(teacherInfo.getCourse());
      String name = gradeName + " " + subjectName + " " + teacherInfo.getReal_name();
      nameView.setText(name);
    }
  }

  /**
   * Top and bottom bars are shown or hidden together, and showing them hides the palette discuss
   * icon; either way the lists, keyboard, status list and picker are closed.
   */
  public void toggleBottomBar() {
    if (bottomBar.getVisibility() == View.VISIBLE) {
      bottomBar.setVisibility(View.GONE);
      topBar.setVisibility(View.GONE);
    } else {
      bottomBar.setVisibility(View.VISIBLE);
      topBar.setVisibility(View.VISIBLE);
      paletteDiscussIcon.setVisibility(View.GONE);
    }
    hideLists();
    hideKeyboard();
    if (statusListLayout.getVisibility() == View.VISIBLE) {
      statusListLayout.setVisibility(View.GONE);
    }
    if (emoticonPicker.getVisibility() == View.VISIBLE) {
      hideEmoticonPicker();
    }
  }

  /**
   * The keyboard height becomes the bottom margin of the bar so it sits above the keyboard, with
   * negative values clamped to 0; tool icons hide when the height exceeds half the screen or the
   * picker is open, so on a 1920 px screen 1000 hides them and 700 shows them.
   */
  @Override
  public void onHeightChanged(int height) {
    height = Math.max(height, 0);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
    layoutParams.bottomMargin = height;
    bottomBar.setLayoutParams(layoutParams);
    if (height > ScreenUtils.getScreenHeight((Activity) context) / 2 || emoticonPicker.getVisibility() == View.VISIBLE) {
      setToolsVisibility(View.GONE);
    } else {
      if (emoticonPicker.getVisibility() == View.VISIBLE) {
        setToolsVisibility(View.GONE);
      } else {
        setToolsVisibility(View.VISIBLE);
      }
    }
  }

  public void showWaitView() {
    waitView.setVisibility(View.VISIBLE);
  }

  /**
   * "/SEND" from the picker submits a non-empty field, "/DEL" sends a delete key press as a
   * backspace, and any other text replaces the current selection; a negative selection index is
   * treated as 0.
   */
  @Override
  public void onText(String text) {
    Editable editable = editText.getText();
    if (text.equals("/SEND")) {
      if (!TextUtils.isEmpty(editable.toString())) {
        sendInput();
      }
    } else if (text.equals("/DEL")) {
      editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    } else {
      int start = editText.getSelectionStart();
      int end = editText.getSelectionEnd();
      editable.replace(start < 0 ? 0 : start, end < 0 ? 0 : end, text);
    }
  }

  @Override
  public void onTextPair(String subject, String grade) {

  }

  /**
   * The chosen message is put into the field with the cursor at its end and the keyboard open, so
   * it can be edited before sending; the quick list closes even for an empty message.
   */
  @Override
  public void onMessageClick(String message) {
    if (!TextUtils.isEmpty(message)) {
      editText.setText(message);
      editText.setFocusable(true);
      editText.setFocusableInTouchMode(true);
      editText.requestFocus();
      if (!TextUtils.isEmpty(editText.getText().toString())) {
        editText.setSelection(editText.getText().toString().length());
      }
      KeyboardUtils.showSoftInput(editText, context);
    }
    if (quickMessageList.getVisibility() == View.VISIBLE) {
      quickMessageList.setVisibility(View.GONE);
      quickMessageIcon.setSelected(false);
    }
  }

  /**
   * The chronometer counts from the current elapsed time, and startTime keeps wall-clock time only
   * for the duration logged by stopTimer.
   */
  public void startTimer() {
    durationView.setBase(SystemClock.elapsedRealtime());
    startTime = System.currentTimeMillis();
    durationView.start();
  }

  private long startTime;

  public void stopTimer() {
    durationView.stop();
    LogUtils.errorToFile("time is " + (System.currentTimeMillis() - startTime));
  }

  /**
   * Unlike setDrawingEnabled, this also updates the pen icon's selection and does not check for a
   * missing palette.
   */
  public void setDrawEnabled(boolean enable) {
    penIcon.setSelected(enable);
    palette.setCanDraw(enable);
  }

  public void setPaintKey(String meetingId) {
    if (palette == null) {
      return;
    }
    palette.setPaintKey(meetingId);
  }

  /**
   * Shows the larger of the up and down status values, so up 2 and down 4 shows level 4; the
   * teacher's quality updates only the teacher box icon, while the student's updates the top bar
   * and the student box.
   */
  public void setNetworkQuality(NERtcNetworkQualityInfo worstNetStatus, boolean isTeacher) {
    if (isTeacher) {
      setNetBoxIcon(teacherNetIcon, Math.max(worstNetStatus.upStatus, worstNetStatus.downStatus));
    } else {
      setNetTopIcon(netIcon, Math.max(worstNetStatus.upStatus, worstNetStatus.downStatus));
      setNetBoxIcon(studentNetIcon, Math.max(worstNetStatus.upStatus, worstNetStatus.downStatus));

    }
  }

  /**
   * The teacher's level feeds only the teacher box icon; the student's feeds both the top bar and
   * the student box.
   */
  public void setMicLevel(int audioLevel, boolean isTeacher) {
    if (isTeacher) {
      setMicBoxIcon(teacherVoiceIcon, audioLevel);
    } else {
      setMicTopIcon(voiceIcon, audioLevel);
      setMicBoxIcon(studentVoiceIcon, audioLevel);
    }
  }

  @Override
  public void onClick(View v) {
    // Every click closes the keyboard, and any click other than the status toggle itself closes
    // the status list.
    hideKeyboard();
    if (v.getId() != R.id.ll_status) {
      if (statusListLayout.getVisibility() == View.VISIBLE) {
        statusListLayout.setVisibility(View.GONE);
      }
    }
    switch (v.getId()) {
      case R.id.tv_close:
        if (waitView.getVisibility() != View.VISIBLE) {
          callback.onCloseClick();
        }
        break;
      case R.id.iv_pen:
        callback.onToolChanged();
        // Tool 1 is chosen for the pen, and a selected rubber is deselected.
        palette.selectTool(1);
        if (rubberIcon.isSelected()) {
          rubberIcon.setSelected(false);
        }
        break;
      case R.id.iv_camera:
        callback.onCameraClick();
        break;
      case R.id.iv_palette_discuss:
      // Both icons toggle the same list, but only the tapped icon flips its own selection.
      case R.id.iv_discuss:
        toggleDiscussList();
        v.setSelected(!v.isSelected());
        break;
      case R.id.iv_quick_message:
        if (quickMessageList.getVisibility() == View.VISIBLE) {
          quickMessageList.setVisibility(View.GONE);
        } else {
          quickMessageList.setVisibility(View.VISIBLE);
          hideEmoticonPicker();
        }
        v.setSelected(!v.isSelected());
        break;
      case R.id.iv_emotion:
        toggleEmoticonPicker();
        break;
      case R.id.iv_rubber:
        // Tool 2 is chosen and the tool change is reported only when switching to the rubber while
        // drawing is on; drawing is then enabled exactly when the rubber ends up selected, so a
        // second tap turns drawing off.
        palette.selectTool(2);
        if (!rubberIcon.isSelected()) {
          if (palette.isCanDraw() && callback != null) {
            callback.onToolChanged();
          }
        }
        v.setSelected(!v.isSelected());
        palette.setCanDraw(rubberIcon.isSelected());
        break;
      case R.id.ll_status:
        statusListLayout.setVisibility(statusListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        break;
      // This id belongs to the wait view's cancel control, wired by setCancelListener(this).
      case R.id.tv_wait_close:
        callback.onWaitCancel();
        break;
    }
  }

  /**
   * Appends to the list shared with the adapter, scrolls to it and shows the new-message badge
   * only while the list is hidden; the quick list closes even when info is null.
   */
  public void addLiveChat(LiveChatInfo info) {
    if (info != null) {
      if (chatList == null) {
        chatList = new ArrayList<>();
      }
      chatList.add(info);
      liveChatAdapter.notifyDataSetChanged();
      if (chatList.size() > 0) {
        discussList.smoothScrollToPosition(chatList.size() - 1);
      }
      newDiscussView.setVisibility(discussList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
    if (quickMessageList.getVisibility() == View.VISIBLE) {
      quickMessageList.setVisibility(View.GONE);
      quickMessageIcon.setSelected(false);
    }
  }

  public void setPaints(int page, List<PaintInfo> paintInfos) {
    if (palette == null) {
      return;
    }
    palette.setPagePaints(page, paintInfos);
  }

  /**
   * Position is mapped to canvas pixels when the palette exists and used raw otherwise; for
   * example, if convertX doubles values, a tag at x 50 gets a left margin of 100.
   */
  public void addTextTag(TextTagInfo tagInfo) {
    if (tagInfo == null) {
      return;
    }
    if (textContainer == null) {
      return;
    }

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    if (palette == null) {
      lp.leftMargin = (int) tagInfo.getX();
      lp.topMargin = (int) tagInfo.getY();
    } else {
      lp.leftMargin = (int) palette.convertX(tagInfo.getX());
      lp.topMargin = (int) palette.convertY(tagInfo.getY());
    }

    textContainer.addView(createTextView(tagInfo), lp);
  }

  public void addTextTags(List<TextTagInfo> tagInfos) {
    if (tagInfos == null || tagInfos.isEmpty()) {
      return;
    }
    for (TextTagInfo tagInfo : tagInfos) {
      addTextTag(tagInfo);
    }
  }

  /**
   * The image is requested only once touchImageView reports ready; otherwise the call is ignored.
   */
  public void showImage(String url, CoachImageOperation operation) {
    if (touchImageView.isReady()) {
      setImage(url, operation);
    }
  }

  /**
   * Clears the drawn paths and also removes every text tag overlay.
   */
  public void clearAll() {
    if (palette != null) {
      palette.clear();
    }
    clearTextTags();
  }

  public void setDrawMode(int mode) {
    if (palette != null) {
      palette.setDrawMode(mode);
    }
  }

  public void clearTextTags() {
    if (textContainer == null) {
      return;
    }
    textContainer.removeAllViews();
  }

  /**
   * Connecting hides the wait view and starts the timer from zero, and disconnecting shows the
   * wait view again and stops the timer.
   */
  public void setCallConnected(boolean connected) {
    if (connected) {
      hideWaitView();
      startTimer();
    } else {
      showWaitView();
      stopTimer();
    }
  }

  /**
   * Closes the keyboard and the emoticon picker.
   */
  public void pause() {
    hideKeyboard();
    hideEmoticonPicker();
  }

  /**
   * Removes one drawn path from the palette, identified by its id.
   */
  public void deletePaint(String paintId) {
    if (palette != null) {
      palette.revertPaint(paintId);
    }
  }

  public void clearPagePaints(int page) {
    if (palette != null) {
      palette.clearPage(page);
    }
  }

  /**
   * Pending refresh and resize messages are removed before the handler is dropped, then the layout
   * listener is detached and the palette released.
   */
  public void destroy() {
    if (handler != null) {
      handler.removeMessages(1);
      handler.removeMessages(2);
      handler = null;
    }
    if (layoutListener != null && rootView != null) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    if (palette != null) {
      palette.release();
    }
  }
}
