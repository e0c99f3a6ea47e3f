/*
 * Drives the login flow through MainActivity as the host would and checks the JSON each callback
 * carries against what StubServer holds. The first test follows a first launch: a guest login with
 * no screen, a second login with the stored key, a logout, and then a login that opens the mode
 * dialog. The second test turns on the guest remark, so a CustomDialog comes first; its left
 * button cancels and its right one goes on to the guest login. The a_ and b_ prefixes set the run
 * order that the class comment asks for.
 */
package com.galmera.ghomecore.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.google.CustomDialog;
import com.galmera.google.Screens;
import com.galmera.google.SelectModeDialog;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Each test is a first launch (fresh preferences); the guest-remark flag, once on, stays for the process, so its test runs last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @Test
    public void a_firstLaunchGuestThenAutoLoginThenLogout() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        JSONObject guest = UnityHost.await("AGHomeLoginCallback");
        assertEquals(guest.toString(), "0", guest.getString("returnCode"));
        assertEquals("true", guest.getString("isGuest"));
        assertEquals("false", guest.getString("isBind"));
        assertEquals("guest", guest.getString("accountType"));
        assertEquals("0", guest.getString("loginType"));
        String user = guest.getString("userid");
        // StubServer keeps one guest user per device id, so the login must land on the account
        // kept for this device.
        assertEquals(user, StubServer.guestOf(SystemInfo.getDeviceId(activity)));
        // The ticket must resolve on the server to the same user the callback reports.
        assertEquals(user, StubServer.ticketUser(guest.getString("ticket")));

        // the stored key logs the same account in, without a login screen
        activity.login(UnityHost.GAME_OBJECT);
        JSONObject auto = UnityHost.await("AGHomeLoginCallback");
        assertEquals(auto.toString(), "0", auto.getString("returnCode"));
        assertEquals(user, auto.getString("userid"));
        assertEquals("guest", auto.getString("accountType"));
        // The account is the same, but each login is issued a fresh ticket.
        assertNotEquals(guest.getString("ticket"), auto.getString("ticket"));
        // No other screen was put on top during the automatic login.
        assertSame(activity, UnityHost.top());

        activity.logout(UnityHost.GAME_OBJECT);
        assertEquals("0", UnityHost.await("AGHomeLogoutCallback").getString("returnCode"));
        // The default "x" would come back if the key were missing, so an empty string shows that
        // the key is still there but cleared.
        assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(activity, "UserId", "x"));
        // not the first launch any more: the mode dialog
        activity.login(UnityHost.GAME_OBJECT);
        Screens.click(Screens.dialog(SelectModeDialog.class), "iv_close");
        // Closing the mode dialog answers -10869501, the same code a declined guest remark gives
        // in the next test.
        assertEquals("-10869501", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));
    }

    @Test
    public void b_firstLaunchGuestAfterTheRemark() throws Exception {
        // The flag is set after the launch but before initialized(), so the configuration that
        // initialization fetches already carries it.
        UnityHost.launch();
        StubServer.setClientConfig("is_show_guest_remark", 1);
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        // The remark's left button declines, and the login is answered as cancelled.
        Screens.click(Screens.dialog(CustomDialog.class), "tv_custom_dialog_left");
        assertEquals("-10869501", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));

        activity.login(UnityHost.GAME_OBJECT);
        Screens.click(Screens.dialog(CustomDialog.class), "tv_custom_dialog_right");
        JSONObject guest = UnityHost.await("AGHomeLoginCallback");
        assertEquals(guest.toString(), "0", guest.getString("returnCode"));
        assertEquals("true", guest.getString("isGuest"));
    }
}
