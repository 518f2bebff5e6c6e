/*
 * Subclass of the androidx FragmentTabHost that adds nothing beyond its two constructors.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部导航的 Fragment 标签页容器（androidx FragmentTabHost）
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
