// Stand-in for huburt-Hu's NewbieGuide (not served by any registry): one guide page, its layout and highlighted views.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutRes;

    public static GuidePage newInstance() { return new GuidePage(); }

    public GuidePage addHighLight(View view, HighLight.Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        HighLight highLight = new HighLight(view, shape, round, padding, relativeGuide);
        if (relativeGuide != null) relativeGuide.highLight = highLight;
        highLights.add(highLight);
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public int getLayoutRes() { return layoutRes; }

    public List<HighLight> getHighLights() { return highLights; }
}
