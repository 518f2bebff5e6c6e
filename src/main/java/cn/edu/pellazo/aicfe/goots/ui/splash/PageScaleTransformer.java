/*
 * For each page, scales up the iv_guide image and fades the whole page as it moves away from the
 * center, in proportion to its distance clamped to one page width. The page at or just left of the
 * center also repaints the ViewPager's background. It paints a top-to-bottom gradient blended
 * between its own colors and the next index's colors, both looked up in pageColors by the Integer
 * tag on the page view.
 */
package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.hd.R;

/**
 * 引导页切换动画：离开中心的页面图片放大、内容变淡，ViewPager 背景在相邻两页的颜色间渐变
 */
public class PageScaleTransformer implements ViewPager.PageTransformer {

    private final float maxScale;
    private final float minAlpha;
    /**
     * Keyed by the page index stored in each page view's tag.
     */
    private final SparseArray<int[]> pageColors;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public PageScaleTransformer(float maxScale, float minAlpha, SparseArray<int[]> pageColors) {
        this.maxScale = maxScale;
        this.minAlpha = minAlpha;
        this.pageColors = pageColors;
    }

    @Override
    public void transformPage(View page, float position) {
        // Clamped to 1, so pages further off-screen get the same extreme scale and alpha as an
        // adjacent page.
        float offset = Math.min(Math.abs(position), 1f);
        View image = page.findViewById(R.id.iv_guide);
        if (image != null) {
            // For example, with maxScale 1.5 and offset 0.4, the scale is 1 + 0.5 × 0.4 = 1.2.
            float scale = 1f + (maxScale - 1f) * offset;
            image.setScaleX(scale);
            image.setScaleY(scale);
        }
        // For example, with minAlpha 0.2 and offset 0.5, the alpha is 1 − 0.8 × 0.5 = 0.6.
        page.setAlpha(1f - (1f - minAlpha) * offset);

        // 当前页(position 在 (-1,0])负责按滑动比例混合本页与下一页的背景色
        if (position > -1 && position <= 0 && page.getTag() instanceof Integer && page.getParent() instanceof View) {
            int index = (Integer) page.getTag();
            int[] from = pageColors.get(index);
            if (from == null || from.length == 0) {
                return;
            }
            // When there is no entry for the next index, the page blends toward its own colors, so
            // the background stays unchanged.
            int[] to = pageColors.get(index + 1, from);
            // Uses at least two gradient stops, so a single-color page repeats its color. When the
            // arrays differ in length, the shorter array's last color fills the extra stops.
            int[] colors = new int[Math.max(from.length, 2)];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = (Integer) evaluator.evaluate(offset, from[Math.min(i, from.length - 1)], to[Math.min(i, to.length - 1)]);
            }
            ((View) page.getParent()).setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        }
    }
}
