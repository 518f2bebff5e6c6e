/*
 * Spinning arc indicator. start() runs an endless one-second linear animation from 0 to 360 that
 * stores the angle and redraws, and onDraw sweeps a 270-degree white arc starting at that angle.
 * reset() cancels the animation and clears the arc, and it also runs when the view leaves the
 * window.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：start() 后圆弧转动，reset() 停止并复位
 */
public class ENDownloadView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float angle;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ENDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Any running animator is cancelled first, so repeated start calls never leave two
        // animators updating angle.
        reset();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        angle = 0;
        // With no animator onDraw draws nothing, so this redraw clears the arc.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator once the view is detached, so it no longer keeps
        // invalidating a view that is not on screen.
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        // The arc is inset by the stroke width on every side so the round stroke fits. A 100 by 60
        // view with stroke 6 gives a 48-pixel square from (26, 6) to (74, 54).
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // Canvas angles start at three o'clock, so subtracting 90 makes angle 0 start at the top.
        canvas.drawArc(oval, angle - 90, 270, false, paint);
    }
}
