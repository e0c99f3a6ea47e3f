package com.tellanix.ghomelog.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker, so records, file appends and uploads run in the order they were made.
 */
public class ExecutorUtil {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GalmeRaLog");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
