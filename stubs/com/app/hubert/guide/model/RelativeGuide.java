// Stand-in for huburt-Hu's NewbieGuide (not served by any registry): a guide layout placed beside a highlighted view.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin, topMargin, rightMargin, bottomMargin, gravity;
    }

    public HighLight highLight;
    public final int layout, gravity, padding;

    public RelativeGuide(int layoutRes, int gravity) { this(layoutRes, gravity, 0); }

    public RelativeGuide(int layoutRes, int gravity, int padding) {
        this.layout = layoutRes;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Inflates the layout and places it on the {@link #gravity} side of {@code rect} (in {@code viewGroup}'s coordinates). */
    public final View getGuideLayout(ViewGroup viewGroup, RectF rect) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        MarginInfo m = new MarginInfo();
        switch (gravity) {
            case Gravity.LEFT:
                m.gravity = Gravity.RIGHT;
                m.rightMargin = (int) (viewGroup.getWidth() - rect.left + padding);
                m.topMargin = (int) rect.top;
                break;
            case Gravity.TOP:
                m.gravity = Gravity.BOTTOM;
                m.bottomMargin = (int) (viewGroup.getHeight() - rect.top + padding);
                m.leftMargin = (int) rect.left;
                break;
            case Gravity.RIGHT:
                m.leftMargin = (int) (rect.right + padding);
                m.topMargin = (int) rect.top;
                break;
            default:
                m.topMargin = (int) (rect.bottom + padding);
                m.leftMargin = (int) rect.left;
        }
        offsetMargin(m, viewGroup, view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        lp.gravity = m.gravity;
        lp.leftMargin += m.leftMargin;
        lp.topMargin += m.topMargin;
        lp.rightMargin += m.rightMargin;
        lp.bottomMargin += m.bottomMargin;
        view.setLayoutParams(lp);
        return view;
    }

    /** Hook for subclasses to move the guide layout before it is placed. */
    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {}
}
