/*
 * Static helpers that build an explicit Intent for the target class, start it from the given
 * Context and replace the default window transition with the push-left animation pair. Each method
 * casts the Context to Activity, so callers must pass an Activity.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.edu.pellazo.aicfe.goots.hd.R;

public class ActivityNavigator {

    /*
    利用intent激活Activity
     */
    public static void startActivity(Context context, Class cls) {
        Intent i = new Intent(context, cls);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startActivityWithBundle(Context context, Class cls, Bundle bundle) {
        Intent i = new Intent(context, cls);
        i.putExtras(bundle);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startActivityForResult(Context context, Class cls, Bundle bundle, int requestCode) {
        Intent i = new Intent(context, cls);
        // Extras are added only when a bundle is given; with null the target starts with no
        // extras.
        if (bundle != null) {
            i.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(i, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

}
