/*
 * Shows a dialog with an icon and a message, and can close itself after a delay. showHint creates
 * the dialog, sets the auto-dismiss flag and the delay, calls show, and then sets the text and the
 * icon. The views are looked up only in onCreate, which show triggers, so the setters that touch
 * them must come after show. When autoDismiss is on, onCreate starts a Timer that calls dismiss
 * after duration milliseconds, and dismiss cancels that timer.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import cn.edu.pellazo.aicfe.goots.hd.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用图标+文本的方式提示用户
 */
public class HintDialog extends Dialog {
    private TextView messageView;
    private ImageView iconView;
    private Timer dismissTimer;
    private boolean autoDismiss = false;
    /**
     * Delay in milliseconds before the automatic dismiss, 2000 unless changed.
     */
    private int duration = 2000;

    public HintDialog(@NonNull Context context) {
        super(context);
    }

    private void scheduleDismiss() {
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    /**
     * 显示消息提示框
     *
     * @param context     上下文
     * @param msg         显示消息
     * @param resId       消息图标（@DrawableRes)
     * @param autoDismiss 是否自动隐藏
     * @param duration    显示时长
     */
    public static void showHint(Context context, String msg, @DrawableRes int resId,
                                boolean autoDismiss, int duration) {
        HintDialog dialog = new HintDialog(context);
        dialog.setAutoDismiss(autoDismiss);
        dialog.setDuration(duration);
        // show must come before setMessage and setIcon, because messageView and iconView stay null
        // until onCreate has run.
        dialog.show();
        dialog.setMessage(msg);
        dialog.setIcon(resId);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        // A null message keeps the text the layout already shows.
        if (message == null) {
            return;
        }
        messageView.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is null when auto-dismiss was off. purge removes the cancelled task from the
        // timer's queue.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer.purge();
        }
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_hint_alert);

        messageView = findViewById(R.id.tv_hint);
        iconView = findViewById(R.id.iv_hint);
        // The timer starts here, so setAutoDismiss and setDuration only take effect if they are
        // called before the dialog is first created.
        if (autoDismiss) {
            scheduleDismiss();
        }
    }
}
