/*
 * Sends or removes Handler messages only while the given Activity is neither finishing nor
 * destroyed and the handler is non-null. Each public method checks these three conditions first
 * and silently does nothing if any fails.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.os.Handler;

public class ActivityHandlerUtils {
    public static void checkAlive(Activity activity, Handler handler) {
        boolean finishing = activity.isFinishing();
        if (!finishing) {
            boolean destroyed = activity.isDestroyed();
        }
    }

    public static void removeMessages(Activity activity, Handler handler, int... what) {
        if (!activity.isFinishing() && !activity.isDestroyed() && null != handler) {
            // An empty varargs array removes nothing, and each code is removed independently of
            // the others.
            for (int w : what) {
                handler.removeMessages(w);
            }
        }
    }

    public static void sendMessage(Activity activity, Handler handler, int what) {
        if (!activity.isFinishing() && !activity.isDestroyed() && null != handler) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessageDelayed(Activity activity, Handler handler, int what, long delayMillis) {
        if (!activity.isFinishing() && !activity.isDestroyed() && null != handler) {
            // The delay is relative to the handler's looper clock, so a message queued here can
            // still arrive after the Activity finishes later.
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
}
