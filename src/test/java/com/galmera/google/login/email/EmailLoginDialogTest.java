/*
 * Tests the email dialogs reached from tag 6 of the mode dialog. The tests cover registration,
 * password login with a picture check after wrong passwords, code login, password reset, and
 * resending a code after a failed handshake. Codes come from StubServer, which records each one it
 * mails, so sendCode waits for a new one to appear. Each step polls the app through
 * UnityHost.settle until the state it needs shows, within fixed limits of 400 × 50 ms. setUp turns
 * off the first-launch guest login so that every login opens the mode dialog.
 */
package com.galmera.google.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galmera.android.utils.net.HttpConfig;
import com.galmera.google.Screens;
import com.galmera.google.SelectModeDialog;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        UnityHost.launch();
        StubServer.setClientConfig("is_default_guest_login", 0);
        activity = UnityHost.initialized();
    }

    /**
     * Both lists are searched for tag 6, since the email button may sit behind "More".
     */
    private EmailLoginDialog emailDialog() {
        activity.login(UnityHost.GAME_OBJECT);
        Screens.choose(Screens.dialog(SelectModeDialog.class), 6, "ll_vertical_login", "ll_vertical_login_back");
        return Screens.dialog(EmailLoginDialog.class);
    }

    /** Runs the app until the view can be tapped again (the answer to the last tap has come). */
    private static void awaitClickable(View v) {
        // The button stays unclickable while a request is in flight; this waits at most 20 s for
        // the answer.
        for (int i = 0; i < 400 && !v.isClickable(); i++) {
            UnityHost.settle(50);
        }
        assertTrue(v.isClickable());
    }

    /** Sends a code to the address typed in; returns the code the server mailed. */
    private static String sendCode(EmailLoginDialog d, String email) {
        // The old code is kept so the wait below ends only on a newly mailed one.
        String before = StubServer.emailCode(email);
        Screens.click(d, "tv_send_code");
        // Waits for a code that differs from the old one and for the button to show a countdown
        // such as "59s".
        for (int i = 0; i < 400 && (StubServer.emailCode(email) == null || StubServer.emailCode(email).equals(before)
                || !Screens.text(d, "tv_send_code").matches("\\d+s")); i++) {
            UnityHost.settle(50);
        }
        assertFalse(d.tvSendVerificationCode.isClickable()); // the resend countdown runs
        return StubServer.emailCode(email);
    }

    /**
     * Waits for the next login callback and checks it is a successful email login under company id
     * 588.
     */
    private static JSONObject loggedIn() throws Exception {
        JSONObject login = UnityHost.await("AGHomeLoginCallback");
        assertEquals(login.toString(), "0", login.getString("returnCode"));
        assertEquals("email", login.getString("accountType"));
        assertEquals("588", login.getString("loginType"));
        return login;
    }

    private void logout() throws Exception {
        activity.logout(UnityHost.GAME_OBJECT);
        assertEquals("0", UnityHost.await("AGHomeLogoutCallback").getString("returnCode"));
    }

    @Test
    public void registerThenPasswordLoginWithThePictureCheck() throws Exception {
        EmailLoginDialog login = emailDialog();
        // Registration opens a second EmailLoginDialog rather than reusing the login one.
        Screens.click(login, "tv_register");
        EmailLoginDialog register = Screens.dialog(EmailLoginDialog.class);
        assertNotSame(login, register);
        Screens.type(register, "et_email", "amy@example.com");
        Screens.type(register, "et_code", sendCode(register, "amy@example.com"));
        Screens.type(register, "et_password", "secret1");
        Screens.click(register, "tv_main");
        String user = loggedIn().getString("userid");
        assertEquals(user, StubServer.userOf("588", "amy@example.com"));
        // A finished registration closes both the login form and the registration form.
        assertFalse(login.isShowing() || register.isShowing());
        logout();

        // three wrong passwords, then the server asks for the picture check
        login = emailDialog();
        Screens.type(login, "et_email", "amy@example.com");
        for (String password : new String[]{"x1", "x2", "x3", "secret1"}) {
            Screens.type(login, "et_password", password);
            Screens.click(login, "tv_main");
            // Each attempt waits for its answer before the next one, so the server counts them one
            // at a time.
            awaitClickable(login.mainTv);
        }
        // After three wrong passwords, the fourth attempt brings up the picture check before the
        // login finishes.
        PicCaptchaDialog check = Screens.dialog(PicCaptchaDialog.class);
        WebView page = (WebView) Screens.view(check, "webView");
        // The puzzle's parameters travel in the loaded page URL; the stub server solves them, and
        // the result goes to the bridge.
        String params = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("captchaParams");
        Object bridge = shadowOf(page).getJavascriptInterface("jsBridge");
        Method solved = bridge.getClass().getMethod("AuthCallback", String.class);
        solved.setAccessible(true);
        solved.invoke(bridge, new JSONObject().put("code", 0).put("data", StubServer.solveCaptcha(params)).toString());
        assertEquals(user, loggedIn().getString("userid"));
    }

    /** Logs in with a code sent to the address; returns the user id. */
    private String codeLogin(String email) throws Exception {
        EmailLoginDialog login = emailDialog();
        Screens.click(login, "tv_switch_login");
        // Switching to code login hides the password field.
        assertEquals(View.GONE, Screens.view(login, "et_password").getVisibility());
        Screens.type(login, "et_email", email);
        Screens.type(login, "et_code", sendCode(login, email));
        Screens.click(login, "tv_main");
        return loggedIn().getString("userid");
    }

    @Test
    public void codeLoginThenResetPassword() throws Exception {
        String user = codeLogin("bob@example.com");
        logout();

        EmailLoginDialog login = emailDialog();
        Screens.type(login, "et_email", "bob@example.com");
        Screens.click(login, "tv_forget_password");
        EmailLoginDialog reset = Screens.dialog(EmailLoginDialog.class);
        // The reset form takes over the address already typed in the login form.
        assertEquals("bob@example.com", Screens.text(reset, "et_email"));
        Screens.type(reset, "et_code", sendCode(reset, "bob@example.com"));
        Screens.type(reset, "et_password", "new-secret");
        Screens.click(reset, "tv_main");
        // Resetting the password also logs the user in, as the same user.
        assertEquals(user, loggedIn().getString("userid"));
        logout();

        login = emailDialog();
        Screens.type(login, "et_email", "bob@example.com");
        Screens.type(login, "et_password", "new-secret");
        Screens.click(login, "tv_main");
        // The new password works for a plain login.
        assertEquals(user, loggedIn().getString("userid"));

        // the third, fourth and fifth code to the address arrive too (no picture check for codes)
        for (int i = 3; i <= 5; i++) {
            logout();
            assertEquals(user, codeLogin("bob@example.com"));
        }
    }

    @Test
    public void aFailedHandshakeLetsTheCodeBeSentAgain() {
        EmailLoginDialog login = emailDialog();
        Screens.type(login, "et_email", "cat@example.com");
        // With the server stopped and the token cleared, the send starts with a handshake that
        // fails.
        StubServer.stop();
        HttpConfig.TOKEN = ""; // the next request shakes hands first
        Screens.click(login, "tv_send_code");
        // The failure must make the send button clickable again rather than leave it waiting.
        awaitClickable(login.tvSendVerificationCode);
    }
}
