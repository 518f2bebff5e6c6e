/*
 * Calls its listener whenever its size changes, including the first layout from zero size, so the
 * listener can recompute its drawing scale for the new width and height.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 一对一辅导画板的容器：尺寸变化（旋转、键盘弹出等）时通知画板按新尺寸重新换算
 */
public class OneToOneScaleRelativeLayout extends RelativeLayout {
    private OnScaleListener listener;

    public interface OnScaleListener {
        void onScaleChanged();
    }

    public OneToOneScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public OneToOneScaleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneToOneScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnScaleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets no sizes and must read getWidth and getHeight itself; by this point
        // they already hold the new values.
        if (listener != null) {
            listener.onScaleChanged();
        }
    }
}
