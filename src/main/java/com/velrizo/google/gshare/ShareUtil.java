/*
 * Builds share Intents and starts them from the Activity that getInstance stored. Every static
 * share method reads mActivity, so getInstance must be called before any share. Text and URL
 * shares both send EXTRA_TEXT. Image shares pass a FileProvider content URI. Every path ends in
 * start, which targets one app or opens a chooser.
 */
package com.velrizo.google.gshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 发起分享的 Intent：指定包名时直接交给该应用，包名为 null 时弹出系统选择框
 */
public class ShareUtil {

    private static ShareUtil instance;
    /**
     * Static state shared by all share calls; it holds whatever Activity was passed to the most
     * recent getInstance.
     */
    private static Activity mActivity;

    public static ShareUtil getInstance(Activity activity) {
        // Each call replaces the stored activity, even when the instance already exists, so shares
        // start from the latest caller.
        mActivity = activity;
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /**
     * 文本分享，title 作为主题及选择框标题
     */
    public static void shareText(String packageName, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        start(packageName, title, intent);
    }

    /**
     * 链接分享，链接作为文本
     */
    public static void shareUrl(String packageName, String title, String url) {
        // A URL goes out as plain text, so the receiving app decides whether to show it as a link.
        shareText(packageName, title, url);
    }

    /**
     * 图片分享，文件经 FileProvider（authority 包名.fileprovider）授权给接收方读取
     */
    public static void shareImg(String packageName, String path) {
        try {
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag the receiving app can't open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(packageName, null, intent);
        } catch (IllegalArgumentException e) {
            // 文件不在 FileProvider 配置的目录下
            Log.e(GShare.TAG, "shareImg failed: " + path, e);
        }
    }

    /**
     * Any failure to start, such as the named package not being installed, is only logged; no
     * result reaches the activity in that case.
     */
    private static void start(String packageName, String title, Intent intent) {
        try {
            if (packageName != null) {
                intent.setPackage(packageName);
            } else {
                // For images the title is null, so the chooser has no title.
                intent = Intent.createChooser(intent, title);
            }
            // The outcome arrives in the activity's onActivityResult under
            // GShare.REQUEST_SHARE_CODE.
            mActivity.startActivityForResult(intent, GShare.REQUEST_SHARE_CODE);
        } catch (Exception e) {
            Log.e(GShare.TAG, "share failed", e);
        }
    }
}
