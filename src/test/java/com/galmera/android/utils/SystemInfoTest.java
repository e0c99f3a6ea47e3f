/*
 * Robolectric tests of SystemInfo's device ids: a fixed ANDROID_ID, and an IMEI that is readable
 * once the phone-state permission is granted on an API level below 29.
 */
package com.galmera.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device ids that initialize sends with getClientConfig. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @Test
    public void androidIdIsTheDevicesOwn() {
        Application app = RuntimeEnvironment.getApplication();
        // The value is written into the shadow settings, so the getter must return exactly that
        // string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", SystemInfo.getAndroidId(app));
    }

    @Test
    public void imeiIsReadBelowApi29() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};
        // Marks READ_PHONE_STATE as granted in the shadow package info, so the IMEI read is
        // allowed.
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so the code takes its pre-29 branch; the finally block restores
        // it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            assertEquals("356938035643809", SystemInfo.getImei(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
