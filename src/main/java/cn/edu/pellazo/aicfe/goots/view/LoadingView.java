/*
 * Overlay with a centered spinner and message that shows one of three states: loading (0) with the
 * spinner, failure (1) with a network tip and a retry hint, and empty (2) with a no-data tip. A
 * tap in the failure state switches back to loading and calls the failure listener. setState,
 * setStatus, showStatus and showState(int) all lead to showState(int, int), and hide, hideLoading
 * and showContent all make the view gone.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 覆盖在列表上的加载状态：加载中(0)、加载失败(1，点击重试)、无数据(2)；hide() 后显示内容
 */
public class LoadingView extends FrameLayout {
    private static final int STATE_LOADING = 0;
    private static final int STATE_FAILURE = 1;
    private static final int STATE_EMPTY = 2;

    private ProgressBar progressBar;
    private TextView messageView;
    private int state = STATE_LOADING;
    private View.OnClickListener failureListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        content.addView(progressBar);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setGravity(Gravity.CENTER);
        content.addView(messageView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Taps do nothing unless the view is in the failure state and a listener is set. Loading
        // is shown before the listener runs, so the retry shows at once.
        setOnClickListener(v -> {
            if (state == STATE_FAILURE && failureListener != null) {
                showState(STATE_LOADING);
                failureListener.onClick(v);
            }
        });
        // Starts visible in the loading state.
        showState(STATE_LOADING);
    }

    public void setFailureOnClickListener(View.OnClickListener listener) {
        this.failureListener = listener;
    }

    public void showState(int state) {
        // Picks the default message: failure uses no_network_tip, empty uses no_data_tip, and
        // loading gets 0, which the loading branch never reads.
        showState(state, state == STATE_FAILURE ? R.string.no_network_tip : state == STATE_EMPTY ? R.string.no_data_tip : 0);
    }

    public void showState(int state, int messageRes) {
        this.state = state;
        // Every state makes the overlay visible again, even after hide().
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING) {
            // The loading text is fixed here and does not come from messageRes.
            messageView.setText("加载中...");
        } else if (state == STATE_FAILURE) {
            // The failure text is the message, then a line break, then the retry hint.
            messageView.setText(getResources().getString(messageRes) + "\n点击重试");
        } else {
            // Any state other than loading or failure sets the text straight from messageRes.
            messageView.setText(messageRes);
        }
    }

    public void showStatus(int state, int messageRes) {
        showState(state, messageRes);
    }

    public void setState(int state) {
        showState(state);
    }

    public void setStatus(int state) {
        showState(state);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void hideLoading() {
        hide();
    }

    public void showContent() {
        hide();
    }
}
