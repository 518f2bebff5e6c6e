package cn.edu.pellazo.aicfe.goots;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 自定义控件的属性数组
 */
public final class Styleable {
    /** 0 = 背景资源, 1 = hint, 2 = 文本 */
    public static final int[] SearchEditTextView = R.styleable.SearchEditTextView;
}
