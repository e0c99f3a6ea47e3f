package com.galmera.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmera.android.utils.CommonDialog;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.ghomecore.login.AgreementDialog;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.login.AppleLoginDialog;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.UnityHost;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import standin.SignInScreen;

@RunWith(RobolectricTestRunner.class)
public class SelectModeDialogTest {
    /**
     * The activity initialized in setUp; each test gets a new one.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Launch comes first so that the config values below are in place before initialized()
        // fetches the client config.
        UnityHost.launch();
        // no first-launch guest login: a login without a stored account opens the mode dialog
        StubServer.setClientConfig("is_default_guest_login", 0);
        StubServer.setClientConfig("login_type", "11101111");
        activity = UnityHost.initialized();
    }

    /**
     * Each call issues a fresh login and waits until the mode dialog is in front, so a test must
     * close or finish the previous dialog first.
     */
    private SelectModeDialog modeDialog() {
        activity.login(UnityHost.GAME_OBJECT);
        return Screens.dialog(SelectModeDialog.class);
    }

    /**
     * Tags of the vertical list followed by those of its back list, which holds the channels shown
     * behind "More".
     */
    private static List<Object> tags(SelectModeDialog d) {
        return Screens.tags(d, "ll_vertical_login", "ll_vertical_login_back");
    }

    @Test
    public void showsTheChannelsOfLoginTypeAndTheAgreement() throws Exception {
        SelectModeDialog d = modeDialog();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), tags(d)); // 11101111: all, five and up behind "More"
        assertEquals(View.VISIBLE, Screens.view(d, "tv_more").getVisibility());
        Screens.click(d, "iv_close");
        assertEquals("-10869501", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));

        StubServer.setClientConfig("login_type", "10000110"); // facebook, google, email
        // The new login_type is read only on initialization, so the test initializes again and
        // waits for its callback before logging in.
        activity.initialize(UnityHost.GAME_OBJECT, UnityHost.GAME_ID);
        UnityHost.await("AGHomeInitCallback");
        d = modeDialog();
        // Only three channels are left, so all fit in the first list.
        assertEquals(Arrays.asList(1, 2, 6), tags(d));
        // "More" is hidden when nothing is left for the back list.
        assertEquals(View.GONE, Screens.view(d, "tv_more").getVisibility());

        // no login before the agreement is accepted
        CheckBox agree = (CheckBox) Screens.view(d, "cb_login_agreement");
        // Unticked explicitly, so the test does not depend on a tick stored in preferences by an
        // earlier login.
        agree.setChecked(false);
        Screens.choose(d, 1, "ll_vertical_login");
        CommonDialog ask = Screens.dialog(CommonDialog.class);
        assertEquals(ResourceFinder.getString(activity, "gl_read_agreement"), Screens.text(ask, "tv_dialog_des_2"));
        // The tap opened no sign-in screen, only the prompt.
        assertSame(activity, UnityHost.top());
        Screens.click(ask, "tv_dialog_confirm");
        assertTrue(agree.isChecked());
        // Confirming ticks the box and stores the tick under agreement_checkbox_selected.
        assertTrue(SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_checkbox_selected", false));

        // the agreement's two links open the pages /agreement/user named
        TextView text = (TextView) Screens.view(d, "tv_agreement");
        // Spans come in text order: links[0] is the service agreement and links[1] the privacy
        // policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String[] pages = {"/agreement/service", "/agreement/privacy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            AgreementDialog page = (AgreementDialog) ShadowDialog.getLatestDialog(); // hidden until its page is there
            WebView web = (WebView) Screens.view(page, "webview_agreement");
            String url = shadowOf(web).getLastLoadedUrl();
            // Each page URL is the stub server's address plus the page path plus ?lang=en.
            assertEquals("https://localhost:8443" + pages[i] + "?lang=en", url);
            assertFalse(page.isShowing());
            shadowOf(web).getWebViewClient().onPageFinished(web, url); // shown once the page is there
            assertTrue(page.isShowing());
            if (i == 0) {
                shadowOf(Looper.getMainLooper()).idle(); // on the screen
                page.dismiss(); // closed by the app, not by its button: the next link still opens
            } else {
                Screens.click(page, "iv_close");
            }
        }
        Screens.click(d, "iv_close");
        UnityHost.await("AGHomeLoginCallback");
    }

    @Test
    public void eachChannelLogsIn() throws Exception {
        // tag in the mode dialog, account type, company id (the server's login type)
        Object[][] channels = {{1, "google", "502"}, {2, "facebook", "503"}, {4, "twitter", "505"}, {5, "line", "506"}};
        for (Object[] c : channels) {
            // A logout at the end of each round clears the stored account, so the next login opens
            // the mode dialog again.
            Screens.choose(modeDialog(), (Integer) c[0], "ll_vertical_login", "ll_vertical_login_back");
            Screens.signIn("amy." + c[1] + "@example.com");
            JSONObject login = UnityHost.await("AGHomeLoginCallback");
            assertEquals(login.toString(), "0", login.getString("returnCode"));
            assertEquals(c[1], login.getString("accountType"));
            assertEquals(c[2], login.getString("loginType"));
            assertEquals("false", login.getString("isGuest"));
            assertEquals("true", login.getString("isBind"));
            activity.logout(UnityHost.GAME_OBJECT);
            assertEquals("0", UnityHost.await("AGHomeLogoutCallback").getString("returnCode"));
        }

        // Apple: its sign-in page has an account field, and a button that hands the bridge the
        // account and its token (the script is read here: Robolectric's WebView runs none)
        Screens.choose(modeDialog(), 7, "ll_vertical_login", "ll_vertical_login_back");
        AppleLoginDialog apple = Screens.dialog(AppleLoginDialog.class);
        WebView web = (WebView) Screens.view(apple, "webview_supplement");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://localhost:8443/login/webview/apple?appId=1001"));
        String html;
        // The page is fetched straight from the stub server, since the shadow WebView only records
        // the URL.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("<input id=\"account\"") && html.contains("new TextEncoder().encode('apple:'+a)")
                && html.contains("appleLoginJsBridge.AuthCallback(JSON.stringify({code:0,data:JSON.stringify({appleUserId:a,appleToken:t})}))"));
        // Runs the client's page-start callback as a real load would, before the bridge is looked
        // up.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object bridge = shadowOf(web).getJavascriptInterface("appleLoginJsBridge");
        // The bridge is reached by reflection; setAccessible lets the call through even if its
        // class is not public.
        Method auth = bridge.getClass().getMethod("AuthCallback", String.class);
        auth.setAccessible(true);
        auth.invoke(bridge, new JSONObject().put("code", 0).put("data", new JSONObject().put("appleUserId", "apple-amy")
                .put("appleToken", SignInScreen.token("apple", "apple-amy")).toString()).toString());
        JSONObject login = UnityHost.await("AGHomeLoginCallback");
        assertEquals("apple", login.getString("accountType"));
        assertEquals("504", login.getString("loginType"));
        // The server must map the Apple user id, under company id 504, to the user that logged in.
        assertEquals(login.getString("userid"), StubServer.userOf("504", "apple-amy"));
        // A finished Apple login closes its dialog.
        assertFalse(apple.isShowing());
    }

    @Test
    public void aCancelledSignInAnswersCancel() throws Exception {
        Screens.choose(modeDialog(), 2, "ll_vertical_login");
        Screens.signIn(null);
        assertEquals("-10869501", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));
    }

    @Test
    public void aFailedAppleSignInAnswersFailure() throws Exception {
        Screens.choose(modeDialog(), 7, "ll_vertical_login", "ll_vertical_login_back");
        AppleLoginDialog apple = Screens.dialog(AppleLoginDialog.class);
        WebView web = (WebView) Screens.view(apple, "webview_supplement");
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        Object bridge = shadowOf(web).getJavascriptInterface("appleLoginJsBridge");
        Method auth = bridge.getClass().getMethod("AuthCallback", String.class);
        auth.setAccessible(true);
        auth.invoke(bridge, "{\"code\":1}"); // the page's sign-in failed or was cancelled
        // A failed sign-in answers -10869500, set apart from the cancel code -10869501.
        assertEquals("-10869500", UnityHost.await("AGHomeLoginCallback").getString("returnCode"));
    }
}
