/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.galmera.android.utils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestSingleExecutor {

    private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    public static void doAsync(Runnable runnable) {
        threadPool.execute(runnable);
    }

}
