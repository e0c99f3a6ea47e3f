package com.velrizo.google.gdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDUtilTest {

    @Test
    public void deviceInfoHoldsEveryFieldTheConfigSwitchesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // written by GHome through its own preferences helper
        com.galmera.android.utils.SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "u-77");
        com.galmera.android.utils.SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_Version", "6.7.3");

        GDUtil.init(activity, "1001");
        JSONObject info = new JSONObject(GDUtil.getDeviceInfo());

        JSONObject config = new JSONObject(com.common.Utils.LoadTxt(activity, "ghome_device_config.json"));
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            assertTrue(key, !config.getBoolean(key) || info.has(key));
        }
        assertEquals("1001", info.getString("ghome_app_id"));
        assertEquals("u-77", info.getString("ghome_userid"));
        assertEquals("6.7.3", info.getString("ghome_sdk_version"));
        assertTrue(info.getString("app_trace_id").matches("Android_GDUtil_AppTraceId_[0-9a-f]{32}"));
        assertTrue(info.has("app_install_time"));
    }
}
