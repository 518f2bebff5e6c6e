/*
 * Adapts SingleClickListener's onSingleClick callback to the abstract onViewClick, passing the
 * clicked view through unchanged.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.view.View;

/**
 * 防止重复点击的点击监听
 */
public abstract class ViewClickListener extends SingleClickListener {
    @Override
    public void onSingleClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
