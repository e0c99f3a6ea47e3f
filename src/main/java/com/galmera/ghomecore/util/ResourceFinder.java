/*
 * Maps resource names to ids through Resources.getIdentifier; each typed helper funnels into
 * getResourceId with its type name.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; an unknown name gives id 0, or "" for a
 * string.
 */
public class ResourceFinder {

    /**
     * getIdentifier searches only this app's package for the bare entry name, e.g.
     * "gl_dialog_supplement_tip" with type "layout".
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        // Checks for 0 first because Context.getString throws Resources.NotFoundException for an
        // unknown id.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }
}
