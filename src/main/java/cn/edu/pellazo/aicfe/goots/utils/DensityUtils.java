/*
 * Converts between dp, sp and pixels using the system Resources display metrics rather than a
 * caller's context; only getDensity reads a context.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/sp/px 换算
 */
public class DensityUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int dp2pxInt(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    /**
     * Truncates instead of rounding, so 3dp at density 1.5 gives 4 here but 5 from dp2px.
     */
    public static int toPx(float dp) {
        return (int) (dp * density());
    }

    public static int toPxRounded(float dp) {
        return Math.round(dp * density());
    }

    public static float px2dp(float px) {
        return px / density();
    }

    public static int sp2px(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp(float sp) {
        return sp2px(sp);
    }
}
