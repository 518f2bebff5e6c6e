/*
 * Process-wide singleton that runs a startup version check and tracks the resumed Activity.
 * checkUpdate registers it for activity lifecycle callbacks once, then asks UpdateManager to check
 * and records only whether a newer version exists in AppPreferences. The resume and pause
 * callbacks keep a weak reference to the foreground Activity for UpdateManager. Any update
 * UpdateManager parks in pendingUpdate is shown in the next resumed Activity and then cleared.
 */
package cn.edu.pellazo.aicfe.goots.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import java.lang.ref.WeakReference;

/**
 * 启动时检查新版本(只记录，设置页显示红点)，并记住前台Activity供更新提示使用
 */
public class UpdateChecker implements Application.ActivityLifecycleCallbacks {

    private static final UpdateChecker instance = new UpdateChecker();
    /**
     * Weak, so a finished Activity can be collected. It stays empty until an Activity resumes
     * after registration.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Prevents the callbacks from being registered twice when checkUpdate is called again.
     */
    private boolean registered;
    /**
     * Package-private so UpdateManager can park an update here when no usable Activity is in
     * front.
     */
    Update pendingUpdate;

    public static UpdateChecker getInstance() {
        return instance;
    }

    public void checkUpdate(Context context) {
        // Registration goes through the application context, so any Context can be passed in.
        if (!registered) {
            registered = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
        UpdateManager.getInstance().checkUpdate(new UpdateListener() {
            @Override
            public void onNewVersion(Update update) {
                AppPreferences.getInstance().setNewVersion(true);
            }

            @Override
            public void onLatestVersion(Update update) {
                AppPreferences.getInstance().setNewVersion(false);
            }
        });
    }

    Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        if (pendingUpdate != null) {
            UpdateManager.getInstance().showUpdateDialog(activity, pendingUpdate);
            pendingUpdate = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused Activity is the one held, so a reference already set by
        // another Activity's resume is kept.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
