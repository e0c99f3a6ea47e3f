/*
 * Checks GDUtil.getDeviceInfo against the switches in the asset ghome_device_config.json: every
 * key set to true must appear in the info JSON. UnityHost.launch prepares the app as an install
 * would, and the test also sets the SIM state and a stored user id before GDUtil.init, then checks
 * the fields that come from those sources.
 */
package com.velrizo.google.gdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.galmera.ghomecore.config.Config;
import com.norvevan.dn2.UnityHost;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDUtilTest {

    @Test
    public void deviceInfoHoldsEveryFieldTheConfigSwitchesOn() throws Exception {
        Activity activity = UnityHost.launch(); // GHome's create step writes the SDK version and engine
        // Marks the SIM as ready before init reads the telephony state.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // written by GHome's login through its own preferences helper
        com.galmera.android.utils.SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "u-77");

        GDUtil.init(activity, "1001");
        JSONObject info = new JSONObject(GDUtil.getDeviceInfo());

        JSONObject config = new JSONObject(com.common.Utils.LoadTxt(activity, "ghome_device_config.json"));
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            // A key switched off may be absent; the failure message names the offending key.
            assertTrue(key, !config.getBoolean(key) || info.has(key));
        }
        assertEquals("1001", info.getString("ghome_app_id"));
        assertEquals("u-77", info.getString("ghome_userid"));
        assertEquals(Config.SDK_VERSION, info.getString("ghome_sdk_version"));
        assertEquals(Config.SDK_ENGINE, info.getString("ghome_channel_id_main"));
        assertEquals("1.0", info.getString("app_version")); // the manifest's
        // Readable only because launch granted ACCESS_NETWORK_STATE; the value must be all digits.
        assertTrue(info.getString("network_type").matches("\\d+")); // the manifest asks for the network state
        // The trace id is a fixed prefix followed by 32 lowercase hex digits.
        assertTrue(info.getString("app_trace_id").matches("Android_GDUtil_AppTraceId_[0-9a-f]{32}"));
        assertTrue(info.has("app_install_time"));
    }
}
