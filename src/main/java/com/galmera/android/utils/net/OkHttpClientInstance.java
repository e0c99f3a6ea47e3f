/*
 * Holds one process-wide OkHttp client with 10-second connect, 5-second read and 20-second write
 * timeouts. The client comes either from setInstance or from the first getInstance call; the
 * Context variant also attaches a disk cache in an okHttpCache folder under the app cache
 * directory, sized from the volume that holds it.
 */
package com.galmera.android.utils.net;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class OkHttpClientInstance {

    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private static OkHttpClient instance;

    static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    static final int DEFAULT_READ_TIMEOUT_MILLIS = 5 * 1000;
    static final int DEFAULT_WRITE_TIMEOUT_MILLIS = 20 * 1000;

    /**
     * Lazy and synchronized. Whichever getInstance runs first decides whether the client has a
     * disk cache, and later calls return that same client.
     */
    public static synchronized OkHttpClient getInstance(){
        if (instance == null)
            instance = defaultOkHttpClient();
        return instance;
    }

    public static synchronized OkHttpClient getInstance(Context context){
        if (instance == null)
            instance = defaultOkHttpClient(context);
        return instance;
    }

    /**
     * Must run before any getInstance call, since both getters create a client when none is set; a
     * second call throws.
     */
    public static void setInstance(OkHttpClient client) {
        if (instance != null)
            throw new IllegalStateException("instance has already been initialized.");
        instance = client;
    }

    private static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build();
    }

    private static OkHttpClient defaultOkHttpClient(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();

        File cacheDir = createDefaultCacheDir(context);
        return okHttpClient.newBuilder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .cache(new Cache(cacheDir, calculateDiskCacheSize(cacheDir)))
                .build();
    }

    private static File createDefaultCacheDir(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "okHttpCache");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Sizes the cache at one fiftieth of the volume's total bytes, clamped to 5 to 50 MiB: a 32
     * GiB volume gives about 655 MiB, capped to 50 MiB, and a 128 MiB volume gives about 2.6 MiB,
     * raised to 5 MiB.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        // If StatFs rejects the path, the size stays at the 5 MiB minimum.
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The long cast keeps block count times block size from overflowing int on large
            // volumes.
            long totalSize = ((long)statFs.getBlockCount() * statFs.getBlockSize());
            size = totalSize / 50;
        } catch (IllegalArgumentException ignored) {
        }

        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
