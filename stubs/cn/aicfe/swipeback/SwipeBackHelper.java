// Stand-in for the maker's own swipe-back library (not served by any registry): lifecycle callbacks that do nothing.
package cn.aicfe.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class SwipeBackHelper {
    public static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        };
    }
}
