/*
 * Loads an image from a URL into an ImageView off the main thread. Each showImage call queues a
 * task on one shared worker thread, so downloads run one at a time in call order. The task either
 * decodes the bitmap straight from the HTTP stream or, for a logo, first saves the response to the
 * brand file in the cache directory and decodes it from there. The result is then posted to the
 * main looper to update the view, and a failed load either clears a logo view and its cached file
 * or shows a fallback drawable.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * A single thread means requests are handled sequentially; the pool is static and lives as
     * long as the process.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(1);

    public static void showImage(Context context, ImageView targetView, String url) {
        // Defaults to a plain image rather than a logo.
        showImage(context, targetView, url, false);
    }

    public static void showImage(Context context, ImageView targetView, String url, boolean isLogo) {
        doSetBitmap(context, targetView, url, isLogo);
    }

    /**
     * Returns null when StringUtil.isNull flags the url, when the url is malformed, on any I/O
     * failure, or when decodeStream cannot decode the response.
     */
    private static Bitmap getHttpBitmap(Context ctx, String url) {
        if (StringUtil.isNull(url)) {
            return null;
        }

        Bitmap bitmap = null;

        URL myFileUrl = null;
        try {
            Log.debug("graphic url", url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // Connect and read are each capped at 10 seconds, so a stalled server fails this
            // request instead of holding the only worker thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private static void doSetBitmap(final Context context, final ImageView targetView, final String url, final boolean isLogo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, keeping network and file I/O off the UI thread.
                final Bitmap bitmap = isLogo ? getLogoBitmap(context, url) : getHttpBitmap(context, url);
                // Views may only be changed on the main thread, hence the post to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (isLogo) {
                                // A failed logo load removes the cached brand file and leaves the
                                // view empty.
                                FileUtil.deleteFile(new File(context.getCacheDir() + File.separator + Config.BRAND_FILE_NAME));
                                targetView.setImageDrawable(null);
                            } else {
                                // A failed non-logo load shows the gl_yanzhengma drawable instead.
                                targetView.setImageDrawable(DrawableHelper.getDrawable(context, "gl_yanzhengma"));
                            }
                        } else {
                            targetView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads url into the cache file named by Config.BRAND_FILE_NAME, overwriting any earlier
     * content, then decodes the bitmap from that file.
     */
    private static Bitmap getLogoBitmap(Context ctx, String url) {
        if (StringUtil.isNull(url)) {
            return null;
        }

        Bitmap bitmap = null;

        URL myFileUrl = null;
        try {
            Log.debug("graphic url", url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            File logoFile = new File(ctx.getCacheDir() + File.separator + Config.BRAND_FILE_NAME);
            if (!logoFile.exists()) {
                logoFile.createNewFile();
            }
            OutputStream output = new FileOutputStream(logoFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            is.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This decode runs even when the download failed; if it failed before the output file was
        // opened, the previously cached logo is shown, and a missing file yields null.
        try {
            InputStream is = new FileInputStream(new File(ctx.getCacheDir() + File.separator + Config.BRAND_FILE_NAME));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
