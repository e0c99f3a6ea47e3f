/*
 * Runs submitted tasks on one shared pool of 15 threads; extra tasks wait in the pool's queue.
 */
package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
    private static final int THREAD_NUMBER = 15;

    private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

    public static void doAsync(Runnable runnable) {
        threadPool.execute(runnable);
    }

}
