/*
 * Text helpers for chat input in which emoji are plain Unicode characters. Display is a direct
 * setText, and the context and align parameters go unused.
 */
package cn.edu.pellazo.aicfe.goots.emoj;

import android.content.Context;
import android.text.Editable;
import android.widget.TextView;

/**
 * 聊天文字中的表情：表情为 unicode 字符，随文字直接显示，每个表情计为一个字
 */
public class EmojiUtils2 {

    public static int getTextLength(Context context, Editable s) {
        // Counts code points rather than chars, so an emoji stored as a surrogate pair counts as
        // 1. For example, "a😀" is 3 chars but has length 2. A null input gives 0.
        return s == null ? 0 : Character.codePointCount(s, 0, s.length());
    }

    public static int countLength(Context context, Editable s) {
        return getTextLength(context, s);
    }

    /**
     * 输入框内容变化后处理新输入的表情：unicode 表情无需替换为图片
     */
    public static void replaceEmoticons(Context context, Editable s, int start, int count) {
    }

    public static void display(Context context, TextView textView, CharSequence text, int align) {
        textView.setText(text);
    }

    public static void setEmojiText(Context context, TextView textView, CharSequence text, int align) {
        display(context, textView, text, align);
    }
}
