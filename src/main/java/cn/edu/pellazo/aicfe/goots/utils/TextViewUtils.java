/*
 * Counts the lines a TextView's current text would take at a given total width, using the view's
 * own paint, horizontal padding and line spacing settings.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * 计算文本在给定宽度下的行数
 */
public class TextViewUtils {

    public static int getLineCount(TextView textView, int width) {
        CharSequence text = textView.getText();
        int available = width - textView.getPaddingLeft() - textView.getPaddingRight();
        // No text, or no width left after padding, gives 0 without building a layout.
        if (text == null || available <= 0) {
            return 0;
        }
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), available, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getLineCount();
    }
}
