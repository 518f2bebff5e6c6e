/*
 * Justified TextView that draws every laid-out line itself. Lines that end a paragraph, and lines
 * with fewer than two characters, are drawn normally from the left padding. Every other line is
 * drawn one code point at a time, with equal extra gaps that stretch it to the width inside the
 * padding.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的多行文本：除段落末行外，每行字符间距拉伸到占满行宽
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Until a layout exists, the normal TextView drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is not called, so the paint gets the current text color and drawable state
        // here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line ends its paragraph when it is the last line or ends in a line break. The
            // break is then removed so it is neither drawn nor counted.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replace("\n", "");
            // Counting code points makes a surrogate pair, such as an emoji, count as one
            // character.
            int count = line.codePointCount(0, line.length());
            if (lastOfParagraph || count < 2) {
                canvas.drawText(line, getPaddingLeft(), y, paint);
                continue;
            }
            // The leftover width is split over count - 1 gaps. A width of 300 with text measuring
            // 240 across 7 characters gives a gap of 10.
            float gap = (width - paint.measureText(line)) / (count - 1);
            float x = getPaddingLeft();
            for (int j = 0; j < line.length(); ) {
                int cp = line.codePointAt(j);
                String c = new String(Character.toChars(cp));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
                j += Character.charCount(cp);
            }
        }
    }
}
