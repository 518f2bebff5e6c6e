/*
 * Click listener base that forwards to onSingleClick only when more than 1000 ms have passed since
 * the last accepted click on the same instance.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.view.View;

/**
 * 防止重复点击：1秒内只响应一次
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View view);
}
