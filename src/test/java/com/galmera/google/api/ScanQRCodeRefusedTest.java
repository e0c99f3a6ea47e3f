/*
 * Calls scanQRCode twice: before initialization it is refused with -10869540, and after
 * initialization without a login with -10869544.
 */
package com.galmera.google.api;

import static org.junit.Assert.assertEquals;

import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeRefusedTest {
    @Test
    public void scanRefusedBeforeInitAndBeforeLogin() throws Exception {
        MainActivity activity = UnityHost.launch();
        activity.scanQRCode(UnityHost.GAME_OBJECT);
        assertEquals("-10869540", UnityHost.await("AGHomeScanQRCodeCallback").getString("returnCode"));

        activity.initialize(UnityHost.GAME_OBJECT, UnityHost.GAME_ID);
        UnityHost.await("AGHomeInitCallback");
        activity.scanQRCode(UnityHost.GAME_OBJECT);
        assertEquals("-10869544", UnityHost.await("AGHomeScanQRCodeCallback").getString("returnCode"));
    }
}
