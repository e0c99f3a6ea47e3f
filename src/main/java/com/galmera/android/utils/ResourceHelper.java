package com.galmera.android.utils;

import android.content.Context;

import com.galmera.ghomecore.util.ResourceFinder;

public class ResourceHelper {

    /**
     * Takes a reference written as in code, "R.style.GLCustomDialog", and returns its id in this
     * app's package, 0 when there is none.
     */
    public static int getId(Context context, String resource) {
        String[] parts = resource.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return ResourceFinder.getResourceId(context, parts[2], parts[1]);
    }
}
