/*
 * ScrollView with pull-down-to-refresh. When the content is at the top and the user drags down,
 * the first child is shifted by half the drag distance and a hint line is painted in the uncovered
 * gap. Releasing at or past a 60dp threshold with a listener set parks the child at the threshold,
 * sets refreshing and calls onRefresh. Anything shorter springs back to 0. While refreshing, pulls
 * are ignored until stopRefresh() clears the flag and the offset. startY, offset and refreshing
 * are shared by interception, touch handling and drawing.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 下拉刷新的 ScrollView：在顶部下拉超过阈值后松手触发 OnRefreshListener，stopRefresh() 收起
 */
public class XScrollView extends ScrollView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels: 60dp times the screen density, for example 120px at density 2.
     */
    private final float threshold;
    private OnRefreshListener refreshListener;
    /**
     * -1 means no gesture start is known; it is reset on up or cancel.
     */
    private float startY = -1;
    /**
     * Current downward shift of the child in pixels; 0 when idle.
     */
    private float offset;
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        threshold = 60 * density;
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Must be called by whoever handles onRefresh once loading ends, since no other code clears
     * refreshing.
     */
    public void stopRefresh() {
        refreshing = false;
        setOffset(0);
    }

    /**
     * Moves only the first child, which is the ScrollView's content view, and invalidates so the
     * hint text follows it.
     */
    private void setOffset(float value) {
        offset = value;
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && getScrollY() == 0 && startY >= 0
                && ev.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // Takes the gesture away from the children only for a downward drag beyond touch slop
            // while idle and scrolled to the very top; taps and upward drags still reach the
            // children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-anchors the start when it is unknown (for example, when the DOWN went to a
                // child) or while the content is still scrolled with no pull shown, so the pull is
                // measured from where the content reached the top.
                if (startY < 0 || (getScrollY() > 0 && offset == 0)) {
                    startY = ev.getY();
                }
                float dy = ev.getY() - startY;
                // Checking offset > 0 keeps the pull handled while the finger moves back up, and
                // max(0, ...) stops the child at 0. Halving makes the pull resist: a 250px drag
                // shifts 125px, which at a 120px threshold shows the release hint.
                if (!refreshing && getScrollY() == 0 && (dy > 0 || offset > 0)) {
                    setOffset(Math.max(0, dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (!refreshing && offset > 0) {
                    // Without a listener even a long pull just springs back.
                    if (offset >= threshold && refreshListener != null) {
                        refreshing = true;
                        setOffset(threshold);
                        refreshListener.onRefresh();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            String text = refreshing ? "正在刷新..." : offset >= threshold ? "松开立即刷新" : "下拉刷新";
            // Centres the text in the gap. scrollY places it in the visible area and offset/2 is
            // the middle of the gap. Subtracting half of descent+ascent (ascent is negative)
            // lowers the baseline so that the glyphs, not the baseline, sit in that middle.
            canvas.drawText(text, getWidth() / 2f, getScrollY() + offset / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
