/*
 * Process-wide singleton that runs submitted tasks on one shared cached thread pool, which starts
 * new threads as needed and reuses idle ones.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局后台线程池
 */
public class ThreadPoolUtils {

    private static final ThreadPoolUtils instance = new ThreadPoolUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtils getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
