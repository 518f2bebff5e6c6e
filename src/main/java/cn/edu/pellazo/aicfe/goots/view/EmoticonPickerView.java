/*
 * Vertical panel with a 160dp ViewPager for emoticon pages above a 16dp indicator row. show()
 * passes both views, together with the listener that receives chosen items, to a StickerPager and
 * opens category 0.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.callback.TextListener;

/**
 * 表情选择面板：表情分页 + 页码指示器
 */
public class EmoticonPickerView extends LinearLayout {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private StickerPager stickerPager;
    private TextListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        // Built in code, the pager has no id from a layout, so a generated one is assigned.
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density)));
    }

    /**
     * 显示表情，选中的表情交给 listener
     */
    public void show(TextListener listener) {
        // The StickerPager is built on the first call and rebuilt only when a different listener
        // instance comes in; otherwise the existing one is reused.
        if (stickerPager == null || this.listener != listener) {
            this.listener = listener;
            stickerPager = new StickerPager(getContext(), listener, viewPager, indicatorLayout);
        }
        // Every call starts again at category 0.
        stickerPager.selectCategory(0);
    }
}
