/*
 * Tests the SdoAndroidNotchManager singleton under Robolectric. Notch detection depends on the
 * manufacturer set through ShadowBuild and, for OPPO, on a system feature. setFullScreen reports
 * its inset to Unity through UnityPlayer's message list.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    @Test
    public void notchFollowsTheManufacturer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdoAndroidNotchManager manager = SdoAndroidNotchManager.GetInstance();
        ShadowBuild.setManufacturer("Google");
        // A Google device reports no notch and a {0, 0} size.
        assertFalse(manager.IsDeviceHasNotch(activity));
        assertArrayEquals(new int[] {0, 0}, manager.getNotchSize(activity));

        ShadowBuild.setManufacturer("OPPO");
        // For OPPO the manufacturer alone is not enough; the system feature must also be present.
        assertFalse(manager.IsDeviceHasNotch(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(manager.IsDeviceHasNotch(activity));
        // Once the feature is present, the size becomes 324 by 80.
        assertArrayEquals(new int[] {324, 80}, manager.getNotchSize(activity));
        assertTrue(manager.IsAndroidPOrNewVersion());
    }

    @Test
    public void fullScreenReportsTheSafeInsetToUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message list is static and shared, so only the messages added by this call are
        // counted.
        int before = UnityPlayer.messages.size();
        SdoAndroidNotchManager.GetInstance().setFullScreen(activity, "Main", "OnNotchInfo");
        // setFullScreen posts its work to the main looper; idle() runs it so the message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, UnityPlayer.messages.size());
        // Exactly one message, to Main.OnNotchInfo, with an inset of "0".
        assertArrayEquals(new String[] {"Main", "OnNotchInfo", "0"}, UnityPlayer.messages.get(before));
    }
}
