package com.welbetra.devicenetwork.sdoadaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void reportsTheDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", SystemUtil.GetManufature());
        assertEquals(35, SystemUtil.GetAndroidVersion());
        assertEquals(Locale.getDefault().getLanguage(), SystemUtil.getSystemLanguage());
        // without READ_PHONE_STATE there is no IMEI
        assertNull(SystemUtil.getIMEI(ctx));
    }
}
