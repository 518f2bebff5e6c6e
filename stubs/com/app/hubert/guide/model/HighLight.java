// Stand-in for huburt-Hu's NewbieGuide (not served by any registry): a highlighted view of a guide page.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape { ROUND_RECTANGLE }

    public final View view;
    public final Shape shape;
    public final int round, padding;
    public final RelativeGuide relativeGuide;

    HighLight(View view, Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.relativeGuide = relativeGuide;
    }

    /** The view's bounds, widened by the padding, in the coordinates of {@code target}. */
    public RectF getRectF(View target) {
        int[] v = new int[2], t = new int[2];
        view.getLocationInWindow(v);
        target.getLocationInWindow(t);
        float left = v[0] - t[0], top = v[1] - t[1];
        return new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
    }
}
