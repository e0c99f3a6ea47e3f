package com.galmera.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeDialogTest {

    /**
     * Collects the button tags of the main row and then of the "more" row, in screen order.
     */
    private static List<Object> tags(GuestUpgradeDialog d) {
        return Screens.tags(d, "ll_horizontal_bind", "ll_horizontal_bind_more");
    }

    @Test
    public void showBindListsTheUnboundChannelsAndBindsOne() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        String guest = UnityHost.await("AGHomeLoginCallback").getString("userid");

        activity.showBind(UnityHost.GAME_OBJECT);
        GuestUpgradeDialog bind = Screens.dialog(GuestUpgradeDialog.class);
        // facebook, google, apple, twitter, line, email: every channel of login_type 11101111
        assertEquals(Arrays.asList(4, 2, 6, 3, 1, 5), tags(bind));
        Screens.click(bind, "iv_close");
        // Closing the bind dialog answers -10869512.
        assertEquals("-10869512", UnityHost.await("AGHomeShowBindCallback").getString("returnCode"));

        activity.showBind(UnityHost.GAME_OBJECT);
        // Tag 2 is the Google button, and it sits in the main row.
        Screens.choose(Screens.dialog(GuestUpgradeDialog.class), 2, "ll_horizontal_bind");
        Screens.signIn("amy@gmail.com");
        JSONObject google = UnityHost.await("AGHomeShowBindCallback");
        assertEquals(google.toString(), "0", google.getString("returnCode"));
        assertEquals("true", google.getString("isBind"));
        assertEquals("502", google.getString("loginType"));
        assertEquals(guest, google.getString("userid"));

        activity.showBind(UnityHost.GAME_OBJECT);
        bind = Screens.dialog(GuestUpgradeDialog.class);
        // After the Google bind, tag 2 is no longer offered; the other five stay in the same
        // order.
        assertEquals(Arrays.asList(4, 6, 3, 1, 5), tags(bind));
        // Both rows are searched, since tag 5 may sit in the "more" row.
        Screens.choose(bind, 5, "ll_horizontal_bind", "ll_horizontal_bind_more");
        GuestBindEmailDialog email = Screens.dialog(GuestBindEmailDialog.class);
        Screens.type(email, "et_email", "amy@example.com");
        Screens.click(email, "tv_send_code");
        // Waits at most 400 × 50 ms = 20 s for the stub server to record the code it mailed.
        for (int i = 0; i < 400 && StubServer.emailCode("amy@example.com") == null; i++) {
            UnityHost.settle(50);
        }
        Screens.type(email, "et_code", StubServer.emailCode("amy@example.com"));
        Screens.type(email, "et_password", "secret1");
        Screens.click(email, "tv_main");
        JSONObject mail = UnityHost.await("AGHomeShowBindCallback");
        assertEquals(mail.toString(), "0", mail.getString("returnCode"));
        assertEquals("588", mail.getString("loginType"));
        assertEquals(guest, mail.getString("userid"));
        // On the server, the address under company id 588 now maps to the guest user.
        assertEquals(guest, StubServer.userOf("588", "amy@example.com"));
        // A successful bind closes both the channel list and the email form.
        assertFalse(bind.isShowing() || email.isShowing());
    }
}
