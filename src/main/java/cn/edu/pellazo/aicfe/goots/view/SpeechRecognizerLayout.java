/*
 * Press-and-hold voice input built on the platform SpeechRecognizer: pressing the microphone icon
 * starts listening, lifting stops it, and the recognizer then calls onResults or onError on this
 * view. Results hand the first recognised text to the listener, while errors, empty results and
 * cancelled touches report onCancel; each of these paths runs finish, which cancels the recognizer
 * and restores the idle icon and hint. The icon follows loudness through onRmsChanged, and two
 * helpers move the icon and measure how far it reaches below a given line.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import java.util.ArrayList;

/**
 * 语音输入：按住麦克风说话，松开后识别，结果交给 SpeechListener.onSpeechResult；未识别或取消时 onCancel
 */
public class SpeechRecognizerLayout extends RelativeLayout implements RecognitionListener {
    /**
     * Icons indexed by the loudness level from onRmsChanged; index 0 is the idle icon that finish
     * restores.
     */
    private static final int[] LEVEL_ICONS = {R.mipmap.icon_microphone_top_normal, R.mipmap.icon_microphone_top1,
            R.mipmap.icon_microphone_top2, R.mipmap.icon_microphone_top3, R.mipmap.icon_microphone_top4, R.mipmap.icon_microphone_top5};
    private LinearLayout micLayout;
    private ImageView micView;
    private TextView hintView;
    private SpeechRecognizer recognizer;
    private SpeechListener listener;

    public interface SpeechListener {
        void onSpeechResult(String text);

        void onCancel();
    }

    public SpeechRecognizerLayout(Context context) {
        this(context, null);
    }

    public SpeechRecognizerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public SpeechRecognizerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The whole control is built in code: a vertical column of a 72dp icon over the hint text,
        // centred at the bottom of this layout until setMicMarginBottom re-anchors it.
        micLayout = new LinearLayout(context);
        micLayout.setOrientation(LinearLayout.VERTICAL);
        micLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        micView = new ImageView(context);
        micView.setImageResource(LEVEL_ICONS[0]);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        micLayout.addView(micView, new LinearLayout.LayoutParams(size, size));
        hintView = new TextView(context);
        hintView.setText("按住说话");
        micLayout.addView(hintView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(micLayout, lp);
        // Returning true keeps the later events of the press coming to the icon. ACTION_UP only
        // stops listening, so the outcome arrives later through onResults or onError; if no
        // recognizer was ever created, lifting does nothing.
        micView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startListening();
                    break;
                case MotionEvent.ACTION_UP:
                    if (recognizer != null) {
                        recognizer.stopListening();
                        hintView.setText("正在识别...");
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    finish();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
            }
            return true;
        });
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    /**
     * 把麦克风按钮的中心放在父布局中纵坐标 y 处（如语音栏的底边）
     */
    public void setMicMarginBottom(int y) {
        LayoutParams lp = (LayoutParams) micLayout.getLayoutParams();
        lp.removeRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_TOP);
        // y and getTop() are both in the parent's coordinates, so this needs the layout already
        // positioned. With y 500, top 100 and a 144px icon, topMargin is 328, which puts the icon
        // centre at 400 inside this layout, 500 in the parent.
        lp.topMargin = y - getTop() - micView.getLayoutParams().height / 2;
        micLayout.setLayoutParams(lp);
    }

    /**
     * 麦克风按钮伸出纵坐标 y 以下的高度
     */
    public float getMicOffset(int y) {
        LayoutParams lp = (LayoutParams) micLayout.getLayoutParams();
        // getRule gives 0 for an unset rule. When top-anchored only the icon's bottom counts,
        // otherwise the bottom of the whole column including the hint; continuing the example,
        // 100+328+144=572, so y 500 gives 72.
        int micBottom = lp.getRule(ALIGN_PARENT_TOP) != 0 ? getTop() + lp.topMargin + micView.getLayoutParams().height : getTop() + micLayout.getBottom();
        return Math.max(0, micBottom - y);
    }

    private void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            MessageUtils.showToast("语音识别不可用");
            return;
        }
        // Created once and reused across presses; onDetachedFromWindow destroys it and clears the
        // field, so a later press creates a new one.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for free-form recognition with the zh-CN language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
        hintView.setText("松开结束");
    }

    private void finish() {
        if (recognizer != null) {
            recognizer.cancel();
        }
        micView.setImageResource(LEVEL_ICONS[0]);
        hintView.setText("按住说话");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        finish();
        // With no listener the results are dropped after the reset; a missing or empty list is
        // reported as a cancel.
        if (listener == null) {
            return;
        }
        if (texts != null && !texts.isEmpty()) {
            listener.onSpeechResult(texts.get(0));
        } else {
            listener.onCancel();
        }
    }

    @Override
    public void onError(int error) {
        // Every error code gets the same retry toast and is reported as a cancel.
        finish();
        MessageUtils.showToast("没有听清，请再说一次");
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Half the decibel value picks the icon: rmsdB 7 gives level 3, negative values stay at 0,
        // and anything from 10 upward shows the last icon.
        int level = Math.max(0, Math.min(LEVEL_ICONS.length - 1, (int) (rmsdB / 2)));
        micView.setImageResource(LEVEL_ICONS[level]);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
