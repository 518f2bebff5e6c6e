/*
 * Guide layer that the guide library places on one side of a highlighted area and then adjusts
 * through offsetMargin. For TOP or BOTTOM gravity it sets the left margin to line the layer up
 * with the highlight's left edge, center or right edge. For any other gravity it sets the top
 * margin against the top, center or bottom.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.RelativeGuide;

/**
 * 引导图层：放在高亮区域一侧，并按 align 与高亮区域对齐
 * size 为引导布局沿对齐方向的尺寸（dp），0 时取布局实测尺寸
 */
public class AdaptiveRelativeGuide extends RelativeGuide {
    /**
     * With side gravities LEFT, CENTER and RIGHT mean top, center and bottom alignment.
     */
    public enum Align {LEFT, CENTER, RIGHT}

    private Align align;
    /**
     * Layer extent in dp along the alignment axis; 0 or less means the measured size is used.
     */
    private int size;

    public AdaptiveRelativeGuide(int layoutRes, int gravity, int padding, Align align, int size) {
        super(layoutRes, gravity, padding);
        this.align = align;
        this.size = size;
    }

    @Override
    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
        // With no highlight the margins are left as the library set them.
        if (highLight == null) {
            return;
        }
        RectF rect = highLight.getRectF(viewGroup);
        // Measured without constraints so its natural width and height are known when size is not
        // given.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float density = view.getResources().getDisplayMetrics().density;
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            // Example: size 100 at density 2 gives width 200, and with CENTER and the highlight
            // centered at x 150 the left margin is 150 - 100 = 50.
            int width = size > 0 ? (int) (size * density) : view.getMeasuredWidth();
            if (align == Align.RIGHT) {
                marginInfo.leftMargin = (int) rect.right - width;
            } else if (align == Align.CENTER) {
                marginInfo.leftMargin = (int) rect.centerX() - width / 2;
            } else {
                marginInfo.leftMargin = (int) rect.left;
            }
            // A negative result is clamped to 0 so the layer does not start off the left edge.
            marginInfo.leftMargin = Math.max(0, marginInfo.leftMargin);
        } else {
            int height = size > 0 ? (int) (size * density) : view.getMeasuredHeight();
            if (align == Align.RIGHT) {
                marginInfo.topMargin = (int) rect.bottom - height;
            } else if (align == Align.CENTER) {
                marginInfo.topMargin = (int) rect.centerY() - height / 2;
            } else {
                marginInfo.topMargin = (int) rect.top;
            }
            // Clamped the same way so the layer does not start above the top edge.
            marginInfo.topMargin = Math.max(0, marginInfo.topMargin);
        }
    }
}
