// Stand-in for huburt-Hu's NewbieGuide (not served by any registry): a guide overlay shown once per label.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) { return new Builder(activity); }
}
