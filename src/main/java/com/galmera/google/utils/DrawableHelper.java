/*
 * Loads a drawable resource named by a string: ResourceFinder turns the name into a resource id,
 * and the version check picks Context.getDrawable on Lollipop and newer or Resources.getDrawable
 * on older releases, which is why the NewApi lint warning is suppressed.
 */
package com.galmera.google.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.galmera.ghomecore.util.ResourceFinder;

public class DrawableHelper {

    /**
     * 获取资源图片
     * @param context
     * @param drawableString
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawable(Context context, String drawableString){
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(ResourceFinder.getDrawableId(context, drawableString));
        } else {
            drawable = context.getResources().getDrawable(ResourceFinder.getDrawableId(context, drawableString));
        }
        return drawable;
    }
}
