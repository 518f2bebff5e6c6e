/*
 * Keeps one started HandlerThread per tag in a process-wide singleton, so callers that share a tag
 * run their work on the same background thread. getHandler creates and starts the thread on first
 * use through obtainThread, then wraps its looper in a new Handler. quitThread removes and quits
 * that thread, so a later getHandler with the same tag starts a fresh one. All map access locks on
 * the map itself.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 辅助实施类：HandlerThread管理类，提供HandlerThread的管理功能
 *         1）首次调用，会初始化；
 *         2）多个需要处理耗时操作的线程，可以共用HandlerThread，减少创建、消耗；
 *         3）可以按标记quit HandlerThread
 */
public final class HandlerThreadManager {
    private static HandlerThreadManager instance;
    private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();;

    private HandlerThread obtainThread(String tag) {
        synchronized (threads) {
            HandlerThread thread = threads.get(tag);
            if (null == thread) {
                thread = new HandlerThread(buildThreadName(tag));
                // The thread must be started before its looper is read, because getLooper returns
                // null for a thread that is not alive.
                thread.start();
                threads.put(tag, thread);
            }
            return thread;
        }
    }

    private static String buildThreadName(String name) {
        // A null or empty tag gives "HT-Default"; the tag "player" gives "HT-player".
        return "HT-" + (TextUtils.isEmpty(name) ? "Default" : name);
    }


    private HandlerThreadManager() {
    }

    /**
     * Synchronized so that two threads calling this for the first time at once still create only
     * one instance.
     */
    public static synchronized HandlerThreadManager getInstance() {
        if (null == instance) {
            instance = new HandlerThreadManager();
        }
        return instance;
    }


    /**
     * 获取Handler
     * @param tag   HandlerThread的标记，同一个标记的HandlerThread唯一
     * @return 运行在该HandlerThread上的Handler
     */
    public final Handler getHandler(String tag) {
        // getLooper waits until the started thread has prepared its looper. Each call returns a
        // new Handler, but every Handler for one tag posts to the same thread.
        return new Handler(obtainThread(tag).getLooper());
    }

    public void quitThread(String tag){
        synchronized (threads) {
            // Removing under the same lock as obtainThread keeps a concurrent getHandler from
            // picking up the thread while it is being quit.
            HandlerThread handlerThread = threads.remove(tag);
            if(null != handlerThread){
                handlerThread.quit();
            }
        }
    }

}
