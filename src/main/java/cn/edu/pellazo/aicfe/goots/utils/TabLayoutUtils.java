/*
 * Sets left and right margins, given in dp, on every tab view of a TabLayout.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout 各tab之间的间距
 */
public class TabLayoutUtils {

    public static void setTabSpacing(TabLayout tabLayout, int leftDp, int rightDp) {
        // Child 0 of the TabLayout is taken as the strip holding the tab views, and each tab must
        // have MarginLayoutParams for the cast below.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            params.leftMargin = DensityUtils.dp2px(leftDp);
            params.rightMargin = DensityUtils.dp2px(rightDp);
            tab.setLayoutParams(params);
        }
        // A layout pass is requested so the new margins take effect.
        tabLayout.requestLayout();
    }
}
