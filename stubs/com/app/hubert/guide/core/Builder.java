// Stand-in for huburt-Hu's NewbieGuide (not served by any registry): shows the pages over the activity's decor view,
// once per label (remembered in SharedPreferences "NewbieGuide"); a tap moves to the next page or removes the guide.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;

    public Builder(Activity activity) { this.activity = activity; }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (pages.isEmpty() || sp.getBoolean(label, false)) return;
        sp.edit().putBoolean(label, true).apply();
        showPage(0);
    }

    private void showPage(int index) {
        GuidePage page = pages.get(index);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        FrameLayout overlay = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(0xb2000000);
                for (HighLight h : page.getHighLights()) {
                    RectF r = h.getRectF(decor);
                    canvas.drawRoundRect(r, h.round, h.round, clear);
                }
                canvas.restoreToCount(saved);
                super.dispatchDraw(canvas);
            }
        };
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> {
            decor.removeView(overlay);
            if (index + 1 < pages.size()) showPage(index + 1);
        });
        if (page.getLayoutRes() != 0) LayoutInflater.from(activity).inflate(page.getLayoutRes(), overlay, true);
        for (HighLight h : page.getHighLights()) {
            if (h.relativeGuide != null) overlay.addView(h.relativeGuide.getGuideLayout(decor, h.getRectF(decor)));
        }
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
