/*
 * Edit text that draws its character count right-aligned in extra bottom padding, shown as
 * count/limit when a LengthFilter is set. The constructor reserves that padding, onTextChanged
 * triggers a redraw, and onDraw paints the counter after the normal text.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 右下角显示已输入字数（有 maxLength 时显示 字数/上限）的输入框
 */
public class CountingEditText extends EditText {
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CountingEditText(Context context) {
        this(context, null);
    }

    public CountingEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CountingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        countPaint.setColor(Color.parseColor("#999999"));
        // 12sp converted to pixels with scaledDensity, so the counter follows the user's font
        // scale.
        countPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        countPaint.setTextAlign(Paint.Align.RIGHT);
        // Bottom padding grows by 1.5 times the counter's text size, which keeps the typed text
        // clear of the counter.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) (countPaint.getTextSize() * 1.5f));
    }

    /**
     * Limit taken from the first LengthFilter found; 0 when there is none, which leaves out the
     * /limit part.
     */
    private int getMaxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The counter is painted in onDraw, so every edit needs a redraw for it to update.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMaxLength();
        String count = length() + (max > 0 ? "/" + max : "");
        // Scroll offsets are added because the canvas is shifted by the view's scroll, and this
        // keeps the counter at the visible bottom-right corner.
        float x = getScrollX() + getWidth() - getPaddingRight();
        float y = getScrollY() + getHeight() - countPaint.descent() - countPaint.getTextSize() * 0.25f;
        canvas.drawText(count, x, y, countPaint);
    }
}
