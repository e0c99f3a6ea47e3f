package com.galmera.google.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionMgrHelper {

    /**
     * The answer comes back to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
