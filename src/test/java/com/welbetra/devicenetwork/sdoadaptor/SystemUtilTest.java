/*
 * Checks SystemUtil's device queries under Robolectric: manufacturer, Android version, system
 * language, and the IMEI, which is null both without READ_PHONE_STATE and when the platform
 * refuses it despite the grant.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void reportsTheDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", SystemUtil.GetManufature());
        // The expected 35 is the SDK level this test runs against, so changing the runner's SDK
        // level changes this value.
        assertEquals(35, SystemUtil.GetAndroidVersion());
        // Compared with the JVM's default locale, which is what the sandbox reports.
        assertEquals(Locale.getDefault().getLanguage(), SystemUtil.getSystemLanguage());
        // without READ_PHONE_STATE there is no IMEI
        assertNull(SystemUtil.getIMEI(ctx));
    }

    /** From Android 10 an ordinary app holding READ_PHONE_STATE is still refused the device id. */
    @Test
    public void imeiRefusedByThePlatformIsNull() {
        Context ctx = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = Shadows.shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // The permission is granted to the app, but the telephony shadow is told to refuse it, as
        // the platform does.
        tm.setReadPhoneStatePermission(false);
        try {
            assertNull(SystemUtil.getIMEI(ctx));
        } finally {
            // Restored in finally so the shadow's refusal is undone even when the assertion fails.
            tm.setReadPhoneStatePermission(true);
        }
    }
}
